/*
 * Looks up the views of a KLineActivity's layout, stores them in the activity's fields, and routes
 * clicks on eight of them to the activity's single onClick method; unbind reverses every step. The
 * constructor searches under one source view and casts each match to the type its field expects.
 * For clickable views it also keeps the view in a private view field and attaches a
 * DebouncingOnClickListener. Those kept views let unbind detach the listeners after the activity's
 * own fields have been cleared, and unbind may run only once per binding.
 */
package com.dravonia.jkx.main.kline;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class KLineActivity_ViewBinding implements Unbinder {
  private KLineActivity target;

  /**
   * Holds the tvLeft view after binding; like the seven view fields below, it exists only so
   * unbind can remove the click listener, and it is null again afterwards.
   */
  private View view2131296588;

  private View view2131296568;

  private View view2131296626;

  private View view2131296594;

  private View view2131296629;

  private View view2131296630;

  private View view2131296628;

  private View view2131296631;

  /**
   * Searches the whole window by using its decor view as the root, so the layout must already be
   * set on the activity and every id below must be present in it.
   */
  public KLineActivity_ViewBinding(KLineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KLineActivity_ViewBinding(final KLineActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw with the quoted description in its message, and
    // castView does the same when the view is not a TextView; the view is found once, then used
    // for the field, the kept reference and the listener.
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tv_left, "field 'tvLeft'", TextView.class);
    view2131296588 = view;
    // Each clickable view forwards to the same target.onClick, so that method must tell the source
    // apart, for example by the view's id; the debouncing base class filters out rapid repeated
    // clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound here get only a field and no listener, so unbind merely clears them.
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_draw_line, "field 'tvDrawLine' and method 'onClick'");
    target.tvDrawLine = Utils.castView(view, R.id.tv_draw_line, "field 'tvDrawLine'", TextView.class);
    view2131296568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_periods, "field 'tvShowPeriods' and method 'onClick'");
    target.tvShowPeriods = Utils.castView(view, R.id.tv_show_periods, "field 'tvShowPeriods'", TextView.class);
    view2131296626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu, "field 'tvMenu' and method 'onClick'");
    target.tvMenu = Utils.castView(view, R.id.tv_menu, "field 'tvMenu'", TextView.class);
    view2131296594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
    target.flTabs = Utils.findRequiredViewAsType(source, R.id.fl_tabs, "field 'flTabs'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_tab_kline, "field 'tvTabKline' and method 'onClick'");
    target.tvTabKline = Utils.castView(view, R.id.tv_tab_kline, "field 'tvTabKline'", TextView.class);
    view2131296629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_positions, "field 'tvTabPositions' and method 'onClick'");
    target.tvTabPositions = Utils.castView(view, R.id.tv_tab_positions, "field 'tvTabPositions'", TextView.class);
    view2131296630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_detail, "field 'tvTabDetail' and method 'onClick'");
    target.tvTabDetail = Utils.castView(view, R.id.tv_tab_detail, "field 'tvTabDetail'", TextView.class);
    view2131296628 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_tick, "field 'tvTabTick' and method 'onClick'");
    target.tvTabTick = Utils.castView(view, R.id.tv_tab_tick, "field 'tvTabTick'", TextView.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dlRoot = Utils.findRequiredViewAsType(source, R.id.dl_root, "field 'dlRoot'", DrawerLayout.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    KLineActivity target = this.target;
    // target is nulled before anything else, so a second unbind call fails here instead of
    // touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.tvSubTitle = null;
    target.tvTitle = null;
    target.tvDrawLine = null;
    target.tvShowPeriods = null;
    target.tvMenu = null;
    target.ivNewMsg = null;
    target.flTabs = null;
    target.tvTabKline = null;
    target.tvTabPositions = null;
    target.tvTabDetail = null;
    target.tvTabTick = null;
    target.dlRoot = null;
    target.llTitle = null;

    // The anonymous listeners capture the final target, so leaving them on the views would keep
    // the activity reachable from its views after unbinding.
    view2131296588.setOnClickListener(null);
    view2131296588 = null;
    view2131296568.setOnClickListener(null);
    view2131296568 = null;
    view2131296626.setOnClickListener(null);
    view2131296626 = null;
    view2131296594.setOnClickListener(null);
    view2131296594 = null;
    view2131296629.setOnClickListener(null);
    view2131296629 = null;
    view2131296630.setOnClickListener(null);
    view2131296630 = null;
    view2131296628.setOnClickListener(null);
    view2131296628 = null;
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
  }
}
