/*
 * Login screen. It first fetches a version config from a fixed host and port and retries every
 * second on failure. It may then show an update dialog, and otherwise restores saved credentials
 * and may log in automatically. Login runs through LoginPresenter, and results return via the
 * LoginViewer callbacks. onLogin must arrive twice per attempt: the first call arms canToMain and
 * registers a JPush alias, and the second opens MainActivity. mHandler sequences the alias call
 * and the delayed version and login retries, and all of its messages are dropped in onDestroy.
 */
package com.dravonia.jkx.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.common.UpdateDialog;
import com.dravonia.jkx.login.presenter.LoginPresenter;
import com.dravonia.jkx.login.viewer.LoginViewer;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.server.serverconfig.VersionConfig;
import com.dravonia.jkx.utils.AppManager;
import com.dravonia.jkx.utils.Log;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;
import com.dravonia.jkx.widget.PageTitleView;

import java.util.Set;

public class LoginActivity extends BaseActivity implements LoginViewer {

    EditText etPhone;
    EditText etPwd;
    TextView tvSavePwd;
    TextView tvAutoLogin;
    TextView tvForgetPwd;
    TextView tvLogin;
    TextView tvRegist;
    PageTitleView ptvTitle;
    EditText etHostName;
    EditText etPost;

    private String phone;
    private String password;

    /** 请求版本号的重试次数 */
    private int retryCount = 0;
    /**
     * Two-step gate for onLogin. doLogin clears it, and the first onLogin sets it.
     */
    private boolean canToMain = false;
    /**
     * Mirrors the "is_auto_login" preference. The delayed login retry reads it, so toggling the
     * option cancels a pending retry's effect.
     */
    private boolean isAutoLogin;

    /**
     * The "what" codes that mHandler dispatches on.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_RETRY_GET_VERSION = 1002;
    private static final int MSG_RETRY_LOGIN = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        showLoadingView();

        // The same host and port are repeated in doLogin and in the version retry. A change must
        // be made in all three places, and etHostName and etPost are not read.
        String hostName = "login-server.example";
        int port = 7779;

        // Resets the give-up counter used by onGetVersionError.
        retryCount = 0;
        LoginPresenter.getInstance().getVersionConfig(hostName, port, LoginActivity.this);
    }

    /**
     * Runs only after the version check passes. Both preferences default to true when unset.
     * Auto-login needs save-password on and both a stored user name and password. Otherwise the
     * fields stay empty.
     */
    private void initView() {
        boolean isSavePwd = SPUtil.getBoolean("is_save_pw", true);
        isAutoLogin = SPUtil.getBoolean("is_auto_login", true);
        tvSavePwd.setSelected(isSavePwd);
        tvAutoLogin.setSelected(isAutoLogin);

        if (isSavePwd) {
            phone = SPUtil.getString("user_name", "");
            password = SPUtil.getString("password", "");

            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                etPhone.setText(phone);
                etPwd.setText(password);
                if (isAutoLogin) {
                    doLogin();
                }
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_save_pwd:
                // Flips the stored flag, not a field, so the next initView sees the new choice.
                boolean isSavePwd = SPUtil.getBoolean("is_save_pw", true);
                SPUtil.setBoolean("is_save_pw", !isSavePwd);
                tvSavePwd.setSelected(!isSavePwd);
                break;
            case R.id.tv_auto_login:
                // Updates the field too, so a login retry already queued in mHandler follows the
                // new setting.
                isAutoLogin = !SPUtil.getBoolean("is_auto_login", true);
                SPUtil.setBoolean("is_auto_login", isAutoLogin);
                tvAutoLogin.setSelected(isAutoLogin);
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.tv_login:
                doLogin();
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }

    /**
     * Uses the text fields, not stored values, so an auto-login sends what initView just filled
     * in.
     */
    private void doLogin() {

        phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();


        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }

        showLoadingView("登录中...");
        // Cleared so that each new attempt again needs two onLogin calls before leaving the
        // screen.
        canToMain = false;
        String hostName = "login-server.example";
        int port = 7779;
        LoginPresenter.getInstance().login(hostName, port, phone, pwd, this);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public void onLogin() {

        if (canToMain) {
            hideLoadingView();
            JkxApplication.getInstance().addServerListener();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            canToMain = true;
            setAlias();
        }
    }

    @Override
    public void onLoginError() {
        // Only a failed or lost connection is tried again; a login the server refused (codes 1-4)
        // leaves the connection up and is not repeated with the same entries.
        if (!JkxApplication.getInstance().getJkxServer().isConnected()) {
            // A login retry is queued 10 s later, but the handler only runs it while auto-login is
            // on.
            mHandler.sendEmptyMessageDelayed(MSG_RETRY_LOGIN, 10000);
        }
        hideLoadingView();
    }

    @Override
    public void onGetVersionInfo(final VersionConfig versionConfig) {
        hideLoadingView();
        if (versionConfig == null) {
            initView();
            return;
        }

        // 需要更新
        if (versionConfig.version > Utils.getVersionCode()) {
            final UpdateDialog dialog = new UpdateDialog(this);
            dialog.show(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            // Opens the config's URL with ACTION_VIEW and then shuts the app down.
                            // The login flow does not continue.
                            Uri uri = Uri.parse(versionConfig.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            AppManager.getInstance().exit();
                            JkxApplication.getInstance().exit();
                            break;
                        case R.id.tv_cancel:
                            // With flag 1, cancelling also quits the app. Any other flag lets the
                            // user carry on to initView.
                            if (versionConfig.flag == 1) {
                                AppManager.getInstance().exit();
                                JkxApplication.getInstance().exit();
                            } else {
                                initView();
                            }
                            break;
                    }
                    dialog.dismiss();
                }
            });
        } else {
            initView();
        }
    }

    @Override
    public void onGetVersionError() {

        // retryCount rises just before each retry, from 1 to 11. The 12th failure, seen with
        // retryCount 11, ends the app instead of scheduling another.
        if (retryCount > 10) {
            hideLoadingView();
            showToast("请求失败，请检查手机网络后再试");
            AppManager.getInstance().exit();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_RETRY_GET_VERSION, 1000);
        }
    }

    /**
     * Receives the JPush result. Code 6002 re-posts the same alias after 60 s. Every other code,
     * including failures, is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }

            Log.d("jkx_jpush", "gotResult: " + logs);
        }
    };

    /**
     * Posts through mHandler rather than calling JPush directly, so the first attempt and any
     * 60-second retry take the same path.
     */
    private void setAlias() {

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, phone));
    }

    /**
     * Built without an explicit Looper, it runs on the thread that created the activity, the main
     * thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                case MSG_RETRY_GET_VERSION:
                    // Counted before the request so onGetVersionError sees the number of retries
                    // made.
                    retryCount++;
                    LoginPresenter.getInstance().getVersionConfig("login-server.example", 7779, LoginActivity.this);
                    break;
                case MSG_RETRY_LOGIN:
                    if (isAutoLogin) {
                        doLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending retry and alias message so none runs against a finished activity.
        mHandler.removeCallbacksAndMessages(null);
    }


}
