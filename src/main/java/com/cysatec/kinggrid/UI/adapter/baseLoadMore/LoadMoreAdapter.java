/*
 * A base for paged lists, where subclasses supply the row layout id and convert, which fills in
 * one row. The caller sets the footer view, the empty view, the listener and the enable flag, then
 * feeds pages through setNewData and addData. The request for the next page is made during
 * binding, so it fires whenever the footer is bound while it shows loading and no request is open.
 * Showing retry or end stops further requests until the footer shows loading again.
 */
package com.cysatec.kinggrid.UI.adapter.baseLoadMore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for paged lists. With data, the rows are followed by the load-more footer
 * while load more is enabled; without data, the empty view is the only row. Binding the footer
 * while it shows loading asks the listener for the next page once, until new data arrives.
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<LoadMoreViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_EMPTY = 2;

    private Context context;
    private int layoutId;
    private List<T> datas = new ArrayList<>();

    private boolean loadMoreEnable = false;
    /**
     * Set when onLoadMore is called and cleared when data is set or added, so one page is asked for
     * at a time.
     */
    private boolean loadingMore = false;
    /**
     * The same view instance is the item view of the footer holder.
     */
    private CommonLoadMoreView loadMoreView;
    private View emptyView;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(LoadMoreViewHolder holder, T bean, int position);

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setLoadMoreView(CommonLoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Replaces the data without notifying; null means no data.
     */
    public void setData(List<T> data) {
        // datas is cleared and refilled rather than replaced, so the caller's list is never kept
        // or changed.
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        loadingMore = false;
    }

    public void setNewData(List<T> data) {
        setData(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        // Unlike setData, this accepts no null list, because addAll throws on null.
        datas.addAll(data);
        loadingMore = false;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return loadMoreEnable && loadMoreView != null;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with the footer enabled and set give 11 positions, with the footer at
        // position 10. No items give 1 position when an empty view is set and 0 without one.
        if (datas.isEmpty()) {
            return emptyView != null ? 1 : 0;
        }
        return datas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (datas.isEmpty()) {
            return TYPE_EMPTY;
        }
        // Without a footer, position never reaches datas.size(), so only real rows are returned
        // then.
        return position == datas.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public LoadMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY:
                return new LoadMoreViewHolder(emptyView);
            case TYPE_FOOTER:
                // The footer is created outside parent, so it gets layout params here that make it
                // span the list's width.
                loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new LoadMoreViewHolder(loadMoreView);
            default:
                return LoadMoreViewHolder.get(context, parent, layoutId);
        }
    }

    @Override
    public void onBindViewHolder(LoadMoreViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_EMPTY:
                break;
            case TYPE_FOOTER:
                // All three must hold: the footer shows loading, no page request is open, and a
                // listener exists. loadingMore stays true until setData or addData, so rebinding
                // the footer while a page loads does not ask again.
                if (loadMoreView.getDisplayChild() == 0 && !loadingMore && onLoadMoreListener != null) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
                break;
            default:
                // position indexes datas directly, because the footer and empty rows never come
                // before real rows.
                convert(holder, datas.get(position), position);
                break;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
