/*
 * Sets AlertListActivity.rvAlert from the window's decor view or from a given root. It forwards
 * tv_left clicks, debounced, to the activity's onClick, which finishes the activity. unbind clears
 * the field and the listener, and throws if it is called a second time.
 */
package com.dravonia.jkx.main.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

/**
 * Binds rv_alert and tv_left to AlertListActivity. A missing id makes the constructor throw.
 */
public class AlertListActivity_ViewBinding implements Unbinder {
  private AlertListActivity target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View tvLeftView;

  public AlertListActivity_ViewBinding(AlertListActivity target) {
    // This form searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public AlertListActivity_ViewBinding(final AlertListActivity target, View source) {
    this.target = target;

    View view;
    target.rvAlert = Utils.findRequiredViewAsType(source, R.id.rv_alert, "field 'rvAlert'", RecyclerView.class);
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
    AlertListActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAlert = null;

    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
  }
}
