/*
 * Turns a "musicbox" element into a MusicSwitchView. parseStyleAttribute converts each item of the
 * named datasource list into a NetMusicInfo and reads the theme number, and createView hands both
 * to the widget; per-item data binding does nothing.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.garvezo.openx.parse.customview.MusicSwitchView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.LinkedList;
import java.util.List;

public class ViewMusicWidget extends BaseView {
	
	public static final String VIEW_TAG = "musicbox";

	static final String FIELD_MUSIC_ID = "cid";
	static final String FIELD_MUSIC_NAME = "name";
	static final String FIELD_MUSIC_LOGO = "logo";
	static final String FIELD_MUSIC_TYPE = "type";
	static final String FIELD_MUSIC_AUTHOR = "author";
	static final String FIELD_MUSIC_URL = "url";

	List<NetMusicInfo> mList = null;
	/**
	 * Theme passed to MusicSwitchView.setTheme; stays 1 unless musicSwitchType is given.
	 */
	int mMusicTheme = 1;

	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet set, Context context) {
		mViewStyle = new ViewStyle(set);

		// The list is created even when no datasource is found, so the widget gets an empty list
		// in that case.
		mList = new LinkedList<NetMusicInfo>();
		Element dataSource = me.getAttribute("datasource");
		if(dataSource != null && set.getDataResource().getList(dataSource.getText()) != null) {
			List<DataFieldUtil.Item> list = set.getDataResource().getList(dataSource.getText()).getDataList();
			for (DataFieldUtil.Item item : list) {
				NetMusicInfo musicInfo = new NetMusicInfo();
				musicInfo.setSid(item.getValue(FIELD_MUSIC_ID));
				musicInfo.setName(item.getValue(FIELD_MUSIC_NAME));
				musicInfo.setImage(item.getValue(FIELD_MUSIC_LOGO));
				// The "url" field fills both the path and the url of each track.
				musicInfo.setPath(item.getValue(FIELD_MUSIC_URL));
				musicInfo.setArtistName(item.getValue(FIELD_MUSIC_AUTHOR));
				musicInfo.setUrl(item.getValue(FIELD_MUSIC_URL));
				mList.add(musicInfo);
			}
		}
		Element elf = me.getAttribute("musicSwitchType");
		if(elf != null) {
			String value = elf.getText();
			// Integer.parseInt throws NumberFormatException if musicSwitchType is not a whole
			// number.
			mMusicTheme = Integer.parseInt(value);
		}
	}

	@Override
	public void bindContentData(DataFieldUtil.Item item) {
		
	}

	@Override
	public void createView(Context context, BaseGroup parent) {
		MusicSwitchView mainLayout = new MusicSwitchView(context);
		mainLayout.setTheme(mMusicTheme);
		mainLayout.setMusicSource(mList);
		setContainerView(mainLayout, mainLayout);
	}

}
