/*
 * ButterKnife binding for ReLoginActivity: fills the hint, phone and password fields, the exit and
 * login buttons and the title view, and routes exit and login clicks to target.onClick(View)
 * through debounced listeners.
 */
package com.dravonia.jkx.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;
import com.dravonia.jkx.widget.PageTitleView;

public class ReLoginActivity_ViewBinding implements Unbinder {
  private ReLoginActivity target;

  private View tvExitView;
  private View tvLoginView;

  public ReLoginActivity_ViewBinding(ReLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReLoginActivity_ViewBinding(final ReLoginActivity target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    // tv_exit is both a field and a click target: it is found once, cast to TextView, and its View
    // kept so unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'tvExit' and method 'onClick'");
    target.tvExit = Utils.castView(view, R.id.tv_exit, "field 'tvExit'", TextView.class);
    tvExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ptv_title is bound as a field only; no click is wired to it here.
    target.ptvTitle = Utils.findRequiredViewAsType(source, R.id.ptv_title, "field 'ptvTitle'", PageTitleView.class);
  }

  @Override
  public void unbind() {
    ReLoginActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.etPhone = null;
    target.etPwd = null;
    target.tvExit = null;
    target.tvLogin = null;
    target.ptvTitle = null;

    // Clearing the listeners drops the references from the views back to the activity.
    tvExitView.setOnClickListener(null);
    tvExitView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
  }
}
