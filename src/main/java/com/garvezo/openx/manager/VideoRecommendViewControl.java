package com.garvezo.openx.manager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.List;

/**
 * Builds the video page of a detail screen's recommendation pager (video, variety and animation
 * detail): a grid of the recommended videos' covers and titles. A tap opens that video's detail
 * screen, as a page item with local:videoDetail does.
 */
public class VideoRecommendViewControl {

	private Context mContext;

	public VideoRecommendViewControl(Context context) {
		mContext = context;
	}

	public View getVideoRecommendView(final List<VideoInfo> list) {
		View view = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("layout_recomend_video"), null);
		GridView grid = (GridView) view.findViewById(ResourcesUtil.getId("recommend_video_grid"));
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							ResourcesUtil.getLayout("layout_recomend_video_item"), parent, false);
				}
				final VideoInfo info = list.get(position);
				ImageView pic = (ImageView) convertView.findViewById(ResourcesUtil.getId("video_recommend_pic"));
				TextView title = (TextView) convertView.findViewById(ResourcesUtil.getId("video_recommend_title"));
				ImageLoaderUtil.getInstance().loadImage(info.getCoverIcon(), pic);
				title.setText(info.getTitle());
				convertView.findViewById(ResourcesUtil.getId("video_recommend_item")).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openVideo(info);
							}
						});
				return convertView;
			}
		});
		return view;
	}

	private void openVideo(VideoInfo info) {
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("contentid", info.getId());
		item.put("packageId", info.getPackageId());
		Action action = new Action();
		action.setType("Video_Detail");
		action.setData(item);
		FragmentFactory.startFragment((Activity) mContext, action, "");
	}
}
