/*
 * Binds a CreateContractActivity's view fields to views found by id in its layout, and routes
 * clicks on five of them to the activity's onClickView, through ButterKnife. The two-argument
 * constructor does every lookup and attaches every listener. The one-argument form uses the
 * activity's window decor view as the search root. unbind undoes both halves: it nulls each field
 * it set on the activity and detaches the five click listeners, and it may run only once per
 * binding.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class CreateContractActivity_ViewBinding implements Unbinder {
    /**
     * This is the activity whose fields get filled. unbind sets it to null, and that null also
     * marks the binding as already cleared.
     */
    private CreateContractActivity target;

    /**
     * The clickable views are kept here, apart from the activity's typed fields, so unbind can
     * still reach them to remove their listeners after it has nulled those fields.
     */
    private View ivBackView;

    private View btnConfirmView;

    private View rlOrderView;

    private View rlSignerPersonView;

    private View ivAddFileView;

    @UiThread
    public CreateContractActivity_ViewBinding(CreateContractActivity target) {
        // With the decor view as root, lookups can reach any view in the window, so the content
        // view must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreateContractActivity_ViewBinding(final CreateContractActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the id is absent or the view
        // has another type. A layout change that drops a view therefore shows up here and not as a
        // later null.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // A clickable view is first found untyped and kept for listener removal, then cast into
        // the activity's field, so the same view object backs both.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // All five listeners call the same onClickView, which has to tell the views apart by the
        // id of the view it is passed. DebouncingOnClickListener filters out rapid repeat clicks
        // before they reach it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.rvFiles = Utils.findRequiredViewAsType(source, R.id.rv_files, "field 'rvFiles'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.rl_order, "field 'rlOrder' and method 'onClickView'");
        target.rlOrder = Utils.castView(view, R.id.rl_order, "field 'rlOrder'", RelativeLayout.class);
        rlOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_signer_person, "field 'rlSignerPerson' and method 'onClickView'");
        target.rlSignerPerson = Utils.castView(view, R.id.rl_signer_person, "field 'rlSignerPerson'", RelativeLayout.class);
        rlSignerPersonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickView'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", RecyclerView.class);
        target.pbLoadingCreate = Utils.findRequiredViewAsType(source, R.id.pb_loading_create, "field 'pbLoadingCreate'", ProgressBar.class);
        target.tvOriginatorName = Utils.findRequiredViewAsType(source, R.id.tv_originator_name, "field 'tvOriginatorName'", TextView.class);
        target.tvOriginatorPhone = Utils.findRequiredViewAsType(source, R.id.tv_originator_phone, "field 'tvOriginatorPhone'", TextView.class);
        target.etContractTheme = Utils.findRequiredViewAsType(source, R.id.et_contract_theme, "field 'etContractTheme'", EditText.class);
        // The field name differs from the id cb_originator; the description string is what a
        // failed lookup reports.
        target.cbOriginatorSign = Utils.findRequiredViewAsType(source, R.id.cb_originator, "field 'cbOriginatorSign'", CheckBox.class);
        target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_add_file, "field 'ivAddFile' and method 'onClickView'");
        target.ivAddFile = Utils.castView(view, R.id.iv_add_file, "field 'ivAddFile'", ImageView.class);
        ivAddFileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        // This view is bound only as a field; no click listener is attached to it here.
        target.iv_delete_theme = Utils.findRequiredViewAsType(source, R.id.iv_delete_theme, "field 'iv_delete_theme'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateContractActivity target = this.target;
        // A second unbind throws instead of passing silently, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before any field is touched, so the binding counts as cleared even if a
        // later step throws.
        this.target = null;

        target.tvTitle = null;
        target.ivBack = null;
        target.rvFiles = null;
        target.rlOrder = null;
        target.tvOrder = null;
        target.rlSignerPerson = null;
        target.btnConfirm = null;
        target.rvPerson = null;
        target.pbLoadingCreate = null;
        target.tvOriginatorName = null;
        target.tvOriginatorPhone = null;
        target.etContractTheme = null;
        target.cbOriginatorSign = null;
        target.etMessage = null;
        target.ivAddFile = null;
        target.iv_delete_theme = null;

        // The listeners are removed through the saved views because the activity's fields were
        // nulled just above. Each listener holds the activity through the final target parameter,
        // so detaching them drops that hold.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        rlOrderView.setOnClickListener(null);
        rlOrderView = null;
        rlSignerPersonView.setOnClickListener(null);
        rlSignerPersonView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
        ivAddFileView.setOnClickListener(null);
        ivAddFileView = null;
    }
}
