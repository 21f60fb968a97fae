/*
 * Binds LoginActivity's view fields and routes clicks on seven views to its onClick. The
 * constructor finds each required view by id under the source view and casts it where a field
 * needs a type. Each clickable view gets a debouncing listener, and the view is kept in a field.
 * unbind clears the activity's fields and those listeners, and it may run only once.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as cleared.
   */
  private LoginActivity target;

  /**
   * Held only so unbind can remove the click listeners. tvLeftView and tvRightView have no
   * matching activity field.
   */
  private View tvSavePwdView;
  private View tvAutoLoginView;
  private View tvForgetPwdView;
  private View tvLoginView;
  private View tvRegistView;
  private View tvLeftView;
  private View tvRightView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Required lookup: a missing id or a view of the wrong class throws, and the quoted text names
    // the field in the error.
    target.ptvTitle = Utils.findRequiredViewAsType(source, R.id.ptv_title, "field 'ptvTitle'", PageTitleView.class);
    target.etHostName = Utils.findRequiredViewAsType(source, R.id.et_host_name, "field 'etHostName'", EditText.class);
    target.etPost = Utils.findRequiredViewAsType(source, R.id.et_post, "field 'etPost'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_save_pwd, "field 'tvSavePwd' and method 'onClick'");
    target.tvSavePwd = Utils.castView(view, R.id.tv_save_pwd, "field 'tvSavePwd'", TextView.class);
    tvSavePwdView = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier one is still
    // pending, then hands the view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_auto_login, "field 'tvAutoLogin' and method 'onClick'");
    target.tvAutoLogin = Utils.castView(view, R.id.tv_auto_login, "field 'tvAutoLogin'", TextView.class);
    tvAutoLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'tvForgetPwd' and method 'onClick'");
    target.tvForgetPwd = Utils.castView(view, R.id.tv_forget_pwd, "field 'tvForgetPwd'", TextView.class);
    tvForgetPwdView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_regist, "field 'tvRegist' and method 'onClick'");
    target.tvRegist = Utils.castView(view, R.id.tv_regist, "field 'tvRegist'", TextView.class);
    tvRegistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_left and tv_right bind no field. They are looked up only to attach the click listener,
    // and LoginActivity's onClick tells them apart by id.
    view = Utils.findRequiredView(source, R.id.tv_left, "method 'onClick'");
    tvLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'onClick'");
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds views after unbinding. etHostName
    // and etPost are cleared like the rest.
    target.ptvTitle = null;
    target.etHostName = null;
    target.etPost = null;
    target.etPhone = null;
    target.etPwd = null;
    target.tvSavePwd = null;
    target.tvAutoLogin = null;
    target.tvForgetPwd = null;
    target.tvLogin = null;
    target.tvRegist = null;

    // Removing each listener stops a late click from reaching an activity that has been unbound.
    tvSavePwdView.setOnClickListener(null);
    tvSavePwdView = null;
    tvAutoLoginView.setOnClickListener(null);
    tvAutoLoginView = null;
    tvForgetPwdView.setOnClickListener(null);
    tvForgetPwdView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvRegistView.setOnClickListener(null);
    tvRegistView = null;
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
