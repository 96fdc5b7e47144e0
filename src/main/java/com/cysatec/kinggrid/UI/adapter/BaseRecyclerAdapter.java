/*
 * Base RecyclerView adapter that inflates one item layout per row and can append one footer row
 * after the data. Subclasses supply convert, which fills a RecyclerViewHolder for a data item; the
 * footer row is inflated from its own layout and is never bound to data.
 */
package com.cysatec.kinggrid.UI.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {


    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    protected int layoutResId;
    protected int footerLayoutResId;
    protected boolean hasFooter = false;

    /**
     * Using this constructor switches footer mode on; the other constructor leaves it off.
     */
    public BaseRecyclerAdapter(Context context, int layoutResId, int footerLayoutResId, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.data = data;
        this.footerLayoutResId = footerLayoutResId;
        this.hasFooter = true;
    }

    public BaseRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.data = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 is the last position; it gets the footer layout only when a footer is
        // enabled.
        if (hasFooter && viewType == 1) {
            return RecyclerViewHolder.get(context, parent, footerLayoutResId);
        } else {
            return RecyclerViewHolder.get(context, parent, layoutResId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // 底部视图不绑定数据
        if (!(hasFooter && getItemViewType(position) == 1)) {

            convert(holder, data.get(position), position);
        }
    }

    public abstract void convert(RecyclerViewHolder holder, T data, int position);

    @Override
    public int getItemViewType(int position) {

        // The last position always reports type 1; without a footer that row still uses
        // layoutResId and is bound, because the callers also check hasFooter.
        if (position == getItemCount() - 1) {

            return 1;
        } else {

            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {

        if (hasFooter) {
            // With a footer, three items give a count of 4 and position 3 is the footer; null data
            // gives 0, so no footer is shown either.
            return data != null ? data.size() + 1 : 0;
        } else {
            return data != null ? data.size() : 0;
        }
    }
}
