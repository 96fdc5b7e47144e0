/*
 * Binds the feedback screen's title, two text fields, back icon and commit button into the
 * activity's fields, and sends back and commit taps to its onClick. The two clickable views are
 * kept so unbind can detach their listeners. unbind may run only once and leaves every bound field
 * on the activity null.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class UserFeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbound; because of this, a second unbind throws.
   */
  private UserFeedbackActivity target;

  private View viewIvBack;

  private View viewBtnCommit;

  @UiThread
  public UserFeedbackActivity_ViewBinding(UserFeedbackActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFeedbackActivity_ViewBinding(final UserFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Fetched as a plain View because it serves both as the typed field and as the host of the
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etSuggestion = Utils.findRequiredViewAsType(source, R.id.et_suggestion, "field 'etSuggestion'", EditText.class);
    target.etContactInfo = Utils.findRequiredViewAsType(source, R.id.et_contact_info, "field 'etContactInfo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = Utils.castView(view, R.id.btn_commit, "field 'btnCommit'", Button.class);
    viewBtnCommit = view;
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
    UserFeedbackActivity target = this.target;
    // Checked and nulled before anything else, so repeated unbinding fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.etSuggestion = null;
    target.etContactInfo = null;
    target.btnCommit = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewBtnCommit.setOnClickListener(null);
    viewBtnCommit = null;
  }
}
