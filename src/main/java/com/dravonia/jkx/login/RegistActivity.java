/*
 * A two-step sign-up screen. The first step validates name, company and phone and registers them
 * through LoginPresenter, and onRegist swaps the info panel for the password panel. The second
 * step validates the SMS code and the matching passwords, then sets the password and closes the
 * screen. The phone from step one is reused by the later requests.
 */
package com.dravonia.jkx.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.login.presenter.LoginPresenter;
import com.dravonia.jkx.login.viewer.RegistViewer;
import com.dravonia.jkx.widget.PageTitleView;

/**
 * 用户注册Activity类
 */
public class RegistActivity extends BaseActivity implements RegistViewer {

	PageTitleView ptvTitle;
	EditText etName;
	EditText etCompany;
	EditText etPhone;
	TextView tvNext;
	LinearLayout llInfo;
	EditText etMsgCode;
	TextView tvGetCode;
	EditText etPwd;
	EditText etPwdAgain;
	LinearLayout llPwd;

	/**
	 * Only onRegist advances this, from 0 to 1, and onClick reads it to choose between doRegist
	 * and setPwd.
	 */
	protected int registStep = 0;//注册步骤；0--输入信息，1--设定密码。

	/**
	 * Set by doRegist and sent later with the SMS-code and set-password requests, so step two uses
	 * the number entered in step one.
	 */
	protected String phone = "";

	@Override
	public int getLayoutRes() {
		return R.layout.activity_regist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_right:
				//联系我们
				startActivity(new Intent(this, ContactUsActivity.class));
				break;
			case R.id.tv_next:
				//下一步
				if (registStep == 0) {
					doRegist();
				} else {
					setPwd();
				}
				break;
			case R.id.tv_get_code:
				// The button stays disabled until the timer's onFinish, so further code requests
				// are blocked for 60 seconds.
				tvGetCode.setEnabled(false);
				countDownTimer.start();
				LoginPresenter.getInstance().getMsgCode(phone);
				break;
		}
	}

	private void doRegist() {
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入姓名");
			return;
		}
		String company = etCompany.getText().toString().trim();
		if (TextUtils.isEmpty(company)) {
			showToast("请输入单位名称");
			return;
		}
		// Assigned before the empty check, so a rejected blank entry still replaces any earlier
		// value.
		phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
			return;
		}

		LoginPresenter.getInstance().regist(name, company, phone, RegistActivity.this);
	}

	private void setPwd() {
		String msgCode = etMsgCode.getText().toString().trim();
		if (TextUtils.isEmpty(msgCode)) {
			showToast("请输入验证码");
			return;
		}
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码");
			return;
		}
		String pwdAgain = etPwdAgain.getText().toString().trim();
		// Compares the trimmed entries, so passwords that differ only by outer spaces count as
		// equal.
		if (!pwd.equals(pwdAgain)) {
			showToast("两次输入密码不同");
			return;
		}

		LoginPresenter.getInstance().changePwd(msgCode, pwd, phone, RegistActivity.this);
	}

	/**
	 * Called by the presenter on result code 0. It hides the info panel and relabels the button,
	 * so the next click runs setPwd.
	 */
	@Override
	public void onRegist() {
		//注册成功 设定密码
		registStep++;
		showToast("注册成功！请设定登陆密码！");
		llInfo.setVisibility(View.GONE);
		llPwd.setVisibility(View.VISIBLE);
		tvNext.setText("注册");
	}

	@Override
	public void onPwdSetted() {
		showToast("密码设定成功，请登录！");
		finish();
	}

	CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division, e.g. 42500 ms shows 42s.
			tvGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
		}

		@Override
		public void onFinish() {
			tvGetCode.setEnabled(true);
			tvGetCode.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelled first so that no pending tick or finish callback updates the button after the
		// activity is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}
}
