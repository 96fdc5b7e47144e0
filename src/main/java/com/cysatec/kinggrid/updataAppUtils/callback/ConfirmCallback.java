/*
 * One-method listener through which ConfirmDialog reports which of its buttons the user pressed.
 */
package com.cysatec.kinggrid.updataAppUtils.callback;

/**
 * status is 1 when the user confirms and 2 when the user cancels.
 */
public interface ConfirmCallback {

    void callback(int status);
}
