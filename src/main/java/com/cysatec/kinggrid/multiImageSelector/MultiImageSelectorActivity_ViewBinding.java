/*
 * Binds five of the image picker's views into the activity's fields and unbind undoes it. Every
 * lookup is required and searches the given root, so the layout must already be inflated when the
 * constructor runs, and a missing id fails right away. The two clickable views are also held in
 * this object's own fields. That way unbind can still detach their listeners after it has cleared
 * the activity's fields. Construct once per activity, and unbind exactly once.
 */
package com.cysatec.kinggrid.multiImageSelector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

/**
 * Binds the image picker's views by id and routes the back and done clicks to
 * MultiImageSelectorActivity.onClick.
 */
public class MultiImageSelectorActivity_ViewBinding implements Unbinder {
  private MultiImageSelectorActivity target;

  /**
   * Held apart from target.ivBack so its listener can still be removed in unbind after the
   * activity's field is nulled.
   */
  private View ivBackView;

  private View tvSelectCommitView;

  @UiThread
  public MultiImageSelectorActivity_ViewBinding(MultiImageSelectorActivity target) {
    // Searches the window's decor view, so setContentView must already have run on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiImageSelectorActivity_ViewBinding(final MultiImageSelectorActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's debouncing listener turns rapid repeated taps into a single onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_commit, "field 'tvSelectCommit' and method 'onClick'");
    target.tvSelectCommit = Utils.castView(view, R.id.tv_select_commit, "field 'tvSelectCommit'", TextView.class);
    tvSelectCommitView = view;
    // The back and done views share the activity's onClick, which has to tell them apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.gvImages = Utils.findRequiredViewAsType(source, R.id.gv_images, "field 'gvImages'", GridView.class);
    target.tvNoImages = Utils.findRequiredViewAsType(source, R.id.tv_no_images, "field 'tvNoImages'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiImageSelectorActivity target = this.target;
    // Nulling target below makes a second unbind throw here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvSelectCommit = null;
    target.gvImages = null;
    target.tvNoImages = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSelectCommitView.setOnClickListener(null);
    tvSelectCommitView = null;
  }
}
