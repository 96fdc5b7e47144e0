/*
 * Binds FileSelectActivity's view fields by id through ButterKnife, and sends clicks on the back
 * button, the select button and a help icon to its onClick. The help icon has no field; it is
 * looked up only so it can get a listener. unbind, allowed once, clears the five fields and
 * detaches all three listeners.
 */
package com.cysatec.kinggrid.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysatec.kinggrid.R;

public class FileSelectActivity_ViewBinding implements Unbinder {
    private FileSelectActivity target;

    private View ivBackView;

    private View btnSelectFileView;

    private View ivFileHelpView;

    @UiThread
    public FileSelectActivity_ViewBinding(FileSelectActivity target) {
        // Views are looked up from the window's decor view, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FileSelectActivity_ViewBinding(final FileSelectActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with the quoted description when the id is missing or the
        // view has the wrong type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.pbLoadingContract = Utils.findRequiredViewAsType(source, R.id.pb_loading_contract, "field 'pbLoadingContract'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.btn_select_file, "field 'btnSelectFile' and method 'onClick'");
        target.btnSelectFile = Utils.castView(view, R.id.btn_select_file, "field 'btnSelectFile'", Button.class);
        btnSelectFileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.expandListView = Utils.findRequiredViewAsType(source, R.id.expand_listview, "field 'expandListView'", ExpandableListView.class);
        // Only a listener is attached here. ivFileHelpView is the sole reference to this view,
        // kept so unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.iv_file_help, "method 'onClick'");
        ivFileHelpView = view;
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
        FileSelectActivity target = this.target;
        // A second unbind throws, since the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.ivBack = null;
        target.pbLoadingContract = null;
        target.btnSelectFile = null;
        target.expandListView = null;

        // Listeners are removed through the saved views because the activity's fields were just
        // nulled; this releases each listener's hold on the activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        btnSelectFileView.setOnClickListener(null);
        btnSelectFileView = null;
        ivFileHelpView.setOnClickListener(null);
        ivFileHelpView = null;
    }
}
