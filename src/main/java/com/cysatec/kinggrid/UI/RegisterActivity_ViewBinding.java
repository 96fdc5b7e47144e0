/*
 * Connects RegisterActivity's fields and click handling to its layout. The constructor finds each
 * view by id under the source view, casts it and assigns it to the matching activity field. It
 * also gives the seven clickable views a DebouncingOnClickListener that forwards to onViewClicked.
 * Those views are kept here so unbind can detach their listeners; unbind also nulls the activity's
 * fields and may run only once.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind call is detected.
   */
  private RegisterActivity target;

  /**
   * These views are kept only so unbind can remove their listeners; the matching fields on the
   * target are cleared separately.
   */
  private View ivBackView;

  private View tvSentCodeView;

  private View tvUserPactView;

  private View tvUserPactTwoView;

  private View tvUserPactThreeView;

  private View tvRegisterView;

  private View ivPwdShowView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView raises an error built from the description text when the id is absent,
    // instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a quick double tap does not run
    // onViewClicked twice, for example sending two code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handling are found and cast in a single call.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etTelNum = Utils.findRequiredViewAsType(source, R.id.et_tel_num, "field 'etTelNum'", EditText.class);
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_sent_code, "field 'tvSentCode' and method 'onViewClicked'");
    target.tvSentCode = Utils.castView(view, R.id.tv_sent_code, "field 'tvSentCode'", TextView.class);
    tvSentCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etPsw = Utils.findRequiredViewAsType(source, R.id.et_psw, "field 'etPsw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tcv_register, "field 'tvUserPact' and method 'onViewClicked'");
    target.tvUserPact = Utils.castView(view, R.id.tcv_register, "field 'tvUserPact'", TextView.class);
    tvUserPactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tcv_register_two, "field 'tvUserPactTwo' and method 'onViewClicked'");
    target.tvUserPactTwo = Utils.castView(view, R.id.tcv_register_two, "field 'tvUserPactTwo'", TextView.class);
    tvUserPactTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tcv_register_three, "field 'tvUserPactThree' and method 'onViewClicked'");
    target.tvUserPactThree = Utils.castView(view, R.id.tcv_register_three, "field 'tvUserPactThree'", TextView.class);
    tvUserPactThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.cbUserPact = Utils.findRequiredViewAsType(source, R.id.cb_user_pact, "field 'cbUserPact'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onViewClicked'");
    target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pwd_show, "field 'ivPwdShow' and method 'onViewClicked'");
    target.ivPwdShow = Utils.castView(view, R.id.iv_pwd_show, "field 'ivPwdShow'", ImageView.class);
    ivPwdShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so the views are no longer reachable through it after
    // unbinding.
    target.ivBack = null;
    target.tvTitle = null;
    target.etName = null;
    target.etTelNum = null;
    target.editCode = null;
    target.tvSentCode = null;
    target.etPsw = null;
    target.tvUserPact = null;
    target.tvUserPactTwo = null;
    target.tvUserPactThree = null;
    target.cbUserPact = null;
    target.tvRegister = null;
    target.ivPwdShow = null;

    // Removing each listener breaks the link from the view back to the target activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSentCodeView.setOnClickListener(null);
    tvSentCodeView = null;
    tvUserPactView.setOnClickListener(null);
    tvUserPactView = null;
    tvUserPactTwoView.setOnClickListener(null);
    tvUserPactTwoView = null;
    tvUserPactThreeView.setOnClickListener(null);
    tvUserPactThreeView = null;
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    ivPwdShowView.setOnClickListener(null);
    ivPwdShowView = null;
  }
}
