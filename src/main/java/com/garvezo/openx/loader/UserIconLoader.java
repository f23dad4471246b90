/*
 * Fetches a head image URL and nickname from the fetchHeadAndNickName endpoint, sending an empty
 * parameter map, and maps the XML reply into a UserIconInfo. The loader path and the public static
 * method run the same steps: request, log the raw reply, parse, and accept only code "20000". Any
 * other outcome yields null rather than an exception.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.UserIconInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class UserIconLoader extends BaseTaskLoader<UserIconInfo> {

	private static final String TAG = "UserIconLoader";

	private Context mContext;
	
	public UserIconLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected UserIconInfo loadInBackgroundImpl(boolean isRefresh) throws Exception {
		// A refresh and a first load both repeat the request.
		return getUserIconInfo(mContext);
	}

	@Override
	protected void onReleaseData(UserIconInfo arg0) {

	}

	private UserIconInfo getUserIconInfo(Context context) {
		UserIconInfo userIconInfo = null;
		String url = "http://203.0.113.10:8081/interface/api/fetchHeadAndNickName";
		Map<String, String> param = new HashMap<String, String>();
		String xml = NetManager.requestWithRawResult(context, url, param);
		// Logs the full raw reply at info level on every call, printing "null" when nothing came
		// back.
		Log.i(TAG, "getUserIconInfo  xml -> " + xml);

		if (!TextUtils.isEmpty(xml)){
			//有效的数据
			Element response  = DomManager.parseData(xml);
			if (response != null){
				String status = response.get("code");
				// Only code "20000" builds a result; a missing code, an empty reply or a failed
				// parse leaves it null. The two fields are copied without empty checks.
				if ("20000".equals(status)){
					userIconInfo = new UserIconInfo();
					userIconInfo.setIcon(response.get("headimageurl"));
					userIconInfo.setNickName(response.get("nickname"));
				}
			}
		}
		return userIconInfo;
	}

	/**
	 * Static copy of the loader path, usable without a loader instance; it sends the same request
	 * and returns null in the same cases.
	 */
	public static UserIconInfo getUserIconInfo(Context context, int Type) {
		UserIconInfo userIconInfo = null;
		String url = "http://203.0.113.10:8081/interface/api/fetchHeadAndNickName";
		Map<String, String> param = new HashMap<String, String>();
		String xml = NetManager.requestWithRawResult(context, url, param);
		Log.i(TAG, "getUserIconInfo  xml -> " + xml);

		if (!TextUtils.isEmpty(xml)){
			//有效的数据
			Element response  = DomManager.parseData(xml);
			if (response != null){
				String status = response.get("code");
				if ("20000".equals(status)){
					userIconInfo = new UserIconInfo();
					userIconInfo.setIcon(response.get("headimageurl"));
					userIconInfo.setNickName(response.get("nickname"));
				}
			}
		}
		return userIconInfo;
	}

}
