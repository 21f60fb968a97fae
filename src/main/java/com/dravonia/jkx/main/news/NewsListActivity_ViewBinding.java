/*
 * Binds NewsListActivity's tab layout and pager by id and routes clicks on tv_left to onClick().
 * unbind clears those fields and the listener, and a second unbind throws IllegalStateException.
 */
package com.dravonia.jkx.main.news;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class NewsListActivity_ViewBinding implements Unbinder {
  private NewsListActivity target;

  private View tvLeft;

  public NewsListActivity_ViewBinding(NewsListActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  public NewsListActivity_ViewBinding(final NewsListActivity target, View source) {
    this.target = target;

    target.tlNewsType = Utils.findRequiredViewAsType(source, R.id.tl_news_type, "field 'tlNewsType'", TabLayout.class);
    target.vpNews = Utils.findRequiredViewAsType(source, R.id.vp_news, "field 'vpNews'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_left, "method 'onClick'");
    tvLeft = view;
    // Butter Knife's debouncing listener ignores a repeat click that arrives before the first one
    // is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlNewsType = null;
    target.vpNews = null;

    tvLeft.setOnClickListener(null);
    tvLeft = null;
  }
}
