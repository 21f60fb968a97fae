/*
 * Connects OptionalStockActivity's view fields and its click handling to the layout. The
 * constructor looks up each required view by id and assigns the typed ones into the activity's
 * fields. Clicks on select-all, left, right, cancel and delete all go to the activity's single
 * onClick, which has to tell them apart by view id. The clickable views are also kept here so
 * unbind can detach their listeners. unbind may run once, and it leaves the activity's bound
 * fields null.
 */
package com.dravonia.jkx.main.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class OptionalStockActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the binding as already cleared.
   */
  private OptionalStockActivity target;

  private View tvSelectedAllView;

  /**
   * tv_left, tv_right, tv_cancel and tv_delete have no activity field, so these references exist
   * only for unbind to reach their listeners.
   */
  private View tvLeftView;

  private View tvRightView;

  private View tvCancelView;

  private View tvDeleteView;

  /**
   * Searches the window's decor view, so it can only succeed after the activity has set its
   * content layout.
   */
  public OptionalStockActivity_ViewBinding(OptionalStockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OptionalStockActivity_ViewBinding(final OptionalStockActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.rvStockName = Utils.findRequiredViewAsType(source, R.id.rv_stock_name, "field 'rvStockName'", RecyclerView.class);
    target.llTypeNames = Utils.findRequiredViewAsType(source, R.id.ll_type_names, "field 'llTypeNames'", LinearLayout.class);
    target.rvStockMarket = Utils.findRequiredViewAsType(source, R.id.rv_stock_market, "field 'rvStockMarket'", RecyclerView.class);
    // Fetched untyped first because the same view is both cast into the field and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_selected_all, "field 'tvSelectedAll' and method 'onClick'");
    target.tvSelectedAll = Utils.castView(view, R.id.tv_selected_all, "field 'tvSelectedAll'", TextView.class);
    tvSelectedAllView = view;
    // Each listener captures the final target, so the activity stays reachable through these views
    // until unbind removes them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlDelete = Utils.findRequiredViewAsType(source, R.id.rl_delete, "field 'rlDelete'", RelativeLayout.class);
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
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OptionalStockActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTypeName = null;
    target.rvStockName = null;
    target.llTypeNames = null;
    target.rvStockMarket = null;
    target.tvSelectedAll = null;
    target.rlDelete = null;

    // Removing the listeners drops their reference to the activity before the view references are
    // nulled.
    tvSelectedAllView.setOnClickListener(null);
    tvSelectedAllView = null;
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
