/*
 * The fragment counterpart of the activity base. Here the presenter loses its view in
 * onDestroyView, where the fragment's views go away, not in onDestroy.
 */
package com.cysatec.kinggrid.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Same pattern as BaseMVPActivity, run in onCreateView: inflate, bind, create presenter and model,
 * initPresenter, initView.
 */
public abstract class BaseFragment<T extends BasePresenter, E extends BaseModel> extends Fragment {

    protected T presenter;
    protected E model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        // Both stay null when the subclass extends BaseFragment raw.
        presenter = TUtil.getT(this, 0);
        model = TUtil.getT(this, 1);
        initPresenter();
        initView();
        return view;
    }

    protected abstract int getLayoutId();

    public abstract void initPresenter();

    protected abstract void initView();

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Presenter results that arrive later then see a null view and are dropped instead of
            // touching destroyed views.
            presenter.view = null;
        }
    }
}
