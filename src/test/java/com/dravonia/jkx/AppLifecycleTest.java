/*
 * Robolectric tests that run the app against the stub quote server, through settings, background
 * keep-alive, relaunch after a lost server and the crash log. Each test starts with
 * TestSupport.signIn or a direct launch. Activities move through lifecycle steps on the
 * ActivityController taken from their shadow. TestSupport.idleUntil runs the main looper until the
 * expected intent, view or dialog state is there. NoExit records System.exit calls, so a test can
 * check an exit status and keep the JVM running.
 */
package com.dravonia.jkx;

import static com.dravonia.jkx.TestSupport.click;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.launch;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonia.jkx.login.LoginActivity;
import com.dravonia.jkx.login.WelcomeActivity;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.main.other.SettingActivity;
import com.dravonia.jkx.TestSupport.NoExit;
import com.dravonia.jkx.utils.Log;
import com.dravonia.jkx.utils.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, background keep-alive, relaunch on a lost connection and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /**
     * Choosing 大 relaunches MainActivity with a larger title text, and the old screen finishing
     * does not exit the process. Logging out then opens the login screen with auto-login off, and
     * signing in again still works.
     */
    @Test
    public void textSizeBringsTheMainScreenBackSignedInAndLogOutShowsLoginWithoutAutoLogin() {
        // NoExit records any System.exit, so the assertNull checks on exit.status show that
        // neither the relaunch nor the logout ends the process.
        try (NoExit exit = new NoExit()) {
            MainActivity main = signIn();
            TextView title = main.findViewById(R.id.tv_title);
            idleUntil("the first label", () -> title.getText().length() > 0);
            SettingActivity setting = openSetting(main);
            // The main screen is stopped while settings is in front, as on a device, and the back
            // button on settings returns to it.
            controller(main).pause().stop();
            click(setting.findViewById(R.id.tv_left));
            controller(main).restart().start().resume(); // its data watchdog starts again; no push comes before 大
            setting = openSetting(main);
            // Child 2 of ll_size marks the normal size. After the click on ll_size, the relaunched
            // screen's settings mark child 1, checked further down.
            assertTrue("normal is marked", ((ViewGroup) setting.findViewById(R.id.ll_size)).getChildAt(2).isSelected());
            click(setting.findViewById(R.id.ll_size));

            // The size change starts a new MainActivity. Its title is compared with the old
            // screen's title in pixels, which shows the new size was applied.
            MainActivity big = launch(MainActivity.class, nextStartedActivity());
            RecyclerView rows = big.findViewById(R.id.rv_stock_market);
            idleUntil("quotes on the new main screen", () -> rows.getChildCount() > 0);
            assertTrue(((TextView) big.findViewById(R.id.tv_title)).getTextSize() > title.getTextSize());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the old main screen's watchdog
            assertFalse(big.isFinishing());
            assertNull("finishing the old main screen ends nothing", exit.status);

            setting = openSetting(big);
            assertTrue("big is marked", ((ViewGroup) setting.findViewById(R.id.ll_size)).getChildAt(1).isSelected());
            click(setting.findViewById(R.id.tv_logout));
            LoginActivity login = launch(LoginActivity.class, nextStartedActivity());
            // The version-check dialog must close before the login views are checked.
            idleUntil("the version check", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.findViewById(R.id.tv_auto_login).isSelected());
            // peekNextStartedActivity leaves the queue as it is, so the null shows no activity was
            // started since logout.
            assertNull("the login screen's reconnect relaunches nothing",
                    shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

            // A manual login still reaches the main screen, and no exit status has been recorded.
            click(login.findViewById(R.id.tv_login));
            assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
            assertNull(exit.status);
        }
    }

    /**
     * Only when the last started screen stops does the app start MyService, passing that screen's
     * name. The service's foreground notification reopens that screen, and the service is stopped
     * once the screen is back.
     */
    @Test
    public void inTheBackgroundTheServiceRunsInTheForegroundAndStopsWhenTheAppIsBack() {
        MainActivity main = signIn();
        SettingActivity setting = openSetting(main);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing started services and draining stopped ones leaves only the intents caused by
        // the lifecycle steps below.
        app.clearStartedServices();
        while (app.getNextStoppedService() != null) {
            // only what follows counts
        }
        controller(main).pause().stop();
        // Stopping main alone starts no service, because settings is still started.
        assertNull("the settings screen is still started", app.getNextStartedService());
        controller(setting).pause().stop();
        Intent started = app.getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals("main.other.SettingActivity", started.getStringExtra("activity_name"));
        // Robolectric only records a started service, so the service is built from the captured
        // intent and given its start command here.
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller(setting).restart().start().resume();
        assertEquals(MyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    /**
     * When the server stops, the app kills its process and relaunches WelcomeActivity. The
     * relaunch skips the logo fade and clears is_restart_app, and login reaches the main screen
     * once the server is back.
     */
    @Test
    public void whenTheServerIsGoneTheAppRelaunchesWithoutTheFadeAndSignsInOnceItIsBack() {
        signIn();
        TestSupport.server().stop();
        Intent relaunch = nextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), relaunch.getComponent().getClassName());
        // ShadowProcess records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        WelcomeActivity welcome = launch(WelcomeActivity.class, relaunch);
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("no fade first", LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.iv_welcome).getVisibility());
        // The default passed here is true, so reading false shows the flag was written as false,
        // not just missing.
        assertFalse(SPUtil.getBoolean("is_restart_app", true));
        launch(LoginActivity.class, toLogin);
        // Waiting 1.5 s of real time makes the login screen try to connect while the server is
        // down, before the server is started again.
        long down = System.currentTimeMillis();
        idleUntil("a try without the server", () -> System.currentTimeMillis() - down > 1500);
        // TestSupport.server starts a new server on 7779, because the stopped one no longer
        // listens.
        TestSupport.server();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /**
     * An exception thrown on a plain thread is written to the log, shows the 应用开小差了！ toast,
     * finishes the main screen and exits with status 0.
     */
    @Test
    public void anUncaughtExceptionIsLoggedToastedAndEndsTheApp() throws Exception {
        MainActivity main = signIn();
        try (NoExit exit = new NoExit()) {
            // The thread has no handler of its own, so the default uncaught-exception handler runs
            // there; join waits up to 20 s for it to reach System.exit.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash test");
            });
            crashing.start();
            crashing.join(20000);
            assertEquals(Integer.valueOf(0), exit.status);
        }
        assertTrue(main.isFinishing());
        assertEquals("应用开小差了！", ShadowToast.getTextOfLatestToast());
        StringBuilder log = new StringBuilder();
        // Every file in the external cache directory is read, so the test finds the log without
        // knowing its file name.
        for (File file : RuntimeEnvironment.getApplication().getExternalCacheDir().listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        assertTrue(log.toString().contains("java.lang.IllegalStateException: crash test"));
    }

    @Test
    public void logFilesOlderThanTenDaysAreRemovedWhenTheLogStarts() throws Exception {
        // The file name follows the log naming pattern, so the cleanup treats the file as one of
        // its own logs.
        File old = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "jkx-log-2000010100.log");
        assertTrue(old.createNewFile());
        // 11 * 24 * 3600 is 950400, which fits an int, and the 1000L factor makes the product a
        // long: 950400000 ms, one day past the ten-day limit.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 11 * 24 * 3600 * 1000L));

        new Log().initLog(RuntimeEnvironment.getApplication()); // as JkxApplication.onCreate, at the next start

        assertFalse(old.exists());
    }

    /**
     * Opens settings from the menu button and its setting entry, then launches the SettingActivity
     * that was started.
     */
    private static SettingActivity openSetting(MainActivity main) {
        click(main.findViewById(R.id.ib_menu));
        click(main.findViewById(R.id.tv_setting));
        return launch(SettingActivity.class, nextStartedActivity());
    }

    /**
     * The activity's shadow keeps the controller that built it in a private field named
     * controller. Reading that field lets a test run lifecycle steps on an activity launched by
     * TestSupport.
     */
    private static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }
}
