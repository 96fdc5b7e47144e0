/*
 * Binds ContractDetailActivity's views for ButterKnife. The constructor looks up each required
 * view in the source view, stores it in the activity's field, and gives the five clickable views a
 * debouncing listener that calls onClickView. It also keeps its own references to those five
 * views. unbind nulls the activity's fields and detaches the listeners through these references,
 * and it can run only once.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class ContractDetailActivity_ViewBinding implements Unbinder {
  private ContractDetailActivity target;

  /**
   * Kept here so unbind can detach listeners after the activity's own fields have been cleared.
   */
  private View ivBackView;

  private View btnContractCancelView;

  private View btnContractShareView;

  private View btnContractSignView;

  private View ivMessageView;

  @UiThread
  public ContractDetailActivity_ViewBinding(ContractDetailActivity target) {
    // Uses the window's decor view as the source, so the content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContractDetailActivity_ViewBinding(final ContractDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, so every field here must exist
    // in activity_contract_detail.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener ignores repeat clicks until the main thread re-enables it, so a
    // quick double tap reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.tvContractTheme = Utils.findRequiredViewAsType(source, R.id.tv_contract_theme, "field 'tvContractTheme'", TextView.class);
    target.tvContractTime = Utils.findRequiredViewAsType(source, R.id.tv_contract_time, "field 'tvContractTime'", TextView.class);
    // The cancel button is bound as both a field and a click source; the handler's calls to
    // setClickable(false) on it stop this listener from firing.
    view = Utils.findRequiredView(source, R.id.btn_contract_cancel, "field 'btnContractCancel' and method 'onClickView'");
    target.btnContractCancel = Utils.castView(view, R.id.btn_contract_cancel, "field 'btnContractCancel'", Button.class);
    btnContractCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contract_share, "field 'btnContractShare' and method 'onClickView'");
    target.btnContractShare = Utils.castView(view, R.id.btn_contract_share, "field 'btnContractShare'", Button.class);
    btnContractShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contract_sign, "field 'btnContractSign' and method 'onClickView'");
    target.btnContractSign = Utils.castView(view, R.id.btn_contract_sign, "field 'btnContractSign'", Button.class);
    btnContractSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.rvSignatoryList = Utils.findRequiredViewAsType(source, R.id.rv_signatory_list, "field 'rvSignatoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_message, "field 'ivMessage' and method 'onClickView'");
    target.ivMessage = Utils.castView(view, R.id.iv_message, "field 'ivMessage'", ImageView.class);
    ivMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // The two loading views have no listeners; onClickView reads their visibility as busy flags.
    target.pbLoadingDetail = Utils.findRequiredViewAsType(source, R.id.pb_loading_detail, "field 'pbLoadingDetail'", ProgressBar.class);
    target.llLoadingFile = Utils.findRequiredViewAsType(source, R.id.ll_loading_file, "field 'llLoadingFile'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.tvContractTheme = null;
    target.tvContractTime = null;
    target.btnContractCancel = null;
    target.btnContractShare = null;
    target.btnContractSign = null;
    target.rvSignatoryList = null;
    target.ivMessage = null;
    target.pbLoadingDetail = null;
    target.llLoadingFile = null;

    // Listeners are detached through the stored views, because the activity's fields are already
    // null at this point.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnContractCancelView.setOnClickListener(null);
    btnContractCancelView = null;
    btnContractShareView.setOnClickListener(null);
    btnContractShareView = null;
    btnContractSignView.setOnClickListener(null);
    btnContractSignView = null;
    ivMessageView.setOnClickListener(null);
    ivMessageView = null;
  }
}
