/*
 * Binds thirteen views of a KLineFragment's layout into the fragment's fields and clears them
 * again in unbind; no click listeners are attached. Each lookup searches under the given source
 * view and throws, naming the field, when the id is missing or the view has another type.
 */
package com.dravonia.jkx.main.kline;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.view.KLineBigView;
import com.dravonia.jkx.main.kline.view.KLineGroupView;

public class KLineFragment_ViewBinding implements Unbinder {
  private KLineFragment target;

  /**
   * initView uses klgvKLine and kbvMagnifying right away, so it relies on this constructor having
   * set them.
   */
  public KLineFragment_ViewBinding(KLineFragment target, View source) {
    this.target = target;

    target.klgvKLine = Utils.findRequiredViewAsType(source, R.id.klgv_kline, "field 'klgvKLine'", KLineGroupView.class);
    target.tvInfoSale = Utils.findRequiredViewAsType(source, R.id.tv_info_sale, "field 'tvInfoSale'", TextView.class);
    target.tvInfoSaleCount = Utils.findRequiredViewAsType(source, R.id.tv_info_sale_count, "field 'tvInfoSaleCount'", TextView.class);
    target.tvInfoBuy = Utils.findRequiredViewAsType(source, R.id.tv_info_buy, "field 'tvInfoBuy'", TextView.class);
    target.tvInfoBuyCount = Utils.findRequiredViewAsType(source, R.id.tv_info_buy_count, "field 'tvInfoBuyCount'", TextView.class);
    target.tvInfoOpen = Utils.findRequiredViewAsType(source, R.id.tv_info_open, "field 'tvInfoOpen'", TextView.class);
    target.tvInfoOpenChange = Utils.findRequiredViewAsType(source, R.id.tv_info_open_change, "field 'tvInfoOpenChange'", TextView.class);
    target.tvInfoPrice = Utils.findRequiredViewAsType(source, R.id.tv_info_price, "field 'tvInfoPrice'", TextView.class);
    target.tvInfoUpdown = Utils.findRequiredViewAsType(source, R.id.tv_info_updown, "field 'tvInfoUpdown'", TextView.class);
    target.rlInfo = Utils.findRequiredViewAsType(source, R.id.rl_info, "field 'rlInfo'", LinearLayout.class);
    // Only the stubs are bound; the toolbars they inflate are found later by id through rootView,
    // and unbind does not clear them.
    target.vsDrawSetting = Utils.findRequiredViewAsType(source, R.id.vs_draw_setting, "field 'vsDrawSetting'", ViewStub.class);
    target.vsDrawSettingConfirm = Utils.findRequiredViewAsType(source, R.id.vs_draw_setting_confirm, "field 'vsDrawSettingConfirm'", ViewStub.class);
    target.kbvMagnifying = Utils.findRequiredViewAsType(source, R.id.kbv_magnifying, "field 'kbvMagnifying'", KLineBigView.class);
  }

  @Override
  public void unbind() {
    KLineFragment target = this.target;
    // target is nulled first, so a second call fails here; the fragment's isViewCreated flag is
    // left for onDestroyView to reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.klgvKLine = null;
    target.tvInfoSale = null;
    target.tvInfoSaleCount = null;
    target.tvInfoBuy = null;
    target.tvInfoBuyCount = null;
    target.tvInfoOpen = null;
    target.tvInfoOpenChange = null;
    target.tvInfoPrice = null;
    target.tvInfoUpdown = null;
    target.rlInfo = null;
    target.vsDrawSetting = null;
    target.vsDrawSettingConfirm = null;
    target.kbvMagnifying = null;
  }
}
