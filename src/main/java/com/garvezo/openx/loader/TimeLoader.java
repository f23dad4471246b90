/*
 * Fetches server information through NetManager.baseRequest and returns a TimeInfo holding the
 * reply's serverTime value. An empty or unparseable reply gives null. A code other than "20000"
 * throws a DataloaderException carrying the reply's msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.TimeInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class TimeLoader extends BaseTaskLoader<TimeInfo> {

	private String serverTime;
	private Context mContext;

	public TimeLoader(Context context) {
		super(context);
		mContext = context;
	}

	private TimeInfo getTimeInfo(Context context) throws DataloaderException {
		TimeInfo timeInfo = null;
		// The map stays empty, so this loader adds no request parameters of its own.
		Map<String, String> paramsValues = new HashMap<String, String>();
		String xml = NetManager
				.baseRequest(
						context,
						"http://203.0.113.14:8081/miguInterface/api/migu/fetchServerInfo",
						paramsValues);
		Log.d("TAG", "Response XML--->  " + xml);
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		Element response = DomManager.parseData(xml);
		if (response != null) {
			String status = response.get("code");
			// A missing code is null and also throws.
			if (!"20000".equals(status)) {
				String resultMessage = response.get("msg");
				throw new DataloaderException(status, resultMessage);
			}
			timeInfo = new TimeInfo();
			// The time is stored as the raw string from the reply, without any parsing.
			timeInfo.setTime(response.get("serverTime"));

		}

		return timeInfo;

	}

	@Override
	protected TimeInfo loadInBackgroundImpl(boolean forceLoad) throws Exception {
		return getTimeInfo(mContext);
	}

	@Override
	protected void onReleaseData(TimeInfo item) {

	}

}
