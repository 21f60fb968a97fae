/*
 * Links MenuFragment's view fields to views found by id in the menu layout, and sends clicks on
 * five entries to MenuFragment.onClick through debouncing listeners. The alert-list entry gets a
 * click listener but no field, because the fragment has none for it. The badge image is bound
 * without any listener. unbind clears the five fields and removes all five listeners through saved
 * references. Calling it twice throws.
 */
package com.dravonia.jkx.main.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  /**
   * Each saved view exists only so that unbind can remove its listener after the fragment's fields
   * are cleared.
   */
  private View tvMySelectView;

  private View tvMsgView;

  private View tvSettingView;

  private View tvContactUsView;

  private View tvAlertListView;

  @UiThread
  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is for a required view, so the layout must contain every id bound here; the text
    // names the field and method to blame in the error.
    view = Utils.findRequiredView(source, R.id.tv_my_select, "field 'tvMySelect' and method 'onClick'");
    target.tvMySelect = Utils.castView(view, R.id.tv_my_select, "field 'tvMySelect'", TextView.class);
    tvMySelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_msg, "field 'tvMsg' and method 'onClick'");
    target.tvMsg = Utils.castView(view, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    tvMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_setting, "field 'tvSetting' and method 'onClick'");
    target.tvSetting = Utils.castView(view, R.id.tv_setting, "field 'tvSetting'", TextView.class);
    tvSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_contact_us, "field 'tvContactUs' and method 'onClick'");
    target.tvContactUs = Utils.castView(view, R.id.tv_contact_us, "field 'tvContactUs'", TextView.class);
    tvContactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound for its click only, so a missing view is reported as the method's and no fragment
    // field is set.
    view = Utils.findRequiredView(source, R.id.tv_alert_list, "method 'onClick'");
    tvAlertListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuFragment target = this.target;
    // A null target means the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMySelect = null;
    target.tvMsg = null;
    target.ivNewMsg = null;
    target.tvSetting = null;
    target.tvContactUs = null;

    // Removing the listeners stops clicks on views that outlive the binding from calling into the
    // fragment.
    tvMySelectView.setOnClickListener(null);
    tvMySelectView = null;
    tvMsgView.setOnClickListener(null);
    tvMsgView = null;
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    tvContactUsView.setOnClickListener(null);
    tvContactUsView = null;
    tvAlertListView.setOnClickListener(null);
    tvAlertListView = null;
  }
}
