package com.garvezo.openx.ui.fragment.downloadmanager.adapter;

import android.widget.BaseAdapter;

/**
 * One group of the download list: its title row and the adapter of its task rows.
 */
public class Category {
    private String mTitle;
    private BaseAdapter mAdapter;

    public Category(String title, BaseAdapter adapter) {
        mTitle = title;
        mAdapter = adapter;
    }

    public String getTitle() {
        return mTitle;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }
}
