/*
 * Assigns AddOptionalActivity's etCode and rvStock from the window's decor view, or from a given
 * root. It also routes tv_left clicks through a debouncing listener to the activity's onClick,
 * which finishes the activity. unbind clears both fields and the listener, and can run only once.
 */
package com.dravonia.jkx.main.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class AddOptionalActivity_ViewBinding implements Unbinder {
  private AddOptionalActivity target;

  private View tvLeftView;

  public AddOptionalActivity_ViewBinding(AddOptionalActivity target) {
    // This form searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AddOptionalActivity_ViewBinding(final AddOptionalActivity target, View source) {
    this.target = target;

    View view;
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    target.rvStock = Utils.findRequiredViewAsType(source, R.id.rv_stock, "field 'rvStock'", RecyclerView.class);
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
    AddOptionalActivity target = this.target;
    // Clearing target first means that a second call throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCode = null;
    target.rvStock = null;

    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
  }
}
