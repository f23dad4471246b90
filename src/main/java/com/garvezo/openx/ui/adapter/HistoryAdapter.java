/*
 * Feeds a RecyclerView from HistoryInfo items, using one row layout for the whole list, chosen by
 * the type string fixed at construction. The same type goes to HistoryViewHolder, which finds only
 * the views that type needs. onBindViewHolder then fills only those views, so the two type
 * switches must stay in step.
 */
package com.garvezo.openx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.ui.activity.HistoryActivity;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
	private static final String TAG = "HistoryAdapter";
	/** 上下文 */
	private Context mContext = null;
	/** 布局组装 */
	private LayoutInflater mInflater = null;
	/** 数据源 */
	private List<HistoryInfo> mList;
	/** 图片加载 */
	private DisplayImageOptions options;
	/** 历史模块类型 */
	private String mType;
	
	public HistoryAdapter(Context context, List<HistoryInfo> historyList, String type) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = historyList;
		this.mType = type;
		// 创建圆角的图片显示配置
		options = ImageLoaderUtil.createRoundedDisplayImageOptions(5);
	}
	
	/**
	 * 动态改变适配器list
	 */
	public void changeAdapterList(List<HistoryInfo> adapterlist) {
		// Swaps the list reference only and makes no notify call, so the caller must call
		// notifyDataSetChanged afterwards or the RecyclerView keeps showing the old rows.
		this.mList = adapterlist;
	}
	
	/**
	 * 获取适配器list
	 */
	public List<HistoryInfo> getAdapterList() {
		return mList;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every row gets the layout picked by mType. "30" and "40" share
		// the video item layout. Any other value, including null, falls back to the collection
		// layout with an empty type, so the holder leaves its author and tag views null.
		if ("30".equals(mType)) {
			return new HistoryViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_history_video_item"), parent, false), "30");
		} else if ("41".equals(mType)){
			return new HistoryViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_history_cartoon_item"), parent, false), "41");
		} else if ("40".equals(mType)) {
			return new HistoryViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_history_video_item"), parent, false), "40");
		} else if ("20".equals(mType)) {
			return new HistoryViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_history_music_item"), parent, false), "20");
		} else if ("50".equals(mType)) {
			return new HistoryViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_history_read_item"), parent, false), "50");
		} else {
			return new HistoryViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_recyclerview_item"), parent, false), "");
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
		
		ImageLoaderUtil.getInstance().loadImage(mList.get(position).getImg(), viewHolder.historyIcon, options);
		
		viewHolder.historyTitle.setText(mList.get(position).getTitle());
		if (!"20".equals(mType)) {
		viewHolder.historyInstudrce.setText(mList.get(position).getSummary());
		}
		if ("41".equals(mType)) {
			viewHolder.historyAuthor.setText("作者："+mList.get(position).getAuthor());
			// Tags come from splitting bookType on commas: "x" shows one tag, "x,y" shows two, and
			// three or more parts, or an empty or null value, hide both. split drops trailing
			// empty parts, so "x," counts as one tag.
			if (!TextUtils.isEmpty(mList.get(position).getBookType())) {
				String[] HistoryType = mList.get(position).getBookType().split(",");
				if (HistoryType.length  == 1) {
					viewHolder.historyType.setVisibility(View.VISIBLE);
					viewHolder.historyType.setText(HistoryType[0]);
					viewHolder.historyType2.setVisibility(View.GONE);					
				} else if (HistoryType.length  == 2) {
					viewHolder.historyType.setVisibility(View.VISIBLE);
					viewHolder.historyType2.setVisibility(View.VISIBLE);
					viewHolder.historyType.setText(HistoryType[0]);
					viewHolder.historyType2.setText(HistoryType[1]);					
				} else {
					viewHolder.historyType.setVisibility(View.GONE);
					viewHolder.historyType2.setVisibility(View.GONE);					
				}
			} else {
				viewHolder.historyType.setVisibility(View.GONE);
				viewHolder.historyType2.setVisibility(View.GONE);
			}
		} else if ("20".equals(mType)) {
			viewHolder.historyAuthor.setText(mList.get(position).getAuthor());			
		} else if ("50".equals(mType)) {
			// Here the whole bookType is shown without splitting, and tag visibility is left as
			// the layout or the last bind set it.
			viewHolder.historyAuthor.setText("作者："+mList.get(position).getAuthor());
			viewHolder.historyType.setText(mList.get(position).getBookType());
		}
		
		// Both branches set the state explicitly because a recycled holder otherwise keeps the
		// check box visibility and tick of the row it showed before.
		if (HistoryActivity.isShowCheck) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		if (mList.get(position).isChecked()) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
	}
	
	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}
	
	public void removeItem(int pos) {
		// Mutates the caller's list, so the list must be modifiable and pos must be in range, or
		// remove throws. The full refresh redraws every row rather than animating one removal.
		mList.remove(pos);
		notifyDataSetChanged();
	}
	
}
