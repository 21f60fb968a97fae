/*
 * Connects SettingActivity's llSize and tvLogout fields and its onClick to the layout. The
 * constructor finds each view by id, casts the two that fill fields, and routes clicks on ll_size,
 * tv_logout and tv_left to the activity's onClick, which dispatches on view id. unbind nulls both
 * fields and detaches all three listeners. It may run once; a second call throws.
 */
package com.dravonia.jkx.main.other;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View llSizeView;

  private View tvLogoutView;

  /**
   * tv_left fills no activity field; this reference exists only so unbind can remove its listener.
   */
  private View tvLeftView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the decor view, so the content layout must already be set or the required lookups
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names both the field and the method in the error thrown when the view is
    // absent.
    view = Utils.findRequiredView(source, R.id.ll_size, "field 'llSize' and method 'onClick'");
    target.llSize = Utils.castView(view, R.id.ll_size, "field 'llSize'", LinearLayout.class);
    llSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onClick'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_left, "method 'onClick'");
    tvLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.llSize = null;
    target.tvLogout = null;

    // Detaching the listeners drops their reference to the activity.
    llSizeView.setOnClickListener(null);
    llSizeView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
  }
}
