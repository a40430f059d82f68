package com.Brivovo.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Row click and long click of a CommonRecyAdapter: parent is the RecyclerView, t the row's item.
 */
public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T t, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
