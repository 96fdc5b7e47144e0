/*
 * Lets the footer's owner load again after a page fails.
 */
package com.cysatec.kinggrid.UI.adapter.baseLoadMore;

/**
 * Called when the retry footer of CommonLoadMoreView is tapped.
 */
public interface OnRetryClickListener {
    void OnRetryClick();
}
