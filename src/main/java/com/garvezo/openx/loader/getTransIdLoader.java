/*
 * Asks a remote interface for a package's subscription and transaction details and returns them as
 * a string map. The request carries the logged-in user's pass id, the package id, and the channel
 * and product ids held statically in LoginRegisterUtil. Null means an empty or unparseable
 * response or a code other than 20000. On success the map always holds isSubscribe, transId and
 * tid, plus packageName, packagePrice and cpId when the response has a non-leaf package element.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import android.util.Log;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.LoginRegisterUtil;

import java.util.HashMap;
import java.util.Map;

// 判断是否订购包接口
public class getTransIdLoader extends BaseTaskLoader<Map<String, String>> {

	private Context mContext; 
	private static final String TAG = "getTransIdLoader";
	private String packageId;
	
	public getTransIdLoader(Context mContext,String packageId) {
		super(mContext);
		this.mContext = mContext;
		this.packageId = packageId;
	}
	
	@Override
	protected Map<String, String> loadInBackgroundImpl(boolean isLaunch) throws Exception {
		return getTransId(mContext,packageId);
	}
	
	  private Map<String, String> getTransId(Context context, String packageId){
	    	String url = "http://203.0.113.14:8081/miguInterface/api/service/fetchPkgTransId";

		    	Map<String, String> param = new HashMap<String, String>();
	    	String pass_id = "";
	    	// With no logged-in user, passId is sent as an empty string rather than left out.
	    	if(LoginRegisterUtil.getUser() != null){
	    		pass_id = LoginRegisterUtil.getUser().getPassid();
	    	}
	    	param.put("passId", pass_id);
	    	param.put("packageId", packageId);
	    	param.put("channelId", LoginRegisterUtil.sChannelId);
	    	param.put("productId", LoginRegisterUtil.sProductId);
			String xml = NetManager.requestWithRawResult(context, url, param);
			Log.i(TAG, "----------" + xml);
	    	Map<String, String> map = null;
			if (xml == null || TextUtils.isEmpty(xml)){
				return map;
			}
			
			Element response = DomManager.parseData(xml);
			if (null == response) {
				return map;
			}
			String status = response.get("code");
			if ("20000".equals(status)) {
				
				// isSubscribe is stored as received and can be null, unlike transId and tid, which
				// default to an empty string when absent.
				String isSubscribe = response.get("isSubscribe");
				String transId = "";
				if(response.get("transId") == null){
					transId = "";
				}else transId = response.get("transId");
				String tid = "";
				if(response.get("tid") == null){
					tid = "";
				}else tid = response.get("tid");
				Element packageinfo = response.find("package");
				
				map = new HashMap<String, String>();
		    	// A missing or leaf package element leaves the three package keys out of the map;
		    	// when the element is present, each absent child value becomes an empty string.
		    	if(packageinfo != null && !packageinfo.isLeaf()){
		    		String packageName = "";
		    		if(packageinfo.get("packageName") == null){
		    			packageName = "";
		    		}else packageName = packageinfo.get("packageName");
		    		
		    		String packagePrice = "";
		    		if(packageinfo.get("packagePrice") == null){
		    			packagePrice = "";
		    		}else packagePrice = packageinfo.get("packagePrice");
		    		
		    		String cpId = "";
		    		if(packageinfo.get("cpId") == null){
		    			cpId = "";
		    		}else cpId = packageinfo.get("cpId");
		    		
		    		map.put("packageName", packageName);
		    		map.put("packagePrice", packagePrice);
		    		map.put("cpId", cpId);
		    	}
		    	map.put("isSubscribe", isSubscribe);
		    	map.put("transId", transId);
		    	map.put("tid", tid);
		    	
			}
			return map;
	    }

	@Override
	protected void onReleaseData(Map<String, String> data) {}
}
