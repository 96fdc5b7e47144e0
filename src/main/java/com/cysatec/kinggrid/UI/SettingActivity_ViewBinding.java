/*
 * Connects SettingActivity's views to its fields and wires up the three clickable views. The
 * two-argument constructor looks up each view by id under source and stores it in the activity's
 * field. For clickable views it also keeps the view here, so that unbind can remove the listener
 * later. The one-argument form uses the window's decor view as source, so the content view must
 * already be set. Clicks go through a debouncing listener to the activity's single onClick, which
 * tells the views apart by id.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

/**
 * Binds the settings rows by id and routes the back and row clicks to SettingActivity.onClick.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target means the binding has already been undone.
   */
  private SettingActivity target;

  private View ivBackView;

  private View rlModifyPasswordView;

  private View rlMsgSettingView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout, and this description appears in
    // the error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The anonymous listener holds a reference to target until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_modify_password, "field 'rlModifyPassword' and method 'onClick'");
    target.rlModifyPassword = Utils.castView(view, R.id.rl_modify_password, "field 'rlModifyPassword'", RelativeLayout.class);
    rlModifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_msg_setting, "field 'rlMsgSetting' and method 'onClick'");
    target.rlMsgSetting = Utils.castView(view, R.id.rl_msg_setting, "field 'rlMsgSetting'", RelativeLayout.class);
    rlMsgSettingView = view;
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
    SettingActivity target = this.target;
    // A second unbind fails here instead of clearing the fields of an activity that is already
    // unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.rlModifyPassword = null;
    target.rlMsgSetting = null;

    // Removing the listeners drops their reference to the activity, which they hold through the
    // final target parameter.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlModifyPasswordView.setOnClickListener(null);
    rlModifyPasswordView = null;
    rlMsgSettingView.setOnClickListener(null);
    rlMsgSettingView = null;
  }
}
