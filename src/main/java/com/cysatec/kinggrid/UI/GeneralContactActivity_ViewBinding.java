/*
 * Looks up GeneralContactActivity's views by id under a root view, casts each to its field type
 * and assigns it to the activity, and sends clicks on the back and add icons to the activity's
 * onClick. unbind reverses this by clearing every field and both click listeners, and it may run
 * only once.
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
import com.cysatec.kinggrid.widget.EditTextWithDel;

public class GeneralContactActivity_ViewBinding implements Unbinder {
  private GeneralContactActivity target;

  private View ivBackView;

  private View ivAddView;

  @UiThread
  public GeneralContactActivity_ViewBinding(GeneralContactActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set or
    // the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GeneralContactActivity_ViewBinding(final GeneralContactActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores a click that follows too closely on another, then forwards
    // it to the activity's onClick.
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
    // Each view is required: a missing id or a view of the wrong class throws, naming the field in
    // the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_contact_search, "field 'etSearch'", EditTextWithDel.class);
    target.rvContactList = Utils.findRequiredViewAsType(source, R.id.rv_contact_list, "field 'rvContactList'", RecyclerView.class);
    target.tvEmptyData = Utils.findRequiredViewAsType(source, R.id.tv_empty_data, "field 'tvEmptyData'", TextView.class);
    target.pbLoadingUser = Utils.findRequiredViewAsType(source, R.id.pb_loading_users, "field 'pbLoadingUser'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GeneralContactActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivAdd = null;
    target.tvTitle = null;
    target.etSearch = null;
    target.rvContactList = null;
    target.tvEmptyData = null;
    target.pbLoadingUser = null;

    // Clearing the listeners drops the views' references to the activity through the click
    // callbacks.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;
  }
}
