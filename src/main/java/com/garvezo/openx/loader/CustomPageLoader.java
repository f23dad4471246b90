/*
 * Loads a sub-page by the same route as the full-page loader. Online, it requests the page service
 * with the page id, parameters and cached publish stamp and wraps the XML in a CustomSubPageInfo.
 * Offline, it wraps the LoadedPageInfo cached by LoadPageInfoManager. Unlike that loader, it never
 * saves the reply.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.net.NetManager;
import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.CustomSubPageInfo;
import com.garvezo.openx.manager.LoadPageInfoManager;
import com.garvezo.openx.ui.entity.LoadedPageInfo;

import java.util.HashMap;
import java.util.Map;

public class CustomPageLoader extends BaseTaskLoader<CustomSubPageInfo> {

	String mPageId = "";
	public static final String PAGE_PARAMS = "page_params";
	public static final String PAGE_PREF = "page_pref";
	String mPageParams = "";
	/**
	 * Read once at construction from the cached page info, or "0" when none exists.
	 */
	String mPublishStamp = "";
	boolean hasNetWork = true;
	Context mContext;
	public static final String PAGE_MAIN_ID = "";

	public CustomPageLoader(Context context, String pageId, String pageParams) {
		super(context);
		mContext = context;
		if (!TextUtils.isEmpty(pageId)) {
			mPageId = pageId;
		}else {
			// Only the local parameter becomes "-1", so the cache lookup uses "-1" while mPageId,
			// which is sent to the server, stays "".
			pageId = "-1";
		}
		if (!TextUtils.isEmpty(pageParams)) {
			mPageParams = pageParams;
		}

		if (LoadPageInfoManager.getPageInfo(pageId) ==null) {
			mPublishStamp = "0";
		}else {
			mPublishStamp = LoadPageInfoManager.getPageInfo(pageId).getPublishStamp();
		}

		if (!NetManager.isNetConnected(getContext())) {
			hasNetWork = false;
		}
	}

	public CustomSubPageInfo fetchCustomPageContent(Context context) {
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("pageId", mPageId);
		paramValues.put("pageParams", mPageParams);
		paramValues.put("publishStamp", mPublishStamp);
		String xml = com.garvezo.openx.manager.NetManager.request(context,
				"http://203.0.113.10:8081/miguInterface/api/service/fetchPage", paramValues);
		CustomSubPageInfo customPageInfo = new CustomSubPageInfo(context,
				xml,
				TextUtils.isEmpty(mPageId)?"-1":mPageId);
		return customPageInfo;
	}

	@Override
	protected CustomSubPageInfo loadInBackgroundImpl(boolean arg0)
			throws Exception {
		// Rechecked on every load, so the value set in the constructor is replaced before use.
		hasNetWork = NetManager.isNetConnected(getContext());
		// offline: build the page from the cached page info
		if (!hasNetWork) {
			// The cached info may be null for a page never loaded before; it is passed on
			// unchecked.
			LoadedPageInfo pageInfo =  LoadPageInfoManager.getPageInfo(TextUtils.isEmpty(mPageId)?"-1":mPageId);
			return new CustomSubPageInfo(mContext,pageInfo);
		}
		return fetchCustomPageContent(getContext());
	}

	@Override
	protected void onReleaseData(CustomSubPageInfo data) {
		
	}

}
