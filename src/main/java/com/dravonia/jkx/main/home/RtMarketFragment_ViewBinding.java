/*
 * ButterKnife binding for RtMarketFragment: sets seven fields from the fragment's view, covering
 * the type name label and row, the stock name and stock market lists, a scroll view with its text,
 * and a web view, then clears all of them on unbind.
 */
package com.dravonia.jkx.main.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class RtMarketFragment_ViewBinding implements Unbinder {
  private RtMarketFragment target;

  /**
   * Each lookup throws if the id is missing from source or the view is not the stated type, so the
   * layout must hold all seven.
   */
  @UiThread
  public RtMarketFragment_ViewBinding(RtMarketFragment target, View source) {
    this.target = target;

    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.llTypeNames = Utils.findRequiredViewAsType(source, R.id.ll_type_names, "field 'llTypeNames'", LinearLayout.class);
    target.rvStockName = Utils.findRequiredViewAsType(source, R.id.rv_stock_name, "field 'rvStockName'", RecyclerView.class);
    target.rvStockMarket = Utils.findRequiredViewAsType(source, R.id.rv_stock_market, "field 'rvStockMarket'", RecyclerView.class);
    target.svContent = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'svContent'", ScrollView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RtMarketFragment target = this.target;
    // unbind throws when run twice, since target is nulled first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, in the same order.
    target.tvTypeName = null;
    target.llTypeNames = null;
    target.rvStockName = null;
    target.rvStockMarket = null;
    target.svContent = null;
    target.tvContent = null;
    target.wvContent = null;
  }
}
