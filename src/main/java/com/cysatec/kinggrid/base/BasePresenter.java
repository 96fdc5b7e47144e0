/*
 * A base presenter whose setVM must run before use, normally in the screen's initPresenter,
 * because both fields start out null.
 */
package com.cysatec.kinggrid.base;

/**
 * Holds the screen and the model. The base activity and fragment set view back to null when they
 * are destroyed, which is why presenters check view for null before using a late result.
 */
public abstract class BasePresenter<V extends BaseView, M extends BaseModel> {

    protected V view;
    protected M model;

    public void setVM(V view, M model) {
        this.view = view;
        this.model = model;
    }
}
