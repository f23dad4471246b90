/*
 * Returns a fixed list of eight UserIconInfo entries without any request. Each entry shares one
 * image URL and gets the description "用户头像-" followed by its index 0 to 7, so the last reads
 * "用户头像-7".
 */
package com.garvezo.openx.loader;

import android.content.Context;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.ui.entity.UserIconInfo;

import java.util.ArrayList;
import java.util.List;

public class UserIconListLoader extends BaseTaskLoader<List<UserIconInfo>> {

	private static final String TAG = "UserIconListLoader";

	private Context mContext;
	
	public UserIconListLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected List<UserIconInfo> loadInBackgroundImpl(boolean isRefresh) throws Exception {
		// The refresh flag is ignored; every load builds the same list anew.
		return getUserIconInfoList(mContext);
	}

	@Override
	protected void onReleaseData(List<UserIconInfo> arg0) {

	}

	private List<UserIconInfo> getUserIconInfoList(Context context) {

		List<UserIconInfo> list = new ArrayList<UserIconInfo>();

		//==========================================测试数据==================================================
		for (int i = 0; i < 8; i++) {
			UserIconInfo info = new UserIconInfo();
			info.setIcon("http://media.example/publish/image/600113_HSJ1080H.jpg");
			info.setDesc("用户头像-" + i);
			list.add(info);
		}
		return list;
	}
}
