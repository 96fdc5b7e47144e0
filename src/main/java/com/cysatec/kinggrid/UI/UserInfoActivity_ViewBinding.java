/*
 * Connects UserInfoActivity's annotated fields to views found by id under a root view, and sends
 * clicks on the back, QR code, avatar and certification views to the activity's onClick. All
 * bindings are made in the constructor. unbind clears every field and listener, and it can run
 * only once per instance.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.widget.CircleImageView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  /**
   * Each clickable view is kept here so that unbind can still remove its listener after the
   * activity's own fields have been nulled.
   */
  private View viewIvBack;

  private View viewIvQrcode;

  private View viewIvUserInfoHead;

  private View viewRlCertification;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;


    // The Required lookups throw, naming the field in the given text, when the id is absent or the
    // view has another type, so a mismatched layout fails here rather than later.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // The debouncing listener ignores a repeat click that follows the first too quickly, so a
    // double tap does not, for example, open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'ivQrcode' and method 'onClick'");
    target.ivQrcode = Utils.castView(view, R.id.iv_qrcode, "field 'ivQrcode'", ImageView.class);
    viewIvQrcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user_info_head, "field 'ivUserInfoHead' and method 'onClick'");
    target.ivUserInfoHead = Utils.castView(view, R.id.iv_user_info_head, "field 'ivUserInfoHead'", CircleImageView.class);
    viewIvUserInfoHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivUserInfoAuth = Utils.findRequiredViewAsType(source, R.id.iv_user_info_authentication, "field 'ivUserInfoAuth'", ImageView.class);
    target.tvUserInfoName = Utils.findRequiredViewAsType(source, R.id.tv_user_info_name, "field 'tvUserInfoName'", TextView.class);
    target.tvUserAccount = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tvUserAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_certification, "field 'rlCertification' and method 'onClick'");
    target.rlCertification = Utils.castView(view, R.id.rl_certification, "field 'rlCertification'", RelativeLayout.class);
    viewRlCertification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvCertification = Utils.findRequiredViewAsType(source, R.id.tv_certification, "field 'tvCertification'", TextView.class);
    target.tvAuthType = Utils.findRequiredViewAsType(source, R.id.tv_auth_type, "field 'tvAuthType'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    target.tvTitle = null;
    target.ivBack = null;
    target.ivQrcode = null;
    target.ivUserInfoHead = null;
    target.ivUserInfoAuth = null;
    target.tvUserInfoName = null;
    target.tvUserAccount = null;
    target.rlCertification = null;
    target.tvCertification = null;
    target.tvAuthType = null;
    target.pbLoading = null;

    // Listeners are removed through the kept views because the activity fields that held those
    // views are already null.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvQrcode.setOnClickListener(null);
    viewIvQrcode = null;
    viewIvUserInfoHead.setOnClickListener(null);
    viewIvUserInfoHead = null;
    viewRlCertification.setOnClickListener(null);
    viewRlCertification = null;
  }
}
