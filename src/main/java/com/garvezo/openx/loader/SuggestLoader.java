/*
 * Sends the user's suggestion text through NetManager.baseRequest. On a "20000" reply it returns a
 * SuggestInfo that echoes the submitted text. An empty or unparseable reply gives null. Any other
 * code throws a DataloaderException carrying the reply's msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.SuggestInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class SuggestLoader extends BaseTaskLoader<SuggestInfo> {

	private String suggestion;
	private static final String TAG = "suggestLoader";
	private Context context;

	public SuggestLoader(Context context, String suggestion) {
		super(context);
		this.context = context;
		this.suggestion = suggestion;
	}

	private SuggestInfo getSuggestInfo(Context context)
			throws DataloaderException {
		SuggestInfo suggestInfo;
		Map<String, String> paramsValues = new HashMap<String, String>();
		paramsValues.put("suggestion", suggestion);
		String xml = NetManager
				.baseRequest(
						context,
						"http://203.0.113.14:8081/miguInterface/api/migu/receiveSuggestion",
						paramsValues);
		Log.d(TAG, "Response XML--->  " + xml);
		// No body yields null, not an exception, so callers must handle a null result.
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
			suggestInfo = new SuggestInfo();
			// The result holds only the text that was sent; nothing from the reply is copied
			// besides the status check.
			suggestInfo.setSuggestion(suggestion);

		} else {
			return null;
		}

		return suggestInfo;

	}

	@Override
	protected SuggestInfo loadInBackgroundImpl(boolean forceLoad)
			throws Exception {
		return getSuggestInfo(context);
	}

	@Override
	protected void onReleaseData(SuggestInfo item) {

	}

}
