/*
 * Base for signed POST requests: execute checks the network, has the subclass fill params through
 * addParams, joins them into one header string, signs it with RsaUtil and posts it with the form
 * fields, then passes a 200 response to handleResponse. Network, I/O and HTTP status failures
 * reach the listener as a Bundle holding only resultCode. Callbacks run on the caller's thread
 * before execute returns.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.DeviceUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.RsaUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class BaseRequest {

	public interface ResultCallback {
		void onResult(Bundle result);
	}

	protected Context context;
	/** authorization的值 */
	protected String authHeader;
	/** 动作 */
	protected String action;
	/** 请求的URL */
	protected String url = UrlConfig.getAuthRequestUrl();
	/** 添加到Authenticaiton Header中的参数 */
	protected Map<String, String> params = new HashMap<String, String>();
	/** 添加到Form中的参数 */
	protected Map<String, String> formParams = new HashMap<String, String>();
	/** Header中 Authorization字符串 */
	protected String authHeaderName = "Authorization";
	/** 回调 */
	protected ResultCallback listener;
	/** 提供查询的appid **/
	protected String appId;
	/** 当前请求使用的HttpClient */
	private HttpClient httpClient;

	public BaseRequest(Context context, String actionName, String url, String authHeadName, String appId) {
		this.context = context;
		this.action = actionName;
		this.url = url;
		this.authHeaderName = authHeadName;
		this.appId = appId;
	}

	/**
	 * <b><i>添加到Authenticaiton Header中的参数</i></b>
	 */
	protected abstract void addParams();

	/**
	 * <b><i>处理HTTP返回</i></b>
	 * 
	 * @param resp
	 */
	protected abstract void handleResponse(HttpResponse resp);

	/**
	 * 执行请求
	 * 
	 * @param listener
	 */
	public final void execute(ResultCallback listener) {
		this.listener = listener;
		if (!DeviceUtil.isNetworkAvailable(context)) {
			notifyError(102101);
			return;
		}
		try {
			// 添加参数到params中
			addParams();
			// Checked before the defaults below are added, so a subclass must put at least one
			// param; this exception is not caught here and reaches the caller.
			if (null == action || null == params || params.isEmpty()) {
				throw new RuntimeException("mUrl or mParams must not be null or empty");
			}
			// 拼接认证串
			StringBuilder tmp = new StringBuilder();
			//协议头开始
			tmp.append(action + " ");
			// A subclass-supplied appid takes precedence over the constructor value.
			if(!params.containsKey("appid")){
				params.put("appid", appId);
			}
			//添加协议头
			params.put("apptype", "3");
			// These fixed entries overwrite same-named values set by the subclass.
			params.put("Phone_ID",DeviceUtil.getDeviceId(context));
			params.put("clientversion","1.0");
			//协议头参数
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String name = entry.getKey();
				String val = entry.getValue();
				// Each entry adds name="value" and a comma after the action and a space, so appid
				// 1 contributes appid="1",; pair order follows the HashMap and is not fixed, but
				// the same string is both signed and sent.
				tmp.append(name).append("=\"").append(val).append("\",");
			}
			// params is non-empty here, so the text always ends in a comma, which the next step
			// cuts off.
			authHeader = new String(tmp);
			// 去掉最后一个逗号
			authHeader = authHeader.substring(0, tmp.length() - 1);
			// send returns null only after reporting an error itself, so handleResponse is skipped
			// in that case.
			HttpResponse resp = send();
			// 请求失败时返回为空
			if (null != resp)
				handleResponse(resp);
		} catch (IOException e) {
			 LogUtil.error(e.getLocalizedMessage(), e);
			notifyError(102102);
			return;
		} finally {
			// Runs after handleResponse returns, so the response must be fully read inside that
			// call.
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @return
	 * @throws IOException
	 */
	private HttpResponse send() throws IOException {
		//对header字段进行签名
		String signature = RsaUtil.getInstance(context).sign(authHeader.getBytes());
		// The header value and a signature over its bytes go out as two headers; formParams become
		// a UTF-8 form body, which is empty when no form fields were set.
		HttpPost request = new HttpPost(url);
		request.setHeader(authHeaderName, authHeader);
		request.setHeader("signature", signature);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for(Map.Entry<String, String> i: formParams.entrySet()){
			nameValuePairs.add(new BasicNameValuePair(i.getKey(),i.getValue()));
		}
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		// Kept in a field so the finally block in execute can shut it down.
		httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;
		response = httpClient.execute(request);
		if (response == null) {
			notifyError(102220);
			return null;
		}
		if (200 != response.getStatusLine().getStatusCode()) {
			notifyError(102221);
			return null;
		}
		logHeaders(response);
		return response;
	}

	/**
	 * Has no effect until execute has set a listener.
	 */
	protected final void notifyError(int errCode) {
		if (null != listener) {
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", errCode);
			listener.onResult(bundle);
		}
	}

	/**
	 * 遍历Http头
	 * 
	 * @param response
	 */
	private static void logHeaders(HttpResponse response) {
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			StringBuilder tmp = new StringBuilder();
			tmp.append(header.getName()).append(":").append(header.getValue());
		}
	}
}
