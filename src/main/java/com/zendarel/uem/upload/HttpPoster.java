/*
 * Sends one form-encoded HTTP POST carrying the appKey, data and version entries of a map, and
 * turns the outcome into a string. Every call builds a fresh client, routes it through the
 * platform's default proxy selector, limits it with one-minute connect and read timeouts, and
 * shuts it down when the call ends, so no connection state survives between calls. Callers tell
 * the outcomes apart by the returned text: the body on status 200, the bare status code otherwise,
 * and an empty string when an exception was caught.
 */
package com.zendarel.uem.upload;

import com.zendarel.uem.util.Logger;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpPoster {
	
	private static final String logTag = HttpPoster.class.getSimpleName();
    /**
     * 通过http POST的方法发送数据
     * 
     * @param url
     * @param params 参数
     * @return 响应内容；状态码不是200时返回状态码；出错时返回空串
     */
    public static String post(String url, Map<String, String> params) {
    	Logger.debug(logTag, "post===" + url);
    	String result = "";
        HttpResponse httpResponse = null;
        
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            // the platform's proxy setting, as Android's own DefaultHttpClient follows it
            ((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(
                    httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

        	// 设置连接超时和 Socket 超时
            int timeOut = 1*60*1000; //1分钟
            // 1*60*1000 = 60000 ms; the first limit bounds opening the connection, the second each
            // wait for data on the socket.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOut);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeOut);

            HttpPost httpPost = new HttpPost(url);
            //从参数中获取数据
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Only these three keys are sent; any other entry in the map is ignored.
            String appKey = params.get("appKey");
            String data = params.get("data");
            String version = params.get("version");
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("data", data));
            nameValuePairs.add(new BasicNameValuePair("version", version));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	result = EntityUtils.toString(httpResponse.getEntity());
            } else {
            	// A non-200 answer such as 404 comes back as the text "404", not as a body.
            	result = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            }
        } catch (ClientProtocolException ex) {      
        } catch (NoHttpResponseException ex1) {
        } catch (Exception ex2) {
        	Logger.error("ConnectionClient", ex2.getMessage());
        } finally {
            // Releases this call's connections; since the client is never reused, nothing else
            // would close them.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
