/*
 * ButterKnife binding for NewsDetailActivity: sets the time, title and detail TextViews and the
 * news WebView, and sends back-button clicks to target.onClick(View) through a debounced listener.
 */
package com.dravonia.jkx.main.news;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class NewsDetailActivity_ViewBinding implements Unbinder {
  private NewsDetailActivity target;

  private View tvLeftView;

  public NewsDetailActivity_ViewBinding(NewsDetailActivity target) {
    // With no source view, the activity's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public NewsDetailActivity_ViewBinding(final NewsDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvNewsTitle = Utils.findRequiredViewAsType(source, R.id.tv_news_title, "field 'tvNewsTitle'", TextView.class);
    target.tvNewsDetail = Utils.findRequiredViewAsType(source, R.id.tv_news_detail, "field 'tvNewsDetail'", TextView.class);
    target.wvNews = Utils.findRequiredViewAsType(source, R.id.wv_news, "field 'wvNews'", WebView.class);
    // tv_left has no field; its View is kept only so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.tv_left, "method 'onClick'");
    tvLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewsDetailActivity target = this.target;
    // unbind may run once; target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;
    target.tvNewsTitle = null;
    target.tvNewsDetail = null;
    target.wvNews = null;

    // Removing the listener stops the button from referencing the activity.
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
  }
}
