package com.dravonia.jkx;

import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.launch;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.png;
import static com.dravonia.jkx.TestSupport.server;

import android.app.Activity;
import android.content.Intent;

import com.dravonia.jkx.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the stub quote server, then runs the app from the manifest's
 * launcher activity as Android would, through the splash to the login screen, and writes a screenshot
 * of each screen it reaches to target/screens/. Not a test: its name keeps surefire from picking it
 * up unless asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        server();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity first = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        idleUntil("the logo to fade in", first::isFinishing);
        screenshot(first, "1-welcome");

        LoginActivity login = launch(LoginActivity.class, nextStartedActivity());
        idleUntil("the version check", () -> !ShadowDialog.getLatestDialog().isShowing());
        screenshot(login, "2-login");
    }

    private static void screenshot(Activity activity, String name) {
        System.out.println("screen " + activity.getLocalClassName() + ": " + png(activity.getWindow().getDecorView(), name).getPath());
    }
}
