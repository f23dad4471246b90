/*
 * Submits a questionnaire answer string as the "result" parameter and returns the reply's code. On
 * success that code is "20000". An empty or unparseable reply returns null. Any other code throws
 * a DataloaderException carrying the reply's msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class SubQuestionnaireLoader extends BaseTaskLoader<Object> {

	private String mContent;
	private static final String TAG = "SubQuestionnaireLoader";
	private Context mContext;

	public SubQuestionnaireLoader(Context context, String answer) {
		super(context);
		mContent = answer;
		mContext = context;
	}

	@Override
	protected Object loadInBackgroundImpl(boolean forceLoad) throws Exception {
		return subQuestionnaire();
	}

	private Object subQuestionnaire() throws DataloaderException {
		// Stays null when the reply is empty or does not parse.
		String status = null;
		String url = "http://203.0.113.14:8081/miguInterface/api/service/subQuestion";
		Map<String, String> param = new HashMap<String, String>();
		// The answer is sent exactly as passed to the constructor.
		param.put("result", mContent);
		String xml = NetManager
				.requestWithRawResult(
						mContext,
						url,
						param);

		Log.d(TAG, "subQuestionnaire XML--->  " + xml);
		if (!TextUtils.isEmpty(xml)) {
			Element response = DomManager.parseData(xml);
			if (response != null) {
				status = response.get("code");
				// A missing code is null and also throws.
				if (!"20000".equals(status)) {
					String resultMessage = response
							.get("msg");
					throw new DataloaderException(status, resultMessage);
				}
			}
		}
		return status;
	}

	@Override
	protected void onReleaseData(Object item) {

	}

}
