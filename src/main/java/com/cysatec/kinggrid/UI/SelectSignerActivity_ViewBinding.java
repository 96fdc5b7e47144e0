/*
 * Finds the signer-selection screen's views by id under a root view and stores them in the
 * activity's fields. It sends clicks on the back icon, the add icon and the confirm button to the
 * activity's onClick, which switches on the view id. unbind nulls the fields and removes the three
 * listeners, and it may run only once.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.widget.EditTextWithDel;

public class SelectSignerActivity_ViewBinding implements Unbinder {
  private SelectSignerActivity target;

  /**
   * Each clickable view is also kept here so unbind can remove its listener after the activity's
   * field is nulled.
   */
  private View ivBackView;

  private View ivAddView;

  private View btnConfirmView;

  @UiThread
  public SelectSignerActivity_ViewBinding(SelectSignerActivity target) {
    // Searches from the window's decor view, so setContentView must already have run or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectSignerActivity_ViewBinding(final SelectSignerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up the view and casts it in one step; it fails with the field
    // name in the message if the id is missing or the type differs.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // All three listeners call the same onClick, so the activity's switch on the view id decides
    // what each click does. Debouncing drops clicks that arrive before the previous one has been
    // handled.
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
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvEmptyData = Utils.findRequiredViewAsType(source, R.id.tv_empty_data, "field 'tvEmptyData'", TextView.class);
    target.rvContactList = Utils.findRequiredViewAsType(source, R.id.rv_contact_list, "field 'rvContactList'", RecyclerView.class);
    target.pbLoadingUser = Utils.findRequiredViewAsType(source, R.id.pb_loading_users, "field 'pbLoadingUser'", ProgressBar.class);
    target.etContactSearch = Utils.findRequiredViewAsType(source, R.id.et_contact_search, "field 'etContactSearch'", EditTextWithDel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectSignerActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of using cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.ivAdd = null;
    target.btnConfirm = null;
    target.tvEmptyData = null;
    target.rvContactList = null;
    target.pbLoadingUser = null;
    target.etContactSearch = null;

    // Removing the listeners stops the views' debounced click handlers from calling onClick on the
    // activity after unbind.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
