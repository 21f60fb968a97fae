package com.dravonia.jkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.jkx.login.LoginActivity;
import com.dravonia.jkx.login.WelcomeActivity;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.server.JKXServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quoteserver.QuoteServer;

/**
 * Runs the app as Android would under Robolectric, against the stub quote server: one place for the
 * helpers every test uses.
 */
public final class TestSupport {

    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private static final String SERVER_KEY = "jkx.test.quoteserver";
    private static QuoteServer server;

    private static Object app;
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * The stub quote server on 7779, started once per JVM, and again after a test stopped it (from
     * its own data then). Each Robolectric sandbox loads its own copy of this class, so a server
     * that another sandbox started is stopped first (found through a system property).
     */
    public static synchronized QuoteServer server() {
        if (server != null && listening()) {
            return server;
        }
        Object other = System.getProperties().get(SERVER_KEY);
        if (other != null && other != server) {
            try {
                other.getClass().getMethod("stop").invoke(other);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            server = QuoteServer.start(7779);
        } catch (IOException e) {
            throw new IllegalStateException("stub quote server did not start", e);
        }
        System.getProperties().put(SERVER_KEY, server);
        return server;
    }

    private static boolean listening() {
        try (ServerSocket probe = new ServerSocket()) {
            probe.bind(new InetSocketAddress(InetAddress.getByName("login-server.example"), 7779));
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Runs the main looper (socket replies arrive there) until cond holds, its clock following real
     * time (at most 100 ms a turn), so the app's timers keep their pace against the server; fails
     * after about 20 s.
     */
    public static void idleUntil(String what, BooleanSupplier cond) {
        long start = System.nanoTime();
        long last = start;
        while (!cond.getAsBoolean()) {
            long now = System.nanoTime();
            if (now - start > 20_000_000_000L) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(Math.max((now - last) / 1_000_000, 1), 100)));
            last = now;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles until the app has started an activity, and takes that intent. */
    public static Intent nextStartedActivity() {
        idleUntil("an activity to be started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Creates, starts and resumes the activity of a started intent, as Android would: the intent goes
     * through a Parcel, so the screen gets its own copy of the extras. Activities
     * launched here earlier that have finished are first paused, stopped and destroyed.
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            controllers.clear();
            freshProcess();
        }
        enableClicks();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            if (c.get().isFinishing()) {
                controllers.remove(i);
                c.pause().stop().destroy();
            }
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<T> controller = Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Each test is a new process on Android, but a Robolectric sandbox keeps the app's static state
     * from test to test. So on a test's first launch the old connection is dropped (its listeners
     * first, so it relaunches nothing), every singleton of the app's classes (a static field holding
     * its own class) is cleared, and the new application takes a new server object, as its onCreate
     * did.
     */
    private static void freshProcess() {
        JKXServer old = JKXServer.instance();
        old.removeAllServerListenerWithout(null);
        old.removeAllServerNotificationWithout(null);
        old.removeAllRequest();
        old.disconnect();
        try {
            for (Field f : singletons()) {
                f.set(null, null);
            }
            Method init = JkxApplication.class.getDeclaredMethod("initJkxServer");
            init.setAccessible(true);
            init.invoke(JkxApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> singletons;

    private static List<Field> singletons() throws ClassNotFoundException {
        if (singletons == null) {
            singletons = new ArrayList<>();
            File app = new File(TestSupport.class.getClassLoader().getResource("com/dravonia/jkx/JkxApplication.class").getPath());
            File root = app.getParentFile().getParentFile().getParentFile().getParentFile();
            List<File> files = new ArrayList<>();
            listClasses(app.getParentFile(), files);
            for (File file : files) {
                String name = root.toURI().relativize(file.toURI()).getPath();
                Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                        TestSupport.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c && c != JkxApplication.class) {
                        f.setAccessible(true);
                        singletons.add(f);
                    }
                }
            }
        }
        return singletons;
    }

    private static void listClasses(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                listClasses(f, out);
            } else if (f.getName().endsWith(".class") && !f.getName().startsWith("R$") && !f.getName().equals("R.class")) {
                out.add(f);
            }
        }
    }

    /**
     * ButterKnife's click listeners ignore clicks until a posted message re-enables them (a static
     * flag); Robolectric drops that message when a test ends, so a new test starts with it set.
     */
    private static void enableClicks() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From the launcher (WelcomeActivity) through the logo fade and the version check, signs in with
     * 13800000001 / 123456 and returns the main screen once its first label's list is there.
     */
    public static MainActivity signIn() {
        server();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(WelcomeActivity.class, launcher);
        Intent toLogin = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, toLogin);
        idleUntil("the version check", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        Intent toMain = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, toMain);
        idleUntil("the first label's list", () -> main.findViewById(R.id.rv_stock_name) != null);
        return main;
    }

    /** A tap, then the main looper runs what it posted (the bindings' click debouncing among it). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's latest toast (its layout's tv_msg), or null before any. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Draws a view (under @GraphicsMode(NATIVE)) into target/screens/<name>.png, to be looked at. */
    public static File png(View v, String name) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Runs an action with System.exit kept from ending the JVM: the exit status it asked for, or null. */
    public static Integer exitStatus(Runnable action) {
        try (NoExit exit = new NoExit()) {
            try {
                action.run();
            } catch (RuntimeException e) {
                if (exit.status == null) {
                    throw e;
                }
            }
            return exit.status;
        }
    }

    /** While open, System.exit throws a SecurityException instead of ending the JVM; the status asked for is kept. */
    public static final class NoExit extends SecurityManager implements AutoCloseable {
        public volatile Integer status;

        public NoExit() {
            System.setSecurityManager(this);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int code) {
            status = code;
            throw new SecurityException("exit " + code);
        }

        @Override
        public void close() {
            System.setSecurityManager(null);
        }
    }
}
