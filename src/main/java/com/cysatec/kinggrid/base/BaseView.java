/*
 * The common loading, error and empty callbacks that every screen implements.
 */
package com.cysatec.kinggrid.base;

/**
 * What every presenter may ask of its screen, besides the contract's own callbacks.
 */
public interface BaseView {

    void showLoading(String message);

    void stopLoading();

    void showErrorTip(int code, String message);

    void showEmpty();
}
