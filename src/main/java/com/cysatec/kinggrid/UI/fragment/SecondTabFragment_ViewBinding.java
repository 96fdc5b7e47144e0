/*
 * Looks up the nine bound view fields of SecondTabFragment by id in the inflated layout and sets
 * them to null again on unbind. Each lookup is required, so a missing id or a view of another type
 * fails at bind time rather than later.
 */
package com.cysatec.kinggrid.UI.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.widget.EditTextWithDel;

public class SecondTabFragment_ViewBinding implements Unbinder {
  private SecondTabFragment target;

  @UiThread
  public SecondTabFragment_ViewBinding(SecondTabFragment target, View source) {
    // The target is kept so unbind can null the same fields later.
    this.target = target;

    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditTextWithDel.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    target.rb1 = Utils.findRequiredViewAsType(source, R.id.rb_1, "field 'rb1'", RadioButton.class);
    target.rb2 = Utils.findRequiredViewAsType(source, R.id.rb_2, "field 'rb2'", RadioButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.llMoreSide = Utils.findRequiredViewAsType(source, R.id.ll_more_side, "field 'llMoreSide'", LinearLayout.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondTabFragment target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so code that touches them must run only
    // while the views are bound.
    target.etSearch = null;
    target.radioGroup = null;
    target.llMore = null;
    target.rb1 = null;
    target.rb2 = null;
    target.tvTitle = null;
    target.recycler = null;
    target.llMoreSide = null;
    target.swipeRefresh = null;
  }
}
