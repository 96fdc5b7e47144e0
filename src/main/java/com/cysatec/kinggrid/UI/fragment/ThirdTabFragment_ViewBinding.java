/*
 * Wires a ThirdTabFragment to its inflated layout: the constructor finds twelve views in the
 * source view and stores each in a field of the fragment. Six rows and the exit button also get
 * click listeners, and every click is forwarded to the fragment's single onClick, which has to
 * tell them apart by the clicked view. The binding keeps its own reference to each of those seven
 * views so that unbind can detach the listeners after it has already nulled the fragment's fields.
 * unbind may run only once per binding.
 */
package com.cysatec.kinggrid.UI.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.widget.CircleImageView;

public class ThirdTabFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first thing in unbind, so null here means the bindings are
   * already gone and a second unbind throws.
   */
  private ThirdTabFragment target;

  /**
   * Held apart from the fragment's own field because unbind nulls that field before it removes
   * this view's listener.
   */
  private View userInfoView;

  private View mySignView;

  private View generalContactView;

  private View userFeedbackView;

  private View aboutSignatureView;

  private View settingView;

  private View exitView;

  /**
   * Each required lookup fails with an error naming the quoted field when the id is absent from
   * source or the view has another type; the quoted strings feed only that message.
   */
  @UiThread
  public ThirdTabFragment_ViewBinding(final ThirdTabFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, so every block below must assign the field, the saved
    // reference and the listener from it before the next lookup overwrites it.
    View view;
    target.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivUserHead'", CircleImageView.class);
    target.ivUserAuthentication = Utils.findRequiredViewAsType(source, R.id.iv_user_authentication, "field 'ivUserAuthentication'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'tvUserPhone'", TextView.class);
    target.tvAuthentication = Utils.findRequiredViewAsType(source, R.id.tv_authentication, "field 'tvAuthentication'", TextView.class);
    // Fetched first as a plain View and then cast, so the same object serves as the fragment's
    // field and as the holder of the listener.
    view = Utils.findRequiredView(source, R.id.rl_user_info, "field 'rlUserInfo' and method 'onClick'");
    target.rlUserInfo = Utils.castView(view, R.id.rl_user_info, "field 'rlUserInfo'", RelativeLayout.class);
    userInfoView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view itself is passed on; onClick gets the same call from all seven views
        // and can only separate them through this argument.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_my_sign, "field 'rlMySign' and method 'onClick'");
    target.rlMySign = Utils.castView(view, R.id.rl_my_sign, "field 'rlMySign'", RelativeLayout.class);
    mySignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_general_contact, "field 'rlGeneralContact' and method 'onClick'");
    target.rlGeneralContact = Utils.castView(view, R.id.rl_general_contact, "field 'rlGeneralContact'", RelativeLayout.class);
    generalContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_feedback, "field 'rlUserFeedback' and method 'onClick'");
    target.rlUserFeedback = Utils.castView(view, R.id.rl_user_feedback, "field 'rlUserFeedback'", RelativeLayout.class);
    userFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about_signature, "field 'rlAboutSignature' and method 'onClick'");
    target.rlAboutSignature = Utils.castView(view, R.id.rl_about_signature, "field 'rlAboutSignature'", RelativeLayout.class);
    aboutSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting, "field 'rlSetting' and method 'onClick'");
    target.rlSetting = Utils.castView(view, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Unlike the six rows this view is cast to Button, so the layout entry for this id must be a
    // Button or binding fails.
    view = Utils.findRequiredView(source, R.id.btn_exit, "field 'btnExit' and method 'onClick'");
    target.btnExit = Utils.castView(view, R.id.btn_exit, "field 'btnExit'", Button.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version too.
   */
  @Override
  @CallSuper
  public void unbind() {
    ThirdTabFragment target = this.target;
    // The target is read and cleared before any other work, so a repeated call stops here instead
    // of running into the already nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the fragment outlive its destroyed views without holding
    // them.
    target.ivUserHead = null;
    target.ivUserAuthentication = null;
    target.tvUserName = null;
    target.tvUserPhone = null;
    target.tvAuthentication = null;
    target.rlUserInfo = null;
    target.rlMySign = null;
    target.rlGeneralContact = null;
    target.rlUserFeedback = null;
    target.rlAboutSignature = null;
    target.rlSetting = null;
    target.btnExit = null;

    // Each anonymous listener captures the fragment, so the listener must be removed or the view
    // would keep the fragment reachable.
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    mySignView.setOnClickListener(null);
    mySignView = null;
    generalContactView.setOnClickListener(null);
    generalContactView = null;
    userFeedbackView.setOnClickListener(null);
    userFeedbackView = null;
    aboutSignatureView.setOnClickListener(null);
    aboutSignatureView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
