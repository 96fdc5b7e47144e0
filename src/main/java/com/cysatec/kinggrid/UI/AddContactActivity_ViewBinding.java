/*
 * Connects the add-contact layout's views to AddContactActivity's fields when it is constructed,
 * and undoes that in unbind. Construct it once after the layout is set, and unbind it once before
 * the activity lets go of its views. Clicks on the back image and on the add button pass through
 * debouncing listeners to the activity's single onClick, which tells them apart by view id.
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

/**
 * Binds the add-contact form by id and routes the back and add clicks to
 * AddContactActivity.onClick.
 */
public class AddContactActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here means the binding is already spent.
   */
  private AddContactActivity target;

  /**
   * The clickable views are held apart from the activity's fields, so unbind can still remove
   * their listeners after it has nulled those fields.
   */
  private View ivBackView;

  private View btnAddContactView;

  @UiThread
  public AddContactActivity_ViewBinding(AddContactActivity target) {
    // With no source view given, the window's decor view is the search root, so any id in the
    // activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddContactActivity_ViewBinding(final AddContactActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such id, and the text names the field and the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_add_contact, "field 'btnAddContact' and method 'onClick'");
    target.btnAddContact = Utils.castView(view, R.id.btn_add_contact, "field 'btnAddContact'", Button.class);
    btnAddContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.etName = null;
    target.etPhone = null;
    target.btnAddContact = null;
    target.tvTitle = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnAddContactView.setOnClickListener(null);
    btnAddContactView = null;
  }
}
