/*
 * Binds the views of `AboutSignature` onto its fields and routes their clicks to its `onClick`.
 * The constructor looks up each required view under `source`, casts it and assigns it to the
 * activity. For the eight clickable views it also installs a debouncing listener and keeps the
 * view so `unbind` can detach it later. `unbind` nulls all thirteen bound fields and the eight
 * listeners, and may only be called once.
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

public class AboutSignature_ViewBinding implements Unbinder {
  @UiThread
  public AboutSignature_ViewBinding(AboutSignature target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutSignature_ViewBinding(final AboutSignature target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the id is absent; the description string only feeds that error
    // message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener ignores further clicks until its re-enable runnable, posted to the
    // main thread, has run. This keeps one tap from being delivered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are found and cast in a single `findRequiredViewAsType` call,
    // and no reference to them is kept here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvVersionUpdate = Utils.findRequiredViewAsType(source, R.id.tv_version_update, "field 'tvVersionUpdate'", TextView.class);
    target.tvCustomerHotLine = Utils.findRequiredViewAsType(source, R.id.tv_customer_hotline, "field 'tvCustomerHotLine'", TextView.class);
    target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tv_website, "field 'tvWebsite'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol' and method 'onClick'");
    target.tvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    tvProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "field 'tvPrivacy' and method 'onClick'");
    target.tvPrivacy = Utils.castView(view, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
    tvPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_website, "field 'llWebSite' and method 'onClick'");
    target.llWebSite = Utils.castView(view, R.id.ll_website, "field 'llWebSite'", LinearLayout.class);
    llWebSiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_version_update, "field 'llVersionUpdate' and method 'onClick'");
    target.llVersionUpdate = Utils.castView(view, R.id.ll_version_update, "field 'llVersionUpdate'", LinearLayout.class);
    llVersionUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_customer_hotline, "field 'llCustomerHotline' and method 'onClick'");
    target.llCustomerHotline = Utils.castView(view, R.id.ll_customer_hotline, "field 'llCustomerHotline'", LinearLayout.class);
    llCustomerHotlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_xinqian_title, "field 'tvXinQianTitle' and method 'onClick'");
    target.tvXinQianTitle = Utils.castView(view, R.id.tv_xinqian_title, "field 'tvXinQianTitle'", ImageView.class);
    tvXinQianTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This field is placed between clickable views and, like the other display-only views, gets no
    // listener.
    target.tvUpdateMark = Utils.findRequiredViewAsType(source, R.id.tv_update_mark, "field 'tvUpdateMark'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'ivQRCode' and method 'onClick'");
    target.ivQRCode = Utils.castView(view, R.id.iv_qrcode, "field 'ivQRCode'", ImageView.class);
    ivQRCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * The target is read and cleared first, so a second call finds null and throws instead of
   * touching the views again.
   */
  @Override
  @CallSuper
  public void unbind() {
    AboutSignature target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvVersionUpdate = null;
    target.tvCustomerHotLine = null;
    target.tvWebsite = null;
    target.tvProtocol = null;
    target.tvPrivacy = null;
    target.llWebSite = null;
    target.llVersionUpdate = null;
    target.llCustomerHotline = null;
    target.tvXinQianTitle = null;
    target.tvUpdateMark = null;
    target.ivQRCode = null;

    // Detaching each listener drops the view's reference to the anonymous listener, which holds
    // the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvProtocolView.setOnClickListener(null);
    tvProtocolView = null;
    tvPrivacyView.setOnClickListener(null);
    tvPrivacyView = null;
    llWebSiteView.setOnClickListener(null);
    llWebSiteView = null;
    llVersionUpdateView.setOnClickListener(null);
    llVersionUpdateView = null;
    llCustomerHotlineView.setOnClickListener(null);
    llCustomerHotlineView = null;
    tvXinQianTitleView.setOnClickListener(null);
    tvXinQianTitleView = null;
    ivQRCodeView.setOnClickListener(null);
    ivQRCodeView = null;
  }

  /**
   * Null after `unbind`; this state is what the guard at the top of `unbind` checks.
   */
  private AboutSignature target;

  /**
   * Kept only for the eight views that got listeners, so `unbind` can reach them after the target
   * fields are nulled.
   */
  private View ivBackView;

  private View tvProtocolView;

  private View tvPrivacyView;

  private View llWebSiteView;

  private View llVersionUpdateView;

  private View llCustomerHotlineView;

  private View tvXinQianTitleView;

  private View ivQRCodeView;
}
