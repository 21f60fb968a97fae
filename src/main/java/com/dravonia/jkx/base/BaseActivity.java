/*
 * Base for every screen: onCreate inflates the subclass layout, binds its views with ButterKnife
 * and registers the activity with AppManager. onStart and onStop are forwarded to AppManager, and
 * onDestroy unregisters the activity. Each activity also owns one lazily created, non-cancelable
 * loading dialog.
 */
package com.dravonia.jkx.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.utils.AppManager;

import butterknife.ButterKnife;

/**
 * 用   途： 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    public abstract int getLayoutRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, which looks the bound views up in
        // it.
        setContentView(getLayoutRes());
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        // Dismissed before super.onDestroy so no dialog is left showing over a destroyed activity.
        hideLoadingView();
        super.onDestroy();
    }

    public void showToast(String msg) {
        JkxApplication.getInstance().showToast(msg);
    }

    public void showLoadingView() {
        showLoadingView("加载中...");
    }

    /**
     * A modal loading view: a second call only changes its text.
     */
    public void showLoadingView(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        // A second call on a visible dialog skips show, and nothing is shown while the activity is
        // finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
