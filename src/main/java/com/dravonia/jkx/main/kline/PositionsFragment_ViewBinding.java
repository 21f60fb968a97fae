/*
 * Binds the twenty TextView fields of PositionsFragment to views in the inflated layout and clears
 * them again in unbind; none of the views get listeners. Each lookup requires the id to exist and
 * the view to be a TextView, otherwise the constructor throws with the quoted field name in the
 * message. unbind may be called only once and sets every field back to null.
 */
package com.dravonia.jkx.main.kline;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class PositionsFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the fragment and detect a repeated call.
   */
  private PositionsFragment target;

  public PositionsFragment_ViewBinding(PositionsFragment target, View source) {
    this.target = target;

    // The order of lookups here does not matter to the fragment; the index order that matters is
    // the one textViews gets in initView.
    target.tvSalePrice = Utils.findRequiredViewAsType(source, R.id.tv_sale_price, "field 'tvSalePrice'", TextView.class);
    target.tvSaleCount = Utils.findRequiredViewAsType(source, R.id.tv_sale_count, "field 'tvSaleCount'", TextView.class);
    target.tvBuyPrice = Utils.findRequiredViewAsType(source, R.id.tv_buy_price, "field 'tvBuyPrice'", TextView.class);
    target.tvBuyCount = Utils.findRequiredViewAsType(source, R.id.tv_buy_count, "field 'tvBuyCount'", TextView.class);
    target.tvNewPrice = Utils.findRequiredViewAsType(source, R.id.tv_new_price, "field 'tvNewPrice'", TextView.class);
    target.tvUpDown = Utils.findRequiredViewAsType(source, R.id.tv_up_down, "field 'tvUpDown'", TextView.class);
    target.tvOpenPrice = Utils.findRequiredViewAsType(source, R.id.tv_open_price, "field 'tvOpenPrice'", TextView.class);
    target.tvMakeCount = Utils.findRequiredViewAsType(source, R.id.tv_make_count, "field 'tvMakeCount'", TextView.class);
    target.tvHighPrice = Utils.findRequiredViewAsType(source, R.id.tv_high_price, "field 'tvHighPrice'", TextView.class);
    target.tvHasCount = Utils.findRequiredViewAsType(source, R.id.tv_has_count, "field 'tvHasCount'", TextView.class);
    target.tvLowPrice = Utils.findRequiredViewAsType(source, R.id.tv_low_price, "field 'tvLowPrice'", TextView.class);
    target.tvAddCount = Utils.findRequiredViewAsType(source, R.id.tv_add_count, "field 'tvAddCount'", TextView.class);
    target.tvAvgPrice = Utils.findRequiredViewAsType(source, R.id.tv_avg_price, "field 'tvAvgPrice'", TextView.class);
    target.tvTheOuter = Utils.findRequiredViewAsType(source, R.id.tv_the_outer, "field 'tvTheOuter'", TextView.class);
    target.tvOverPrice = Utils.findRequiredViewAsType(source, R.id.tv_over_price, "field 'tvOverPrice'", TextView.class);
    target.tvInSize = Utils.findRequiredViewAsType(source, R.id.tv_in_size, "field 'tvInSize'", TextView.class);
    target.tvLastOverPrice = Utils.findRequiredViewAsType(source, R.id.tv_last_over_price, "field 'tvLastOverPrice'", TextView.class);
    target.tvUpStop = Utils.findRequiredViewAsType(source, R.id.tv_up_stop, "field 'tvUpStop'", TextView.class);
    target.tvLastClosePrice = Utils.findRequiredViewAsType(source, R.id.tv_last_close_price, "field 'tvLastClosePrice'", TextView.class);
    target.tvDownStop = Utils.findRequiredViewAsType(source, R.id.tv_down_stop, "field 'tvDownStop'", TextView.class);
  }

  @Override
  public void unbind() {
    PositionsFragment target = this.target;
    // Throws on a second call rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared; the fragment's textViews array, built from them in initView,
    // keeps its own references.
    target.tvSalePrice = null;
    target.tvSaleCount = null;
    target.tvBuyPrice = null;
    target.tvBuyCount = null;
    target.tvNewPrice = null;
    target.tvUpDown = null;
    target.tvOpenPrice = null;
    target.tvMakeCount = null;
    target.tvHighPrice = null;
    target.tvHasCount = null;
    target.tvLowPrice = null;
    target.tvAddCount = null;
    target.tvAvgPrice = null;
    target.tvTheOuter = null;
    target.tvOverPrice = null;
    target.tvInSize = null;
    target.tvLastOverPrice = null;
    target.tvUpStop = null;
    target.tvLastClosePrice = null;
    target.tvDownStop = null;
  }
}
