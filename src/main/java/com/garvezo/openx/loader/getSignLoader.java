/*
 * Posts the pay parameter string to a remote interface and returns the sign value it sends back.
 * Null is returned for an empty or unparseable response and for any code other than 20000; a
 * failed code throws nothing.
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

public class getSignLoader extends BaseTaskLoader<String> {

	private Context mContext; 
	private static final String TAG = "getSignLoader";
	private String payParam;
	
	public getSignLoader(Context mContext,String payParam) {
		super(mContext);
		this.mContext = mContext;
		this.payParam = payParam;
	}
	
	@Override
	protected String loadInBackgroundImpl(boolean isLaunch) throws Exception {
		return getSign(mContext);
	}
	
    private String getSign(Context context) throws DataloaderException{
    	String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchPayPar";
	    	Map<String, String> param = new HashMap<String, String>();
		param.put("parameter", payParam);
		String xml = NetManager.requestWithRawResult(context, url, param);
		Log.d(TAG, "------->" + xml);
    	String sign = null;
		if (xml == null || TextUtils.isEmpty(xml)){
			return sign;
		}
		
		Element response = DomManager.parseData(xml);
		if (null == response) {
			return sign;
		}
		String status = response.get("code");
		// The sign is taken as received, so a 20000 response without a sign field still yields
		// null.
		if ("20000".equals(status)) {
			sign = response.get("sign");
		}
		return sign;
    }
	
	@Override
	protected void onReleaseData(String data) {}
}
