/*
 * RecyclerView holder that inflates an item layout and caches child views by id in a SparseArray.
 * The setters look up views through getView, change them and return the holder, so calls can be
 * chained.
 */
package com.cysatec.kinggrid.UI.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private SparseArray<View> views;
    private Context context;

    public RecyclerViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);

        this.context = context;
        this.itemView = itemView;

        views = new SparseArray<View>();
    }

    public static RecyclerViewHolder get(Context context, ViewGroup parent, int layoutId) {

        // Inflating with the parent but attachToRoot false applies the parent's layout parameters
        // without adding the view, which RecyclerView does itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerViewHolder(context, itemView, parent);
    }

    public <T extends View> T getView(int viewId) {

        // The first lookup of an id runs findViewById and caches the result, so later binds of
        // this holder skip the search.
        View view = views.get(viewId);

        if (view == null) {

            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        // The cast is unchecked; the caller's target type must match the real view, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) view;
    }


    public RecyclerViewHolder setText(int viewId, String text) {

        // The id must exist in the item layout; a missing id yields null and setText then throws.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public RecyclerViewHolder setImageResource(int viewId, int resId) {

        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public RecyclerViewHolder setImageBitmap(int viewId, Bitmap bitmap) {

        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener mOnClickListener) {


        View view = getView(viewId);
        view.setOnClickListener(mOnClickListener);
        return this;
    }
}
