/*
 * A list footer that shows load state by switching among its inflated children. The constructor
 * inflates the layout into this view itself, so the layout must supply at least the three children
 * that the show methods index. Tapping the retry child sets the footer back to loading before it
 * notifies the listener.
 */
package com.cysatec.kinggrid.UI.adapter.baseLoadMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import com.cysatec.kinggrid.R;

/**
 * List footer with three states, by child index: 0 loading, 1 retry (tap to load again), 2 end of
 * the list. LoadMoreAdapter asks for the next page only while it shows child 0.
 */
public class CommonLoadMoreView extends ViewAnimator {

    private OnRetryClickListener onRetryClickListener;

    public CommonLoadMoreView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.common_load_more_view, this, true);
        getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to loading before the callback lets LoadMoreAdapter ask for a page
                // again the next time it binds the footer.
                showLoading();
                if (onRetryClickListener != null) {
                    onRetryClickListener.OnRetryClick();
                }
            }
        });
    }

    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    /**
     * Exposes the ViewAnimator's current child index, which LoadMoreAdapter compares with 0.
     */
    public int getDisplayChild() {
        return getDisplayedChild();
    }

    public void showLoading() {
        setDisplayedChild(0);
    }

    public void showRetry() {
        setDisplayedChild(1);
    }

    public void showEnd() {
        setDisplayedChild(2);
    }
}
