/*
 * Connects MsgSettingActivity's annotated fields to views found by id in a source view, which
 * defaults to the window's decor view, and routes clicks on iv_back to onClick; unbind clears
 * those fields and the click listener and may run only once.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class MsgSettingActivity_ViewBinding implements Unbinder {
  private MsgSettingActivity target;

  private View ivBackView;

  @UiThread
  public MsgSettingActivity_ViewBinding(MsgSettingActivity target) {
    // Views are looked up across the whole window, so the activity's layout has to be set before
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgSettingActivity_ViewBinding(final MsgSettingActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife puts these description strings into the exception it throws when an id is
    // missing or has the wrong view type.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a burst of
    // taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mCopyNoticeSwitch = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'mCopyNoticeSwitch'", Switch.class);
    target.mSignNoticeSwitch = Utils.findRequiredViewAsType(source, R.id.switch2, "field 'mSignNoticeSwitch'", Switch.class);
    target.mSignFinishSwitch = Utils.findRequiredViewAsType(source, R.id.switch3, "field 'mSignFinishSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgSettingActivity target = this.target;
    // A second unbind fails here, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.mCopyNoticeSwitch = null;
    target.mSignNoticeSwitch = null;
    target.mSignFinishSwitch = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
