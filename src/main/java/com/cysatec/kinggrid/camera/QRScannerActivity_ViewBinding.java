/*
 * Wires QRScannerActivity's views for Butter Knife. The constructor looks up each required view by
 * id in the given root, stores it in the activity's fields and attaches a click listener to the
 * back icon. unbind later nulls those fields and detaches the listener. unbind is meant to run
 * once, after the activity no longer needs its views.
 */
package com.cysatec.kinggrid.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.camera.view.ViewfinderView;

/**
 * Binds the scanner's preview, overlay and title views by id and routes the back click to
 * QRScannerActivity.onClick.
 */
public class QRScannerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private QRScannerActivity target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View ivBackView;

  @UiThread
  public QRScannerActivity_ViewBinding(QRScannerActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScannerActivity_ViewBinding(final QRScannerActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife puts the description string into the error it raises when the id is absent from
    // the layout.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap on back calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.previewView = Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'previewView'", SurfaceView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinder_view, "field 'viewfinderView'", ViewfinderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRScannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any later unbind hit the exception above.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.previewView = null;
    target.viewfinderView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
