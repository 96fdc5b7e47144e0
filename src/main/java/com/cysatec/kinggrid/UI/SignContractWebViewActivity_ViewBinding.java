/*
 * Wires the sign-contract web view screen's views into the activity's fields and routes taps on
 * the back and more icons to its onClick. The constructor looks up every view under one source
 * view, which is the decor view by default. It keeps the two clickable views so unbind can detach
 * their listeners later. unbind may run only once, and afterwards every bound field on the
 * activity is null.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class SignContractWebViewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the binding as released, which is why a second unbind
   * throws.
   */
  private SignContractWebViewActivity target;

  private View viewIvBack;

  private View viewIvMore;

  @UiThread
  public SignContractWebViewActivity_ViewBinding(SignContractWebViewActivity target) {
    // Every lookup starts from the window's decor view, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignContractWebViewActivity_ViewBinding(final SignContractWebViewActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Fetched as a plain View first because the same reference is used for the typed field and for
    // the click listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // The back and more listeners both call the same target.onClick, which has to tell them apart
    // by the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onClick'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    viewIvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignContractWebViewActivity target = this.target;
    // The target is read and nulled before any field is cleared, so a repeated call fails at once
    // instead of touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.mWebView = null;
    target.ivMore = null;
    target.pbLoading = null;
    target.rlTitle = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvMore.setOnClickListener(null);
    viewIvMore = null;
  }
}
