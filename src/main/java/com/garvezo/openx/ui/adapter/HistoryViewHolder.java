/*
 * Holds the views of one history row, found by resource name through ResourcesUtil.getId when the
 * holder is created, so later binds need no lookup. The type string decides which optional views
 * are searched for, and views that are not searched stay null.
 */
package com.garvezo.openx.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
	/** 列表item */
	public LinearLayout layout;
	
	/** 删除按钮 */
	public ImageView delete;
	
	/** 复选框 */
	public CheckBox checkBox;
	
	/** 图标   */
	public ImageView historyIcon;
	/** 会员标识   */
	public ImageView historyMemberIcon;
	
	/** 标题   */
	public TextView historyTitle;
	
	/** 简介   */
	public TextView historyInstudrce;
	/** 作者   */
	public TextView historyAuthor;	
	/** 类型标签1   */
	public TextView historyType;
	/** 类型标签2   */
	public TextView historyType2;

	public HistoryViewHolder(View itemView, String type) {
		super(itemView);
		// findViewById returns null when the inflated layout lacks the id, so these fields can be
		// null for layouts that omit them.
		delete = (ImageView) itemView.findViewById(ResourcesUtil.getId("item_delete"));
		layout = (LinearLayout) itemView.findViewById(ResourcesUtil.getId("item_layout"));
		checkBox = (CheckBox) itemView.findViewById(ResourcesUtil.getId("checkbox"));
		
		historyIcon = (ImageView) itemView.findViewById(ResourcesUtil.getId("collection_icon"));
		historyMemberIcon = (ImageView) itemView.findViewById(ResourcesUtil.getId("collection_member_icon"));
		historyTitle = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_title"));
		historyInstudrce = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_instudrce"));
		// The author view and both tag views exist only for "41" and "50", while "20" gets the
		// author view alone. Every other type leaves all three null, so binding code must not
		// touch them for those types.
		if ("41".equals(type) || "50".equals(type)) {
			historyAuthor = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_author"));
			historyType = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_type"));
			historyType2 = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_type2"));
		} else if ("20".equals(type)) {
			historyAuthor = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_author"));
		}
		
	}
	
}
