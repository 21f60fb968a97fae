/*
 * ButterKnife binding for ContactUsActivity: looks up the web view and the back button in the
 * given view and sends back-button clicks to target.onClick(); unbind clears the field and the
 * listener.
 */
package com.dravonia.jkx.login;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class ContactUsActivity_ViewBinding implements Unbinder {
  private ContactUsActivity target;

  private View tvLeft;

  public ContactUsActivity_ViewBinding(ContactUsActivity target) {
    // Without a source view, the activity's whole decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ContactUsActivity_ViewBinding(final ContactUsActivity target, View source) {
    this.target = target;

    View view;
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebView.class);
    view = Utils.findRequiredView(source, R.id.tv_left, "method 'onClick'");
    tvLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactUsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvContent = null;

    tvLeft.setOnClickListener(null);
    tvLeft = null;
  }
}
