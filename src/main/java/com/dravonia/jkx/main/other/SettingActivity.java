/*
 * Settings screen with a home-page text-size toggle and a logout action. The toggle state lives in
 * the boolean preference "home_page_text_size": onCreate selects child 1 of llSize when it is true
 * and child 2 when it is false. Tapping llSize flips and saves the flag, then closes every
 * activity through AppManager and starts MainActivity. Logout clears auto-login and the cached
 * alerts, then opens the login screen and calls the application's logout.
 */
package com.dravonia.jkx.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.login.LoginActivity;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.main.other.presenter.AlertPresenter;
import com.dravonia.jkx.utils.AppManager;
import com.dravonia.jkx.utils.SPUtil;

/**
 * 功能 设置页面
 */

public class SettingActivity extends BaseActivity {
    @BindView(R.id.ll_size)
    LinearLayout llSize;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    /**
     * Mirrors the saved preference and is flipped on each tap of llSize.
     */
    private boolean isBigSize;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isBigSize = SPUtil.getBoolean("home_page_text_size", false);
        if(isBigSize) {
            llSize.getChildAt(1).setSelected(true);
        } else {
            llSize.getChildAt(2).setSelected(true);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_size:
                // Example: a saved false flips to true, child 1 is selected and true is stored.
                isBigSize = !isBigSize;
                if(isBigSize) {
                    llSize.getChildAt(1).setSelected(true);
                } else {
                    llSize.getChildAt(2).setSelected(true);
                }
                // Saved before exit and the restart, so the newly started MainActivity can read
                // the new value.
                SPUtil.setBoolean("home_page_text_size", isBigSize);
                AppManager.getInstance().exit();
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_logout:
                // Runs first, so the activities open before logout are closed before the login
                // screen is started.
                AppManager.getInstance().exit();
                SPUtil.setBoolean("is_auto_login", false);
                // The process stays, so the signed-out user's alerts must not reach the next one.
                AlertPresenter.getInstance().alertInfos = null;
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                // Called last, after the login screen has been requested.
                JkxApplication.getInstance().logout();
                break;
        }
    }
}
