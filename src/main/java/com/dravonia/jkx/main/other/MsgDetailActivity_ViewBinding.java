/*
 * Fills MsgDetailActivity's four TextView fields from the window's decor view or from a given
 * root. It sends debounced tv_left clicks to the activity's onClick, which finishes the activity.
 * unbind nulls the four fields and removes the listener.
 */
package com.dravonia.jkx.main.other;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

/**
 * Binds tv_news_title, tv_news_detail, tv_time, tv_type and tv_left to MsgDetailActivity. A
 * missing id makes the constructor throw.
 */
public class MsgDetailActivity_ViewBinding implements Unbinder {
  private MsgDetailActivity target;

  private View tvLeftView;

  public MsgDetailActivity_ViewBinding(MsgDetailActivity target) {
    // Searching the decor view requires the activity's layout to be set already.
    this(target, target.getWindow().getDecorView());
  }

  public MsgDetailActivity_ViewBinding(final MsgDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also throws if the view it finds is not a TextView. The quoted text
    // names the field in that error message.
    target.tvNewsTitle = Utils.findRequiredViewAsType(source, R.id.tv_news_title, "field 'tvNewsTitle'", TextView.class);
    target.tvNewsDetail = Utils.findRequiredViewAsType(source, R.id.tv_news_detail, "field 'tvNewsDetail'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    // tv_left has no field. Only its click is routed to onClick.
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
    MsgDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind throws instead of running again.
    this.target = null;

    target.tvNewsTitle = null;
    target.tvNewsDetail = null;
    target.tvTime = null;
    target.tvType = null;

    // Detaching the listener stops a late click from calling onClick on an unbound activity.
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
  }
}
