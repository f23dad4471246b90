/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * a BaseAdapter over a list of DataHolders. A row view is created once by its holder and
 * updated by it when the list recycles it. The list given is used as is, not copied.
 */
package cn.emagsoftware.ui.adapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GenericAdapter extends BaseAdapter {

	private final Context mContext;
	private List<DataHolder> mHolders;
	private int mViewTypeCount = 1;

	public GenericAdapter(Context context) {
		this(context, new ArrayList<DataHolder>());
	}

	public GenericAdapter(Context context, List<DataHolder> holders) {
		mContext = context;
		mHolders = holders;
		countTypes(holders);
	}

	public void setDataHolders(List<DataHolder> holders) {
		mHolders = holders;
		countTypes(holders);
	}

	public void addDataHolders(List<DataHolder> holders) {
		mHolders.addAll(holders);
		countTypes(holders);
	}

	private void countTypes(List<DataHolder> holders) {
		for (DataHolder holder : holders) {
			mViewTypeCount = Math.max(mViewTypeCount, holder.getType() + 1);
		}
	}

	@Override
	public int getCount() {
		return mHolders.size();
	}

	@Override
	public DataHolder getItem(int position) {
		return mHolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mViewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		return mHolders.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder holder = mHolders.get(position);
		if (convertView == null) {
			return holder.onCreateView(mContext, position, holder.getData());
		}
		holder.onUpdateView(mContext, position, convertView, holder.getData());
		return convertView;
	}
}
