/*
 * Connects the layout's views to ModelSelectActivity's annotated fields and routes clicks on the
 * back icon and the select button to its onClick. The constructor looks up each view in the source
 * tree, and findRequiredView fails if an id is missing. unbind reverses this, clearing the fields
 * and both listeners.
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

public class ModelSelectActivity_ViewBinding implements Unbinder {
  private ModelSelectActivity target;

  private View backView;

  private View selectModelView;

  @UiThread
  public ModelSelectActivity_ViewBinding(ModelSelectActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModelSelectActivity_ViewBinding(final ModelSelectActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable runs on the main
    // thread, across all such listeners, which limits double taps on back and select.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rvModelList = Utils.findRequiredViewAsType(source, R.id.rv_model_list, "field 'rvModelList'", RecyclerView.class);
    target.pbLoadingCreate = Utils.findRequiredViewAsType(source, R.id.pb_loading_create, "field 'pbLoadingCreate'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_select_model, "field 'btnSelectModel' and method 'onClick'");
    target.btnSelectModel = Utils.castView(view, R.id.btn_select_model, "field 'btnSelectModel'", Button.class);
    // Kept so that unbind can remove this listener later.
    selectModelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvNoModel = Utils.findRequiredViewAsType(source, R.id.no_model, "field 'tvNoModel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModelSelectActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws rather than clearing anything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.rvModelList = null;
    target.pbLoadingCreate = null;
    target.btnSelectModel = null;
    target.tvNoModel = null;

    backView.setOnClickListener(null);
    backView = null;
    selectModelView.setOnClickListener(null);
    selectModelView = null;
  }
}
