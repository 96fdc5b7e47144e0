/*
 * The constructor looks up the four views in the activity's window and attaches a debounced click
 * listener to the back image. unbind clears the fields and that listener, and may be called only
 * once.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

/**
 * Binds the certification info fields by id and routes the back click to
 * CertificationInfoActivity.onClick.
 */
public class CertificationInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected and rejected with
   * IllegalStateException.
   */
  private CertificationInfoActivity target;

  /**
   * Kept so unbind can remove the listener after the activity's ivBack field has been nulled.
   */
  private View ivBackView;

  @UiThread
  public CertificationInfoActivity_ViewBinding(CertificationInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CertificationInfoActivity_ViewBinding(final CertificationInfoActivity target, View source) {
    this.target = target;

    View view;
    // A missing id throws here at construction, with the field and method named in the message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCertificationName = Utils.findRequiredViewAsType(source, R.id.tv_certification_name, "field 'tvCertificationName'", TextView.class);
    target.tvCertificationNumber = Utils.findRequiredViewAsType(source, R.id.tv_certification_number, "field 'tvCertificationNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CertificationInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvCertificationName = null;
    target.tvCertificationNumber = null;

    // The listener holds the activity, so clearing it releases the activity from the view.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
