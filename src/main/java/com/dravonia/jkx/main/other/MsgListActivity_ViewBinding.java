/*
 * Sets MsgListActivity.rvMsg from the window's decor view or from a given root. It routes tv_left
 * clicks, debounced, to the activity's onClick, which finishes the activity. unbind undoes both
 * steps and throws if it is called again.
 */
package com.dravonia.jkx.main.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

/**
 * Binds rv_msg and tv_left to MsgListActivity. A missing id makes the constructor throw.
 */
public class MsgListActivity_ViewBinding implements Unbinder {
  private MsgListActivity target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View tvLeftView;

  public MsgListActivity_ViewBinding(MsgListActivity target) {
    // This form searches the whole window, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MsgListActivity_ViewBinding(final MsgListActivity target, View source) {
    this.target = target;

    View view;
    target.rvMsg = Utils.findRequiredViewAsType(source, R.id.rv_msg, "field 'rvMsg'", RecyclerView.class);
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
    MsgListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMsg = null;

    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
  }
}
