package com.garvezo.openx.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;

import java.util.List;

/**
 * GenericAdapter whose rows are always taken from DataHolder.onCreateView: a recycled view is
 * never rebound through onUpdateView, so holders that hand out ready-built views keep them.
 */
public class NoUpdateAdapter extends GenericAdapter {

	private final Context mContext;

	public NoUpdateAdapter(Context context, List<DataHolder> holders) {
		super(context, holders);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder holder = getItem(position);
		return holder.onCreateView(mContext, position, holder.getData());
	}
}
