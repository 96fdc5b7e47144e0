/*
 * Wires RevisionActivity's annotated fields and its onClick handler to the views of its layout.
 * The constructor looks up each required id under a root view and casts it into the matching
 * activity field. For the nine clickable ids it also keeps the view and installs a debouncing
 * listener that forwards to target.onClick, while the title and canvas are bound without
 * listeners. unbind undoes this once: it clears the activity's fields, removes the listeners and
 * drops the kept views.
 */
package com.cysatec.kinggrid.sign;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kinggrid.kinggridsign.KingGridView;
import com.cysatec.kinggrid.R;

public class RevisionActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private RevisionActivity target;

  /**
   * These views are kept only so that unbind can remove the click listeners from the same views.
   */
  private View ivBackView;
  private View ivCheckView;
  private View ivClearView;
  private View penColorRedView;
  private View penColorBlueView;
  private View penColorBlackView;
  private View penWidth6View;
  private View penWidth8View;
  private View penWidth10View;

  @UiThread
  public RevisionActivity_ViewBinding(RevisionActivity target) {
    // Searches under the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RevisionActivity_ViewBinding(final RevisionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout, naming
    // both the field and the method that need the view.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until its re-enable post runs
    // on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_check, "field 'ivCheck' and method 'onClick'");
    target.ivCheck = Utils.castView(view, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    ivCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // No click method is bound to these two views, so each is found and cast in one call and no
    // view reference is kept.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.kingGridView = Utils.findRequiredViewAsType(source, R.id.writing_canvas, "field 'kingGridView'", KingGridView.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The colour and width buttons follow the same pattern, and all of them route to the one
    // onClick, which switches on the view id.
    view = Utils.findRequiredView(source, R.id.pen_color_red, "field 'mPenColorRed' and method 'onClick'");
    target.mPenColorRed = Utils.castView(view, R.id.pen_color_red, "field 'mPenColorRed'", ImageView.class);
    penColorRedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pen_color_blue, "field 'mPenColorBlue' and method 'onClick'");
    target.mPenColorBlue = Utils.castView(view, R.id.pen_color_blue, "field 'mPenColorBlue'", ImageView.class);
    penColorBlueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pen_color_black, "field 'mPenColorBlack' and method 'onClick'");
    target.mPenColorBlack = Utils.castView(view, R.id.pen_color_black, "field 'mPenColorBlack'", ImageView.class);
    penColorBlackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pen_width_6, "field 'mPenWidth6' and method 'onClick'");
    target.mPenWidth6 = Utils.castView(view, R.id.pen_width_6, "field 'mPenWidth6'", ImageView.class);
    penWidth6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pen_width_8, "field 'mPenWidth8' and method 'onClick'");
    target.mPenWidth8 = Utils.castView(view, R.id.pen_width_8, "field 'mPenWidth8'", ImageView.class);
    penWidth8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pen_width_10, "field 'mPenWidth10' and method 'onClick'");
    target.mPenWidth10 = Utils.castView(view, R.id.pen_width_10, "field 'mPenWidth10'", ImageView.class);
    penWidth10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RevisionActivity target = this.target;
    // Bindings are one-shot: target is cleared before anything else, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views from the activity; any use of them after unbind throws
    // a NullPointerException.
    target.ivBack = null;
    target.ivCheck = null;
    target.tvTitle = null;
    target.kingGridView = null;
    target.ivClear = null;
    target.mPenColorRed = null;
    target.mPenColorBlue = null;
    target.mPenColorBlack = null;
    target.mPenWidth6 = null;
    target.mPenWidth8 = null;
    target.mPenWidth10 = null;

    // The listeners are removed so that these views no longer reach back to the activity through
    // target.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivCheckView.setOnClickListener(null);
    ivCheckView = null;
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    penColorRedView.setOnClickListener(null);
    penColorRedView = null;
    penColorBlueView.setOnClickListener(null);
    penColorBlueView = null;
    penColorBlackView.setOnClickListener(null);
    penColorBlackView = null;
    penWidth6View.setOnClickListener(null);
    penWidth6View = null;
    penWidth8View.setOnClickListener(null);
    penWidth8View = null;
    penWidth10View.setOnClickListener(null);
    penWidth10View = null;
  }
}
