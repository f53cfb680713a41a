/*
 * BaseAdapter backed by a List: the count, item and id come from the list, and subclasses supply
 * getView, usually inflating rows with mInflater.
 */
package com.up91.common.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据的Adapter，子类只需实现getView。
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    private Context mContext;
    private List<T> mData;

    public SimpleListAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // Only the reference is replaced; notifyDataSetChanged has to be called for the list to
        // redraw.
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the data changes.
        return position;
    }
}
