/*
 * Links HomeFragment's view fields to views found by id in the inflated layout, and sends clicks
 * on the navigation, news and menu buttons to HomeFragment.onClick through debouncing listeners.
 * It keeps its own references to those three buttons so that unbind can remove their listeners.
 * unbind sets every field it filled back to null. A second unbind throws rather than repeating the
 * cleanup.
 */
package com.dravonia.jkx.main.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View ibNavigationView;

  private View ibNewsView;

  private View ibMenuView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_navigation, "field 'ibNavigation' and method 'onClick'");
    target.ibNavigation = Utils.castView(view, R.id.ib_navigation, "field 'ibNavigation'", ImageButton.class);
    ibNavigationView = view;
    // DebouncingOnClickListener drops a click that follows too closely after the last one, so a
    // double tap does not open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_news, "field 'ibNews' and method 'onClick'");
    target.ibNews = Utils.castView(view, R.id.ib_news, "field 'ibNews'", ImageButton.class);
    ibNewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_menu, "field 'ibMenu' and method 'onClick'");
    target.ibMenu = Utils.castView(view, R.id.ib_menu, "field 'ibMenu'", ImageButton.class);
    ibMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    target.tlLabel = Utils.findRequiredViewAsType(source, R.id.tl_label, "field 'tlLabel'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibNavigation = null;
    target.tvTitle = null;
    target.ibNews = null;
    target.ibMenu = null;
    target.ivNewMsg = null;
    target.vpContent = null;
    target.tlLabel = null;

    // Listeners are removed through the saved views because the fragment's own fields were cleared
    // just above.
    ibNavigationView.setOnClickListener(null);
    ibNavigationView = null;
    ibNewsView.setOnClickListener(null);
    ibNewsView = null;
    ibMenuView.setOnClickListener(null);
    ibMenuView = null;
  }
}
