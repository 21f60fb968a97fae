/*
 * Robolectric tests that drive the sign-in side of the app screen by screen: the splash, the
 * version check on the login screen, sign-in with its checks and saved options, two-step
 * registration, password reset, the portal screen and re-login. Most tests start from loginForm(),
 * which calls server() and waits for the version-check dialog to close. They then type into the
 * activities' public views, click, and wait through idleUntil or waitForToast for a toast, a
 * started activity or a finishing screen. Values pass between the app and the tests through SPUtil
 * keys such as user_name, password, pre_imei and nonce.
 */
package com.dravonia.jkx.login;

import static com.dravonia.jkx.TestSupport.PASSWORD;
import static com.dravonia.jkx.TestSupport.PHONE;
import static com.dravonia.jkx.TestSupport.click;
import static com.dravonia.jkx.TestSupport.exitStatus;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.launch;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.server;
import static com.dravonia.jkx.TestSupport.signIn;
import static com.dravonia.jkx.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.common.UpdateDialog;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.server.serverconfig.VersionConfig;
import com.dravonia.jkx.utils.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-7: splash, version check, sign in, register, forgot password, portal, re-login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // ---- job 1: splash

    @Test
    public void splashStoresADeviceIdFadesInThenOpensLogin() {
        // Taken before launch so the check below covers the whole splash wait, measured on
        // uptimeMillis, the clock the main looper's delayed tasks follow.
        long start = SystemClock.uptimeMillis();
        WelcomeActivity welcome = launch(WelcomeActivity.class, launcherIntent());
        // The device id is already stored when launch returns, before any waiting.
        assertFalse(SPUtil.getString("pre_imei", "").isEmpty());

        // By the time the next activity is started, the fade and the splash timer have both run.
        Intent next = nextStartedActivity();

        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.VISIBLE, welcome.ivWelcome.getVisibility());
        assertTrue(welcome.isFinishing());
    }

    // ---- job 2: version check

    @Test
    public void versionCheckLeadsToTheLoginForm() {
        // The version in use brings no UpdateDialog, and both save-password and auto-login start
        // selected.
        LoginActivity login = loginForm();

        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(login.tvSavePwd.isSelected());
        assertTrue(login.tvAutoLogin.isSelected());
    }

    @Test
    public void newerVersionAsksToUpdate() {
        LoginActivity login = loginForm();

        // Flag 0 is the optional update: back leaves its dialog up, cancel closes it and the login
        // screen stays open.
        login.onGetVersionInfo(version(16, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        dialog.onBackPressed();
        assertTrue("back does not dismiss", dialog.isShowing());
        click(dialog.findViewById(R.id.tv_cancel));
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());

        // Flag 1 makes the same version forced: cancel ends the process with status 0, finishes
        // the screen and drops the app's server connection.
        login.onGetVersionInfo(version(16, 1));
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel);
        assertEquals("a forced update ends the app on cancel", Integer.valueOf(0), exitStatus(() -> click(cancel)));
        assertTrue(login.isFinishing());
        assertFalse(JkxApplication.getInstance().getJkxServer().isConnected());

        // A fresh login form is needed because the first one is finishing.
        LoginActivity other = loginForm();
        other.onGetVersionInfo(version(16, 0));
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        assertEquals("an update ends the app", Integer.valueOf(0), exitStatus(() -> click(confirm)));
        // Confirm opens the url from VersionConfig in an ACTION_VIEW intent before the app ends.
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal.example/app.apk", browser.getDataString());
        assertTrue(other.isFinishing());
    }

    @Test
    public void noServerRetriesThenTellsAndExits() {
        // With no server, the login screen's request fails; the screen finishes and its last toast
        // is the network-failure message.
        server().stop();
        LoginActivity login = launch(LoginActivity.class, new Intent());

        idleUntil("the exit", login::isFinishing);

        assertEquals("请求失败，请检查手机网络后再试", toast());
    }

    // ---- job 3: sign in

    @Test
    public void signInRefusesEachWrongEntryThenOpensTheMainScreen() {
        LoginActivity login = loginForm();
        // Empty fields are refused in order, phone before password; the toasts are read at once,
        // without waiting for any answer.
        click(login.tvLogin);
        assertEquals("请输入手机号", toast());
        login.etPhone.setText(PHONE);
        click(login.tvLogin);
        assertEquals("请输入密码", toast());

        // A wrong password, an expired account and an unknown number each end with the server's
        // own message and a closed progress dialog.
        signInExpectingToast(login, PHONE, "654321", "密码错误");
        // Moves the looper 11 s on; a refused password must not bring the progress dialog back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse("a refused password is not tried again", ShadowDialog.getLatestDialog().isShowing());
        signInExpectingToast(login, "13800000002", PASSWORD, "您的账户已经到期,请及时联系示例科技");
        signInExpectingToast(login, "13800000099", PASSWORD, "账号不存在");

        // The right pair leads to MainActivity, with the stock list and user rights loaded into
        // the application and the phone saved under user_name.
        type(login, PHONE, PASSWORD);
        Intent next = nextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(JkxApplication.getInstance().getAllStockInfo().isEmpty());
        assertTrue(JkxApplication.getInstance().getUserRight() != null);
        assertEquals(PHONE, SPUtil.getString("user_name", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void toggleTurnsOffOnTheFirstTap() {
        LoginActivity login = loginForm();

        // Both options start selected, so one tap each turns them off; getBoolean's default of
        // true makes a missing key fail the checks as well.
        click(login.tvSavePwd);
        click(login.tvAutoLogin);

        assertFalse(login.tvSavePwd.isSelected());
        assertFalse(login.tvAutoLogin.isSelected());
        assertFalse(SPUtil.getBoolean("is_save_pw", true));
        assertFalse(SPUtil.getBoolean("is_auto_login", true));
    }

    @Test
    public void autoLoginOffStopsTheScheduledRetry() {
        LoginActivity login = loginForm();
        server().stop();
        signInExpectingToast(login, PHONE, PASSWORD, "登录失败，请检查网络或联系示例科技");
        // Kept so any later sign-in attempt would show up as an extra toast.
        int toasts = ShadowToast.shownToastCount();

        // Turning auto-login off must cancel the retry already scheduled, so after 11 s of looper
        // time and a second of wall time the count is unchanged.
        click(login.tvAutoLogin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        long start = System.currentTimeMillis();
        idleUntil("the answer of any new attempt", () -> System.currentTimeMillis() - start > 1000);

        assertEquals("no new attempt", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void savedCredentialsSignInByThemselves() {
        // With both values saved, the login form signs in by itself once the version check is
        // done.
        SPUtil.setString("user_name", PHONE);
        SPUtil.setString("password", PASSWORD);

        loginForm();

        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("the saved password stays out of backups", 0,
                RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    // ---- job 4: register

    @Test
    public void registerInTwoStepsThenSignIn() {
        // A number used only here, registered below and then signed in with.
        String phone = "13900000017";
        LoginActivity login = loginForm();
        click(login.tvRegist);
        RegistActivity regist = launch(RegistActivity.class, nextStartedActivity());
        // Step 1 shows name, company and phone; the password block stays hidden until that step
        // passes.
        assertEquals(View.GONE, regist.llPwd.getVisibility());

        regist.etName.setText("张三");
        regist.etCompany.setText("示例公司");
        regist.etPhone.setText(phone);
        click(regist.tvNext);
        // Step 2 swaps the blocks and relabels the next button.
        idleUntil("step 2", () -> regist.llPwd.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, regist.llInfo.getVisibility());
        assertEquals("注册", regist.tvNext.getText().toString());

        click(regist.tvGetCode);
        // The code button is disabled at the tap, before the send is confirmed.
        assertFalse(regist.tvGetCode.isEnabled());
        waitForToast("验证码已经发送，请注意接收！");
        // server().smsCode gives the code the server sent to this phone, so the test can type it.
        regist.etMsgCode.setText(server().smsCode(phone));
        regist.etPwd.setText("abc123");
        regist.etPwdAgain.setText("abc123");
        click(regist.tvNext);
        // The login form from the start is still open, so the new account signs in there.
        idleUntil("the registration", regist::isFinishing);
        assertEquals("密码设定成功，请登录！", toast());

        type(login, phone, "abc123");
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksEveryField() {
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        server();
        click(regist.tvNext);
        // Name, company and phone are checked in that order and at once; the phone's form and
        // whether it is taken need waitForToast.
        assertEquals("请输入姓名", toast());
        regist.etName.setText("张三");
        click(regist.tvNext);
        assertEquals("请输入单位名称", toast());
        regist.etCompany.setText("示例公司");
        click(regist.tvNext);
        assertEquals("请输入手机号", toast());
        // Seven digits, refused as a wrong number.
        regist.etPhone.setText("1390000");
        click(regist.tvNext);
        waitForToast("请输入正确的手机号");
        regist.etPhone.setText(PHONE);
        click(regist.tvNext);
        // PHONE already has an account, so step 1 is refused.
        waitForToast("本手机号已被其他域名注册");

        // Calling onRegist directly moves to step 2 despite the refusal, so step 2's own checks
        // can be tried.
        regist.onRegist();
        click(regist.tvNext);
        assertEquals("请输入验证码", toast());
        regist.etMsgCode.setText("000000");
        click(regist.tvNext);
        assertEquals("请输入密码", toast());
        regist.etPwd.setText("abc123");
        // The two passwords differ only in the last character, which is enough for the mismatch
        // toast.
        regist.etPwdAgain.setText("abc124");
        click(regist.tvNext);
        assertEquals("两次输入密码不同", toast());
        regist.etPwdAgain.setText("abc123");
        click(regist.tvNext);
        // 000000 is not the code the server sent, so registration is refused and the screen stays
        // open.
        waitForToast("验证码不正确！");
        assertFalse(regist.isFinishing());
    }

    // ---- job 5: forgot password

    @Test
    public void forgotPasswordSetsANewOne() {
        LoginActivity login = loginForm();
        click(login.tvForgetPwd);
        // The login screen starts ForgetPwdActivity; the test launches it from that intent.
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, nextStartedActivity());

        forget.etPhone.setText(PHONE);
        click(forget.tvGetCode);
        waitForToast("验证码已经发送，请注意接收！");
        // The code button stays disabled at least until the send is confirmed.
        assertFalse(forget.tvGetCode.isEnabled());
        forget.etMsgCode.setText(server().smsCode(PHONE));
        forget.etCompany.setText("示例公司");
        forget.etPwd.setText("654321");
        click(forget.tvConfirm);
        idleUntil("the new password", forget::isFinishing);
        assertEquals("密码修改成功，请登录！", toast());

        // The old PASSWORD is now refused and the new one signs in, so the server kept the change.
        signInExpectingToast(login, PHONE, PASSWORD, "密码错误");
        type(login, PHONE, "654321");
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        server().stop(); // the next test's server() starts from the stub's own data again
    }

    @Test
    public void forgotPasswordChecksItsFields() {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent());
        server();
        // Without a phone the code button is refused; confirm then checks code, company and
        // password in that order.
        click(forget.tvGetCode);
        assertEquals("请输入手机号", toast());
        click(forget.tvConfirm);
        assertEquals("请输入验证码", toast());
        forget.etMsgCode.setText("000000");
        click(forget.tvConfirm);
        assertEquals("请输入公司", toast());
        forget.etCompany.setText("示例公司");
        click(forget.tvConfirm);
        assertEquals("请输入密码", toast());

        // A code is sent now, but the 000000 typed earlier is not it.
        forget.etPhone.setText(PHONE);
        click(forget.tvGetCode);
        waitForToast("验证码已经发送，请注意接收！");
        forget.etPwd.setText("654321");
        click(forget.tvConfirm);
        waitForToast("验证码不正确！");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void codeAndRegistrationTriedWithoutServerAreNotSentOnLaterConnections() {
        // Both requests below are made while no server runs.
        server().stop();
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent());
        forget.etPhone.setText(PHONE);
        click(forget.tvGetCode);
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        regist.etName.setText("张三");
        regist.etCompany.setText("示例公司");
        regist.etPhone.setText("13900000018");
        click(regist.tvNext);
        long start = System.currentTimeMillis();
        // The condition turns true only after a second of wall time, giving the failed tries time
        // to settle.
        idleUntil("the tries without a server", () -> System.currentTimeMillis() - start > 1000);
        // Both screens are closed before a server runs again.
        click(forget.findViewById(R.id.tv_left));
        click(regist.findViewById(R.id.tv_left));

        // The number is unknown and PHONE has no code, so neither request made without a server
        // was sent once one was back.
        signInExpectingToast(loginForm(), "13900000018", PASSWORD, "账号不存在");
        assertNull("no code was asked for", server().smsCode(PHONE));
    }

    // ---- job 6: portal

    @Test
    public void contactUsOpensThePortalWithUserAndSession() {
        // The splash runs first so pre_imei is stored before the portal url is built from it.
        launch(WelcomeActivity.class, launcherIntent());
        LoginActivity login = launch(LoginActivity.class, nextStartedActivity());
        SPUtil.setString("user_name", PHONE);
        SPUtil.setString("nonce", "N0NCE123");

        click(login.ptvTitle.findViewById(R.id.tv_right));
        ContactUsActivity contact = launch(ContactUsActivity.class, nextStartedActivity());

        // The id joins user_name, a dash, pre_imei and the nonce, the last two with nothing
        // between.
        assertEquals("https://portal.example/register.asp?id=" + PHONE + "-" + SPUtil.getString("pre_imei", "") + "N0NCE123",
                shadowOf(contact.wvContent).getLastLoadedUrl());
        click(contact.findViewById(R.id.tv_left));
        assertTrue(contact.isFinishing());
    }

    @Test
    public void portalFillsOnlyItsOwnLinks() {
        SPUtil.setString("user_name", PHONE);
        SPUtil.setString("pre_imei", "IMEI");
        SPUtil.setString("nonce", "SID");

        // %u% becomes user_name-pre_imei and %sid% the nonce, so PHONE, IMEI and SID give
        // u=PHONE-IMEI&s=SID.
        assertEquals("http://portal.example/page.asp?u=" + PHONE + "-IMEI&s=SID",
                portal("http://portal.example/page.asp?u=%u%&s=%sid%"));
        // On another host the placeholders are left as written.
        assertEquals("http://other.example/page.asp?u=%u%", portal("http://other.example/page.asp?u=%u%"));
    }

    // ---- job 7: re-login

    @Test
    public void reLoginSignsInAgainAndExits() {
        // signIn leaves a session whose phone and password ReLoginActivity shows.
        signIn();

        ReLoginActivity relogin = launch(ReLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReLoginActivity.class));
        assertEquals(PHONE, relogin.etPhone.getText().toString());
        assertEquals(PASSWORD, relogin.etPwd.getText().toString());
        click(relogin.tvLogin);
        idleUntil("the new session", relogin::isFinishing);
        assertTrue(JkxApplication.getInstance().getJkxServer().isConnected());
        // The new session relaunches the app when its connection is lost, as the first one did.
        server().stop();
        // The lost connection starts WelcomeActivity and sets is_restart_app.
        assertEquals(WelcomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(SPUtil.getBoolean("is_restart_app", false));

        ReLoginActivity again = launch(ReLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReLoginActivity.class));
        // The exit button ends the process with status 0 and finishes the screen.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(again.tvExit)));
        assertTrue(again.isFinishing());
    }

    // ---- helpers

    private static Intent launcherIntent() {
        // The launcher intent targets the manifest's main activity, so the splash starts as it
        // would from the home screen.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** A login screen past its version check. */
    private static LoginActivity loginForm() {
        server();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Done once the latest dialog no longer shows, which marks the end of the version check.
        idleUntil("the version check", () -> !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    /**
     * Builds a version answer directly, so onGetVersionInfo can be called without the server.
     */
    private static VersionConfig version(int number, int flag) {
        VersionConfig config = new VersionConfig();
        config.version = number;
        config.flag = flag;
        config.url = "http://portal.example/app.apk";
        return config;
    }

    private static void type(LoginActivity login, String phone, String pwd) {
        login.etPhone.setText(phone);
        login.etPwd.setText(pwd);
        click(login.tvLogin);
    }

    /**
     * After the refusal toast the progress dialog must be closed.
     */
    private static void signInExpectingToast(LoginActivity login, String phone, String pwd, String message) {
        type(login, phone, pwd);
        waitForToast(message);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Launches the portal screen with an open_url extra and returns what its WebView last loaded,
     * placeholders filled.
     */
    private static String portal(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class).putExtra("open_url", url);
        return shadowOf(launch(ContactUsActivity.class, intent).wvContent).getLastLoadedUrl();
    }

    private static void waitForToast(String message) {
        try {
            idleUntil("toast " + message, () -> message.equals(toast()));
        } catch (AssertionError e) {
            // Adds the last toast shown, so a wrong message shows up in the failure.
            throw new AssertionError(e.getMessage() + ", last toast: " + toast());
        }
    }
}
