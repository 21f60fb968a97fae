/*
 * Password-reset screen that works in two steps: request an SMS code for a phone number, then
 * submit the code, company and new password. Requesting a code asks LoginPresenter to connect. It
 * then registers a listener on the shared JKXServer, which disables the button, starts a 60-second
 * countdown and sends the code request once the server reports a connection. The reset result
 * comes back through the RegistViewer callbacks, and onDestroy stops the timer and drops the
 * listener.
 */
package com.dravonia.jkx.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.common.SimpleJkxServerListener;
import com.dravonia.jkx.login.presenter.LoginPresenter;
import com.dravonia.jkx.login.viewer.RegistViewer;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.widget.PageTitleView;

public class ForgetPwdActivity extends BaseActivity implements RegistViewer {

    EditText etPhone;
    TextView tvGetCode;
    EditText etMsgCode;
    EditText etCompany;
    EditText etPwd;
    TextView tvConfirm;
    PageTitleView ptvTitle;

    /**
     * Starts as the stored user name and is replaced on each code request. setPwd sends this
     * value, not a fresh read of etPhone, so editing the number after requesting a code has no
     * effect on the reset.
     */
    private String phone;
    private SimpleJkxServerListener getCodeListener;

    /**
     * Sixty one-second ticks. The code button stays disabled until onFinish re-enables it, so a
     * second code cannot be requested inside that window.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: at 59400 ms left the label shows 59.
            tvGetCode.setText((millisUntilFinished / 1000) + "s后重新获取");
        }

        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        phone = SPUtil.getString("user_name", "");
        etPhone.setText(phone);
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_get_code:
                // The number is re-read and trimmed here, so an all-space entry counts as empty
                // and shows the toast.
                phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                LoginPresenter.getInstance().connectToServer();
                // One listener at a time: a new tap replaces the one still waiting, and leaving the
                // screen removes it (onDestroy).
                JkxApplication.getInstance().getJkxServer().removeServerListener(getCodeListener);
                getCodeListener = new SimpleJkxServerListener() {
                    @Override
                    public void onServerConnected(JKXServer server) {
                        super.onServerConnected(server);
                        // Disabling and the countdown happen only after a connection is reported,
                        // not on the tap itself.
                        tvGetCode.setEnabled(false);
                        countDownTimer.start();
                        LoginPresenter.getInstance().getMsgCode(phone);
                    }
                };
                JkxApplication.getInstance().getJkxServer().addServerListener(getCodeListener);
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.tv_confirm:
                setPwd();
                break;
        }

    }

    /**
     * Checks the fields in order: code, company, password. The first empty one shows its toast and
     * stops, so later fields are not checked.
     */
    private void setPwd() {
        String msgCode = etMsgCode.getText().toString().trim();
        if (TextUtils.isEmpty(msgCode)) {
            showToast("请输入验证码");
            return;
        }

        String company = etCompany.getText().toString().trim();
        if (TextUtils.isEmpty(company)) {
            showToast("请输入公司");
            return;
        }

        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }

        // Success is reported through onPwdSetted.
        LoginPresenter.getInstance().changePwd(msgCode, pwd, phone, this);
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        // Drops any listener still waiting, so a late connection cannot touch this destroyed
        // screen's views.
        JkxApplication.getInstance().getJkxServer().removeServerListener(getCodeListener);
        super.onDestroy();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_forget_pwd;
    }

    /**
     * Required by RegistViewer. This screen never registers, so there is nothing to do.
     */
    @Override
    public void onRegist() {

    }

    @Override
    public void onPwdSetted() {
        showToast("密码修改成功，请登录！");
        finish();
    }

}
