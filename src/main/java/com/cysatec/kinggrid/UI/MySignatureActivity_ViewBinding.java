/*
 * Binds MySignatureActivity's views and click handlers from its layout in the constructor and
 * undoes them in unbind. The one-argument constructor searches the window's decor view. The
 * required lookups throw if a view id is missing or has the wrong type. Both toolbar icons forward
 * taps to target.onClick through DebouncingOnClickListener, which drops rapid repeated taps.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class MySignatureActivity_ViewBinding implements Unbinder {
  private MySignatureActivity target;

  /**
   * Kept so unbind can detach the back icon's listener.
   */
  private View ivBackView;

  private View ivAddView;

  @UiThread
  public MySignatureActivity_ViewBinding(MySignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySignatureActivity_ViewBinding(final MySignatureActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener keeps a fast double tap from calling onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvEmptySignature = Utils.findRequiredViewAsType(source, R.id.tv_empty_signature, "field 'tvEmptySignature'", TextView.class);
    target.rvSignature = Utils.findRequiredViewAsType(source, R.id.rv_signature, "field 'rvSignature'", RecyclerView.class);
    target.pbLoadingSignature = Utils.findRequiredViewAsType(source, R.id.pb_loading_signature, "field 'pbLoadingSignature'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySignatureActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.ivAdd = null;
    target.tvEmptySignature = null;
    target.rvSignature = null;
    target.pbLoadingSignature = null;

    // Clearing the listeners removes their references to the target activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;
  }
}
