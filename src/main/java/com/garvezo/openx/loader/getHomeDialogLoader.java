/*
 * Fetches whether a home-screen popup should be shown and builds a HomeDialogInfo from the
 * response, posting no parameters. An empty or unparseable response returns null, and a code other
 * than 20000 throws DataloaderException with the code and msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import android.util.Log;
import com.garvezo.openx.bean.HomeDialogInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class getHomeDialogLoader extends BaseTaskLoader<HomeDialogInfo> {

	private Context context;
	private final String TAG = "getHomeDialogLoader";
	
	public getHomeDialogLoader(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected HomeDialogInfo loadInBackgroundImpl(boolean isLaunch) throws Exception {
		
		return getHomeDialogInfo(context);
	}
	
	private HomeDialogInfo getHomeDialogInfo(Context context) throws DataloaderException{
		String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchPopWindow";
		
		Map<String, String> param = new HashMap<String, String>();
		String xml = NetManager.requestWithRawResult(context, url, param);
		Log.d(TAG, "------>" + xml);
		
		if(TextUtils.isEmpty(xml))
			return null;
		Element response = DomManager.parseData(xml);
		if (null == response)
			return null;
		String status = response.get("code");
		if (!"20000".equals(status)) {
			String resultMessage = response.get("msg");
			throw new DataloaderException(status, resultMessage);
		}
		
		HomeDialogInfo homeDialogInfo = new HomeDialogInfo();
		// Only isPopupWindow equal to "1" produces a result; a missing, empty or other value
		// returns null, so a null result means either no popup or no usable response.
		if(response.get("isPopupWindow") == null || TextUtils.isEmpty(response.get("isPopupWindow"))){// 是否弹出广告  1 需要弹 
			return null;
		}
		else if(!"1".equals(response.get("isPopupWindow"))){
			return null;
		}
		else {
			homeDialogInfo.setIsPopupWindow(response.get("isPopupWindow"));
		}
		
		// A missing pageId becomes an empty string, while popupInterval and publishStamp are
		// copied as received and may be null.
		if(response.get("pageId") == null){
			homeDialogInfo.setPageId("");
		}else homeDialogInfo.setPageId(response.get("pageId"));
		
		homeDialogInfo.setPopupInterval(response.get("popupInterval"));//弹出间隔时间
		homeDialogInfo.setPublishStamp(response.get("publishStamp"));//发布时间
		
		return homeDialogInfo;
	}
	
	@Override
	protected void onReleaseData(HomeDialogInfo data) {}
}
