/*
 * Fills a MarketNameViewHolder's tvCell and llRoot from the given row view, and nulls them on
 * unbind. It sets no click listeners and has no decor-view constructor, so the caller must pass
 * the row view. A missing tv_cell or ll_root, or a view of the wrong type, throws.
 */
package com.dravonia.jkx.main.other;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class OptionalStockActivity$MarketNameViewHolder_ViewBinding implements Unbinder {
  private OptionalStockActivity.MarketNameViewHolder target;

  public OptionalStockActivity$MarketNameViewHolder_ViewBinding(OptionalStockActivity.MarketNameViewHolder target, View source) {
    this.target = target;

    target.tvCell = Utils.findRequiredViewAsType(source, R.id.tv_cell, "field 'tvCell'", TextView.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OptionalStockActivity.MarketNameViewHolder target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCell = null;
    target.llRoot = null;
  }
}
