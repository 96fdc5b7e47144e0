/*
 * Binds every view field of MaxCardActivity by id and hooks the back and share buttons to its
 * onClick through debounced listeners; unbind nulls the fields and detaches those listeners.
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
import com.cysatec.kinggrid.widget.CircleImageView;

public class MaxCardActivity_ViewBinding implements Unbinder {
  private MaxCardActivity target;

  /**
   * Only the two clickable views are kept here, because unbind needs them to remove their
   * listeners after the activity fields are cleared.
   */
  private View viewBack;

  private View viewShare;

  @UiThread
  public MaxCardActivity_ViewBinding(MaxCardActivity target) {
    // Searches the window's decor view, so binding needs the content layout to be already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MaxCardActivity_ViewBinding(final MaxCardActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The description string ends up in the exception thrown when the id is missing or, from
    // castView, when the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewBack = view;
    // Taps are debounced, so a quick double tap on share opens one chooser, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'onClick'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivUserHead'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserAccount = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tvUserAccount'", TextView.class);
    target.ivMaxCard = Utils.findRequiredViewAsType(source, R.id.iv_max_card, "field 'ivMaxCard'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaxCardActivity target = this.target;
    // Calling unbind twice fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.ivShare = null;
    target.ivUserHead = null;
    target.tvUserName = null;
    target.tvUserAccount = null;
    target.ivMaxCard = null;

    // Detaching the listeners lets the views drop the anonymous classes that hold a reference to
    // the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
