/*
 * ButterKnife binding for RtMarketFragment.MarketNameViewHolder: sets the cell TextView and the
 * root LinearLayout fields from a row view, and clears them on unbind.
 */
package com.dravonia.jkx.main.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class RtMarketFragment$MarketNameViewHolder_ViewBinding implements Unbinder {
  private RtMarketFragment.MarketNameViewHolder target;

  /**
   * source is the holder's row view; both ids must exist there with the bound types, or the lookup
   * throws.
   */
  @UiThread
  public RtMarketFragment$MarketNameViewHolder_ViewBinding(RtMarketFragment.MarketNameViewHolder target, View source) {
    this.target = target;

    target.tvCell = Utils.findRequiredViewAsType(source, R.id.tv_cell, "field 'tvCell'", TextView.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RtMarketFragment.MarketNameViewHolder target = this.target;
    // Repeat unbind calls throw, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCell = null;
    target.llRoot = null;
  }
}
