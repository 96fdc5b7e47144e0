/*
 * Wires LoginPCActivity's three buttons: each is looked up by id, stored in the matching activity
 * field and given a debounced listener that forwards to onClick, while unbind undoes all of it.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class LoginPCActivity_ViewBinding implements Unbinder {
  private LoginPCActivity target;

  /**
   * These views are kept here, apart from the activity fields, so that unbind can still detach
   * their listeners after those fields are nulled.
   */
  private View viewClose;

  private View viewCancelLogin;

  private View viewLogin;

  @UiThread
  public LoginPCActivity_ViewBinding(LoginPCActivity target) {
    // Searches the window's decor view, so the layout must already be set when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginPCActivity_ViewBinding(final LoginPCActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing, and castView throws if
    // the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onClick'");
    target.tvClose = Utils.castView(view, R.id.tv_close, "field 'tvClose'", TextView.class);
    viewClose = view;
    // DebouncingOnClickListener drops further taps until the main thread has handled the current
    // one, so a fast double tap cannot send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel_login, "field 'tvCancelLogin' and method 'onClick'");
    target.tvCancelLogin = Utils.castView(view, R.id.tv_cancel_login, "field 'tvCancelLogin'", TextView.class);
    viewCancelLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    viewLogin = view;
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
    LoginPCActivity target = this.target;
    // A second unbind call fails here instead of dereferencing the already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvClose = null;
    target.tvCancelLogin = null;
    target.tvLogin = null;

    // Removing the listeners lets the views drop the anonymous classes, which hold a reference to
    // the activity.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewCancelLogin.setOnClickListener(null);
    viewCancelLogin = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
