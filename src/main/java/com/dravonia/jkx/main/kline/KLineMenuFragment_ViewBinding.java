/*
 * Connects KLineMenuFragment to its inflated layout: the constructor finds each menu view by id,
 * writes it into the fragment's package-visible field and, for the seven text entries, installs a
 * click listener that forwards to the fragment's onClick. The entry views are also kept in this
 * object's own fields so that unbind can detach those listeners later. unbind may run only once;
 * it clears the fragment's fields and then the listeners.
 */
package com.dravonia.jkx.main.kline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class KLineMenuFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses it to detect a second unbind call.
   */
  private KLineMenuFragment target;

  private View tvMySelectView;
  private View tvMsgView;
  private View tvAlertView;
  private View tvIndicatorView;
  private View tvPeriodView;
  private View tvSettingView;
  private View tvContactUsView;

  public KLineMenuFragment_ViewBinding(final KLineMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and castView throws if the view is
    // not a TextView; the quoted text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_my_select, "field 'tvMySelect' and method 'onClick'");
    target.tvMySelect = Utils.castView(view, R.id.tv_my_select, "field 'tvMySelect'", TextView.class);
    tvMySelectView = view;
    // The debouncing listener ignores clicks that arrive before a re-enable task, posted after the
    // previous click, has run, so two quick taps on different entries do not both run onClick
    // before the menu closes.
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
    // The new-message badge needs only a typed reference and gets no listener, so it has no entry
    // among the saved view fields.
    target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_alert, "field 'tvAlert' and method 'onClick'");
    target.tvAlert = Utils.castView(view, R.id.tv_alert, "field 'tvAlert'", TextView.class);
    tvAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_indicator, "field 'tvIndicator' and method 'onClick'");
    target.tvIndicator = Utils.castView(view, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
    tvIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_period, "field 'tvPeriod' and method 'onClick'");
    target.tvPeriod = Utils.castView(view, R.id.tv_period, "field 'tvPeriod'", TextView.class);
    tvPeriodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
  }

  @Override
  public void unbind() {
    KLineMenuFragment target = this.target;
    // A second unbind fails fast instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fields read as null, which is what isShowKline in the fragment checks for.
    target.tvMySelect = null;
    target.tvMsg = null;
    target.ivNewMsg = null;
    target.tvAlert = null;
    target.tvIndicator = null;
    target.tvPeriod = null;
    target.tvSetting = null;
    target.tvContactUs = null;

    // Listeners are removed through the saved views, since the fragment's fields were cleared just
    // above.
    tvMySelectView.setOnClickListener(null);
    tvMySelectView = null;
    tvMsgView.setOnClickListener(null);
    tvMsgView = null;
    tvAlertView.setOnClickListener(null);
    tvAlertView = null;
    tvIndicatorView.setOnClickListener(null);
    tvIndicatorView = null;
    tvPeriodView.setOnClickListener(null);
    tvPeriodView = null;
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    tvContactUsView.setOnClickListener(null);
    tvContactUsView = null;
  }
}
