/*
 * A splash screen that first makes sure a device id is stored under pre_imei. After an app restart
 * it goes straight to LoginActivity; otherwise it fades the logo in over three seconds and then
 * opens LoginActivity. onCreate hides the logo, and initImei fills in the id and always ends by
 * calling initAnim.
 */
package com.dravonia.jkx.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;

import java.util.UUID;

/**
 * 启动界面Activity类
 */
public class WelcomeActivity extends BaseActivity {

	ImageView ivWelcome;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ivWelcome.setVisibility(View.INVISIBLE);
		initImei();
	}

	protected void initAnim() {

		// The restart flag is cleared here, so only the first launch after it is set skips the
		// animation.
		if (SPUtil.getBoolean("is_restart_app", false)) {
			//如果是重启应用的话 就不显示Logo

			SPUtil.setBoolean("is_restart_app", false);
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			finish();
			return;
		}


		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The image was hidden in onCreate and becomes visible only once the fade starts,
				// so it does not appear at full opacity beforehand.
				ivWelcome.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		ivWelcome.startAnimation(animation);
	}

	protected boolean initImei() {
		String imei = SPUtil.getString("pre_imei", "");
		// An existing id is kept, so the UUID is made only once and then reused by LoginPresenter
		// as the login imei and the request realm.
		if (imei.isEmpty()) {
			//生成一个随机的Imei 并保存到SP中
			imei = UUID.randomUUID().toString();
			SPUtil.setString("pre_imei", imei);
		}

		Log.d("wyblog", "initImei: " + imei);
		initAnim();

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is checked. A grant reruns initImei, which also reaches initAnim,
		// while a denial overwrites pre_imei with Utils.getRandomImei().
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			//权限已经授予
			initImei();
		} else {
			//权限被拒绝了
			//权限被拒绝的时候 我们生成一个随机的imei
			SPUtil.setString("pre_imei", Utils.getRandomImei());
			initAnim();
		}

	}
}
