package com.dravonia.jkx.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dravonia.jkx.R;

/**
 * 用   途： 版本更新提示框
 * Not cancelable: only its two buttons carry the login flow on.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_update);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void show(View.OnClickListener listener) {
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
        show();
    }
}
