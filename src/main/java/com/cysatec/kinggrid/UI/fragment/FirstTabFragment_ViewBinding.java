/*
 * Butter Knife binding for FirstTabFragment: it looks up each required view in the inflated
 * layout, assigns it to the fragment's field, and attaches debounced click listeners. The
 * wait-me-sign and complete views call onViewClicked, and the contract-launch and scanner views
 * call onClickView. unbind reverses this by nulling every field and removing each listener, and it
 * throws if it is called a second time.
 */
package com.cysatec.kinggrid.UI.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

/**
 * Constructed with the fragment and its root view; the fragment fields are usable only between
 * construction and unbind.
 */
public class FirstTabFragment_ViewBinding implements Unbinder {
  private FirstTabFragment target;

  /**
   * The clickable views are kept here so unbind can detach their listeners after the fragment's
   * fields are nulled.
   */
  private View viewWaitMeSign;

  private View viewContractLaunch;

  private View viewComplete;

  private View viewScanner;

  @UiThread
  public FirstTabFragment_ViewBinding(final FirstTabFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the layout lacks the id, so a missing
    // view fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.ll_wait_me_sign, "field 'llWaitMeSign' and method 'onViewClicked'");
    target.llWaitMeSign = Utils.castView(view, R.id.ll_wait_me_sign, "field 'llWaitMeSign'", RelativeLayout.class);
    viewWaitMeSign = view;
    // DebouncingOnClickListener drops clicks that arrive while a previous click is still being
    // dispatched, which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both this view and iv_scanner route to onClickView, which branches on the view id.
    view = Utils.findRequiredView(source, R.id.ll_contract_launch, "field 'llContractLaunch' and method 'onClickView'");
    target.llContractLaunch = Utils.castView(view, R.id.ll_contract_launch, "field 'llContractLaunch'", LinearLayout.class);
    viewContractLaunch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_complete, "field 'llComplete' and method 'onViewClicked'");
    target.llComplete = Utils.castView(view, R.id.ll_complete, "field 'llComplete'", LinearLayout.class);
    viewComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The list, refresh layout, progress bar and badge only need type-checked lookup, since no
    // click handler is bound to them.
    target.rvRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_scanner, "field 'ivScanner' and method 'onClickView'");
    target.ivScanner = Utils.castView(view, R.id.iv_scanner, "field 'ivScanner'", ImageView.class);
    viewScanner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.pbLoadingPic = Utils.findRequiredViewAsType(source, R.id.pb_loading_pic, "field 'pbLoadingPic'", ProgressBar.class);
    target.tvWaitMeNumber = Utils.findRequiredViewAsType(source, R.id.tv_wait_me_num, "field 'tvWaitMeNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirstTabFragment target = this.target;
    // A null target means unbind already ran; a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llWaitMeSign = null;
    target.llContractLaunch = null;
    target.llComplete = null;
    target.rvRecycleView = null;
    target.ivScanner = null;
    target.swipeRefresh = null;
    target.pbLoadingPic = null;
    target.tvWaitMeNumber = null;

    // Detaching the listeners drops the anonymous classes that refer to the fragment, so the views
    // no longer reach it.
    viewWaitMeSign.setOnClickListener(null);
    viewWaitMeSign = null;
    viewContractLaunch.setOnClickListener(null);
    viewContractLaunch = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;
    viewScanner.setOnClickListener(null);
    viewScanner = null;
  }
}
