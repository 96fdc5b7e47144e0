/*
 * The shared screen base, which also registers each activity with the process-wide AppManager for
 * its lifetime and offers helpers for starting activities, toasts and the loading dialog. Because
 * initPresenter runs before initView, wiring the presenter to its view and model belongs in
 * initPresenter. Views are already bound when either method runs.
 */
package com.cysatec.kinggrid.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.LoadingDialog;

import butterknife.ButterKnife;

/**
 * Base of every screen. onCreate sets the layout, binds the views, creates the presenter and the
 * model named by the type arguments (both null for a raw subclass), then calls initPresenter and
 * initView in that order.
 */
public abstract class BaseMVPActivity<T extends BasePresenter, E extends BaseModel> extends AppCompatActivity {

    protected T mPresenter;
    protected E mModel;
    /**
     * The same object as this activity, kept for code that needs a Context.
     */
    protected Context mContext;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManagerHolder.getAppManager().addActivity(this);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // TUtil returns null for a raw subclass, so screens without a presenter have null
        // mPresenter and mModel.
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getT(this, 1);
        initPresenter();
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView();

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * The bundle's entries become the intent's extras, read back with getIntent().getExtras().
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showLongToast(String text) {
        ToastUtil.showLong(text);
    }

    public void showShortToast(String text) {
        ToastUtil.showShort(text);
    }

    public void startProgressDialog() {
        // Created once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, getResources().getString(R.string.progress_loading));
            // Touches outside the dialog do not close it.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Also safe when no dialog was started.
     */
    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results that arrive later find a null view and are dropped.
        if (mPresenter != null) {
            mPresenter.view = null;
        }
        AppManagerHolder.getAppManager().removeActivity(this);
    }
}
