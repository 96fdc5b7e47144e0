/*
 * Binds the splash screen's quick-start and start buttons into the activity's fields and routes
 * taps on both to its onClick. It keeps the two views so unbind can remove their listeners. unbind
 * may run only once; it clears the fields first and then detaches both listeners.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class SplashUIActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second call is detected and rejected.
   */
  private SplashUIActivity target;

  private View viewBtnQuickStart;

  private View viewBtnStart;

  @UiThread
  public SplashUIActivity_ViewBinding(SplashUIActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashUIActivity_ViewBinding(final SplashUIActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_quick_start, "field 'btnQuickStart' and method 'onClick'");
    target.btnQuickStart = Utils.castView(view, R.id.btn_quick_start, "field 'btnQuickStart'", Button.class);
    viewBtnQuickStart = view;
    // Both listeners forward to the single onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onClick'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
    viewBtnStart = view;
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
    SplashUIActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuickStart = null;
    target.btnStart = null;

    viewBtnQuickStart.setOnClickListener(null);
    viewBtnQuickStart = null;
    viewBtnStart.setOnClickListener(null);
    viewBtnStart = null;
  }
}
