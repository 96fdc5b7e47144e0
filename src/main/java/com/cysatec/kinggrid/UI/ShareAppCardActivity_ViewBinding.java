/*
 * Looks up ShareAppCardActivity's four views under the given source view and stores them in its
 * fields. Only the back and share views get click listeners. They forward debounced clicks to the
 * activity's onClick and are kept here so unbind can remove them. The one-argument constructor
 * binds against the window's decor view, so it must run after the content view is set. unbind may
 * run only once and clears both the fields and the listeners.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

/**
 * Binds the app card's views by id and routes the back and share clicks to
 * ShareAppCardActivity.onClick.
 */
public class ShareAppCardActivity_ViewBinding implements Unbinder {
  private ShareAppCardActivity target;

  private View ivBackView;

  private View ivShareView;

  @UiThread
  public ShareAppCardActivity_ViewBinding(ShareAppCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareAppCardActivity_ViewBinding(final ShareAppCardActivity target, View source) {
    this.target = target;

    View view;
    // A view without a click handler is found and cast in one step, and no reference to it is kept
    // here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'onClick'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageView.class);
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivAppCard = Utils.findRequiredViewAsType(source, R.id.iv_app_card, "field 'ivAppCard'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareAppCardActivity target = this.target;
    // Throws on a second call, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.ivShare = null;
    target.ivAppCard = null;

    // Removing the listeners ends their hold on the activity captured as final target.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
  }
}
