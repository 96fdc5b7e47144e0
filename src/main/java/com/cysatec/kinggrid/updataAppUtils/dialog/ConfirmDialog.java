/*
 * A title-less dialog built from dialog_confirm. The caller builds it with the callback, sets its
 * text and confirm label through chained setters, then calls show. Both button listeners are set
 * in the constructor, so the callback cannot change later.
 */
package com.cysatec.kinggrid.updataAppUtils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;

/**
 * A message with a cancel and a confirm button. Either button closes the dialog and then calls
 * back with 2 (cancel) or 1 (confirm).
 */
public class ConfirmDialog extends Dialog {

    private TextView tvContent;
    private TextView tvSure;

    public ConfirmDialog(Context context, final ConfirmCallback callback) {
        super(context);
        // requestWindowFeature has to come before setContentView; the platform throws if the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        tvContent = findViewById(R.id.tv_dialog_content);
        tvSure = findViewById(R.id.tv_dialog_sure);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback may start a download or finish the activity
                // with the dialog already closed.
                dismiss();
                callback.callback(2);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.callback(1);
            }
        });
    }

    /**
     * Returns this so the setters can be chained onto the constructor.
     */
    public ConfirmDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    /**
     * The confirm button's text, by default dialog_sure.
     */
    public ConfirmDialog setSureMessage(String sureMessage) {
        tvSure.setText(sureMessage);
        return this;
    }
}
