/*
 * Wraps either an inflated row or a ready view, such as the footer or the empty view, so that
 * LoadMoreAdapter uses one holder type for all three kinds of row.
 */
package com.cysatec.kinggrid.UI.adapter.baseLoadMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysatec.kinggrid.UI.adapter.RecyclerViewHolder;

/**
 * View holder of LoadMoreAdapter rows: a RecyclerViewHolder made from a ready view as well.
 */
public class LoadMoreViewHolder extends RecyclerViewHolder {

    public LoadMoreViewHolder(View itemView) {
        super(itemView.getContext(), itemView, null);
    }

    public static LoadMoreViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // Inflated against parent for its layout params but not attached, because RecyclerView
        // attaches it itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new LoadMoreViewHolder(itemView);
    }
}
