/*
 * Sends a gift id to the gift-promotion check service in the background and turns the XML reply
 * into one GiftInfo. The loader framework calls loadInBackgroundImpl, which delegates to
 * getReceieveGiftInfo. That method builds the request and throws DataloaderException with the
 * reply's code and msg for any code other than 20000. Otherwise it copies logId, prize, id and
 * proLimitEnd from the reply's gift element onto a new GiftInfo.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.GiftInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.OpenUtil;

import java.util.HashMap;
import java.util.Map;

public class QueryGiftLoader extends BaseTaskLoader<GiftInfo> {
	private static final String TAG = "QueryGiftLoader";
	private String id;
	private Context context;
	
	public QueryGiftLoader(Context context, String id) {
		super(context);
		this.context = context;
		this.id = id;
	}

	@Override
	protected GiftInfo loadInBackgroundImpl(boolean arg) throws Exception {
		return getReceieveGiftInfo(context);
	}

	@Override
	protected void onReleaseData(GiftInfo data) {

	}
	
	
	/**
	 * Returns null when the reply is empty or does not parse, so callers must handle a null result
	 * as well as the thrown exception.
	 */
	private GiftInfo getReceieveGiftInfo(Context context) throws Exception {
		String url = "http://203.0.113.10:8081/miguInterface/api/migu/checkGifPromotion";
		GiftInfo giftInfo = null;
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("id", id);
		String xml = NetManager.requestWithRawResult(context, url, paramValues);
		OpenUtil.log("TAG", xml);
		if (!TextUtils.isEmpty(xml)) {
			Element  response= DomManager.parseData(xml);
			if (response != null) {
				String code = response.get("code");
				if (!"20000".equals(code)) {
					String msg = response.get("msg");
					throw new DataloaderException(code, msg);
				}
				giftInfo = new GiftInfo();
				Element gift = response.find("gift");
				giftInfo.setLogId(gift.get("logId"));
				giftInfo.setPrize(gift.get("prize"));
				giftInfo.setId(gift.get("id"));
				giftInfo.setProLimitEnd(gift.get("proLimitEnd"));
			}
		}
		return giftInfo;

	}
	
}
