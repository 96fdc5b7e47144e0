/*
 * Connects LoginActivity's view fields to the views with matching ids and routes clicks on six of
 * them to onViewClicked through ButterKnife debouncing listeners; unbind reverses both. Each
 * clickable view is also kept in a private field, so unbind can remove its listener without
 * searching again. The one-argument constructor searches the activity's whole decor view.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.widget.EditTextWithDel;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which makes a second unbind throw.
     */
    private LoginActivity target;

    private View viewRegister;
    private View viewLogin;
    private View viewPwdShow;
    private View viewSendCode;
    private View viewForgetPsw;
    private View viewChangeLoginState;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root, so any id in the activity's layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Fails with an exception naming the field in the quoted text if the id is missing or the
        // view has a different type.
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
        target.etUser = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'etUser'", EditTextWithDel.class);
        target.etPsw = Utils.findRequiredViewAsType(source, R.id.et_psw, "field 'etPsw'", EditTextWithDel.class);
        // For views that also take clicks, the view is found once, cast into the field, and given
        // the listener, so the field and the listener refer to the same object.
        view = Utils.findRequiredView(source, R.id.tv_forget_psw, "field 'tvForgetPsw' and method 'onViewClicked'");
        target.tvForgetPsw = Utils.castView(view, R.id.tv_forget_psw, "field 'tvForgetPsw'", TextView.class);
        viewForgetPsw = view;
        // The debouncing listener ignores clicks that repeat in quick succession, which helps keep
        // one tap on tv_login from sending two login requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onViewClicked'");
        target.tvRegister = Utils.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
        viewRegister = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
        target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
        viewLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pwd_show, "field 'ivPwd' and method 'onViewClicked'");
        target.ivPwd = Utils.castView(view, R.id.iv_pwd_show, "field 'ivPwd'", ImageView.class);
        viewPwdShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llPasswordLogin = Utils.findRequiredViewAsType(source, R.id.ll_password_login, "field 'llPasswordLogin'", LinearLayout.class);
        target.llVerifyCodeLogin = Utils.findRequiredViewAsType(source, R.id.ll_verify_code_login, "field 'llVerifyCodeLogin'", LinearLayout.class);
        target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditTextWithDel.class);
        view = Utils.findRequiredView(source, R.id.tv_send_code, "field 'tvSendCode' and method 'onViewClicked'");
        target.tvSendCode = Utils.castView(view, R.id.tv_send_code, "field 'tvSendCode'", TextView.class);
        viewSendCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change_login_state, "field 'tvChangeLoginState' and method 'onViewClicked'");
        target.tvChangeLoginState = Utils.castView(view, R.id.tv_change_login_state, "field 'tvChangeLoginState'", TextView.class);
        viewChangeLoginState = view;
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
        // Kept in a local variable because the field is set to null before the views are cleared.
        LoginActivity target = this.target;
        // Calling unbind twice throws instead of failing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Sets each activity field to null, so the activity no longer refers to views from the
        // bound layout.
        target.iv = null;
        target.etUser = null;
        target.etPsw = null;
        target.tvForgetPsw = null;
        target.tvRegister = null;
        target.tvLogin = null;
        target.ivPwd = null;
        target.llPasswordLogin = null;
        target.llVerifyCodeLogin = null;
        target.etVerifyCode = null;
        target.tvSendCode = null;
        target.tvChangeLoginState = null;

        // Removing each listener stops the views from calling back into the activity once binding
        // is cleared.
        viewForgetPsw.setOnClickListener(null);
        viewForgetPsw = null;
        viewRegister.setOnClickListener(null);
        viewRegister = null;
        viewLogin.setOnClickListener(null);
        viewLogin = null;
        viewPwdShow.setOnClickListener(null);
        viewPwdShow = null;
        viewSendCode.setOnClickListener(null);
        viewSendCode = null;
        viewChangeLoginState.setOnClickListener(null);
        viewChangeLoginState = null;
    }
}
