/*
 * Re-login screen that fills its fields from stored credentials. The login button removes other
 * server listeners and pending requests, then logs in with the stored user name and password. The
 * exit button and Back both close the app. As on the main login screen, onLogin acts only on its
 * second call, which re-adds the application's server listener and closes this screen. The version
 * callbacks do nothing here.
 */
package com.dravonia.jkx.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.login.presenter.LoginPresenter;
import com.dravonia.jkx.login.viewer.LoginViewer;
import com.dravonia.jkx.server.serverconfig.VersionConfig;
import com.dravonia.jkx.utils.AppManager;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.widget.PageTitleView;

public class ReLoginActivity extends BaseActivity implements LoginViewer {

    TextView tvHint;
    EditText etPhone;
    EditText etPwd;
    TextView tvExit;
    TextView tvLogin;
    PageTitleView ptvTitle;

    /**
     * Gate for onLogin. The first call sets it, and a later call finishes the screen. Nothing here
     * clears it.
     */
    private boolean canToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String phone = SPUtil.getString("user_name", "");
        String pwd = SPUtil.getString("password", "");
        etPhone.setText(phone);
        etPwd.setText(pwd);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                AppManager.getInstance().exit();
                JkxApplication.getInstance().exit();
                break;
            case R.id.tv_login:
                // Clears other listeners and queued requests first, so the new login is not mixed
                // with earlier traffic.
                JkxApplication.getInstance().removeOtherServerListener();
                JkxApplication.getInstance().removeAllRequest();
                // Reads the stored preferences, not etPhone and etPwd, so edits made in the fields
                // are not sent.
                String phone = SPUtil.getString("user_name", "");
                String pwd = SPUtil.getString("password", "");
                LoginPresenter.getInstance().login("login-server.example", 7779, phone, pwd, this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity instead of returning to a screen behind this one.
        AppManager.getInstance().exit();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_re_login;
    }

    @Override
    public void onLogin() {
        if (canToMain) {
            hideLoadingView();
            JkxApplication.getInstance().addServerListener();
            finish();
        } else {
            canToMain = true;
        }
    }

    @Override
    public void onLoginError() {
        hideLoadingView();
    }

    @Override
    public void onGetVersionInfo(VersionConfig versionConfig) {

    }

    @Override
    public void onGetVersionError() {

    }

}
