/*
 * Built once for CertificationActivity. The constructor looks up every bound id in the window,
 * stores each view in the activity's field, and hooks the three clickable ones to its onClick;
 * unbind reverses both. The popup rows are not bound here because they come from a separately
 * inflated layout, and the activity sets its own listener on them.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

/**
 * Binds the certification form, face check web view and button by id, and routes the back, ID
 * card photo and button clicks to CertificationActivity.onClick.
 */
public class CertificationActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a second unbind sees null and throws.
   */
  private CertificationActivity target;

  /**
   * Views with listeners are kept apart from the activity's fields, because unbind nulls those
   * fields first and still needs these views to remove the listeners.
   */
  private View ivBackView;

  private View ivIdCardView;

  private View btnCertificationView;

  @UiThread
  public CertificationActivity_ViewBinding(CertificationActivity target) {
    // Searching from the decor view covers the whole window, so ids anywhere in the activity's
    // layout resolve.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CertificationActivity_ViewBinding(final CertificationActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming this field and method if the layout lacks the id, so a
    // renamed id fails as soon as the screen opens.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // After one click, further clicks are ignored until the main loop has run again, so a double
    // tap reaches onClick once. The activity's spinner check covers longer waits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llCertificationForm = Utils.findRequiredViewAsType(source, R.id.ll_certification_form, "field 'llCertificationForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_id_card, "field 'ivIdCard' and method 'onClick'");
    target.ivIdCard = Utils.castView(view, R.id.iv_id_card, "field 'ivIdCard'", ImageView.class);
    ivIdCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etRealName = Utils.findRequiredViewAsType(source, R.id.et_real_name, "field 'etRealName'", EditText.class);
    target.etIdNumber = Utils.findRequiredViewAsType(source, R.id.et_id_number, "field 'etIdNumber'", EditText.class);
    // The web view is bound even while it is hidden, because message 4 in the activity shows it
    // and loads the face check URL.
    target.wvFaceCheck = Utils.findRequiredViewAsType(source, R.id.wv_face_check, "field 'wvFaceCheck'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btn_certification, "field 'btnCertification' and method 'onClick'");
    target.btnCertification = Utils.castView(view, R.id.btn_certification, "field 'btnCertification'", Button.class);
    btnCertificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading_certification, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CertificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.llCertificationForm = null;
    target.ivIdCard = null;
    target.etRealName = null;
    target.etIdNumber = null;
    target.wvFaceCheck = null;
    target.btnCertification = null;
    target.pbLoading = null;

    // The anonymous listeners hold a reference to the activity, so removing them lets the activity
    // be collected even if these views outlive it.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivIdCardView.setOnClickListener(null);
    ivIdCardView = null;
    btnCertificationView.setOnClickListener(null);
    btnCertificationView = null;
  }
}
