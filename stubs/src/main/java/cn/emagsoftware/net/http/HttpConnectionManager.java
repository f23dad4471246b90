/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * GET and POST over java.net.HttpURLConnection (so the JVM's proxy settings apply), with the
 * caller's headers, timeout and redirect choice. A status of 400 or more is an IOException.
 * In concat-URL mode on a CMWAP connection a request goes to the WAP gateway 10.0.0.172 with
 * the real host in X-Online-Host.
 */
package cn.emagsoftware.net.http;

import android.content.Context;

import cn.emagsoftware.net.NetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public final class HttpConnectionManager {

	private static final String CMWAP_GATEWAY = "http://10.0.0.172:80";

	private static Context sAppContext;
	private static boolean sUseConcatURLModeWhenCMWap = false;

	private HttpConnectionManager() {
	}

	public static void bindApplicationContext(Context context) {
		sAppContext = context.getApplicationContext();
	}

	public static void setUseConcatURLModeWhenCMWap(boolean use) {
		sUseConcatURLModeWhenCMWap = use;
	}

	public static HttpResponseResult doGet(String url, boolean followRedirects, int timeout,
			Map<String, List<String>> requestHeaders) throws IOException {
		return readAll(open("GET", url, followRedirects, timeout, requestHeaders, null, null));
	}

	public static HttpResponseResultStream doGetForStream(String url, boolean followRedirects, int timeout,
			Map<String, List<String>> requestHeaders) throws IOException {
		HttpURLConnection conn = open("GET", url, followRedirects, timeout, requestHeaders, null, null);
		return new HttpResponseResultStream(conn, conn.getInputStream());
	}

	public static HttpResponseResult doPost(String url, boolean followRedirects, int timeout,
			Map<String, List<String>> requestHeaders, InputStream postData) throws IOException {
		return readAll(open("POST", url, followRedirects, timeout, requestHeaders, null, postData));
	}

	/** Posts the parameters form-encoded in the given charset. */
	public static HttpResponseResult doPost(String url, boolean followRedirects, int timeout,
			Map<String, List<String>> requestHeaders, Map<String, String> postParams, String encoding)
			throws IOException {
		StringBuilder body = new StringBuilder();
		if (postParams != null) {
			for (Map.Entry<String, String> e : postParams.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), encoding)).append('=');
				if (e.getValue() != null) {
					body.append(URLEncoder.encode(e.getValue(), encoding));
				}
			}
		}
		return readAll(open("POST", url, followRedirects, timeout, requestHeaders,
				"application/x-www-form-urlencoded; charset=" + encoding,
				new ByteArrayInputStream(body.toString().getBytes(encoding))));
	}

	private static HttpURLConnection open(String method, String url, boolean followRedirects, int timeout,
			Map<String, List<String>> requestHeaders, String contentType, InputStream postData) throws IOException {
		URL u = new URL(url);
		String onlineHost = null;
		if (sUseConcatURLModeWhenCMWap && sAppContext != null && "http".equals(u.getProtocol())
				&& "CMWAP".equals(NetManager.getCurNetworkDetailType(sAppContext))) {
			onlineHost = u.getPort() == -1 ? u.getHost() : u.getHost() + ":" + u.getPort();
			u = new URL(CMWAP_GATEWAY + u.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setInstanceFollowRedirects(followRedirects);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (onlineHost != null) {
				conn.setRequestProperty("X-Online-Host", onlineHost);
			}
			if (requestHeaders != null) {
				for (Map.Entry<String, List<String>> e : requestHeaders.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					for (String value : e.getValue()) {
						if (value != null) {
							conn.addRequestProperty(e.getKey(), value);
						}
					}
				}
			}
			if (postData != null) {
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					copy(postData, out);
				} finally {
					out.close();
					postData.close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for " + url);
			}
			return conn;
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
	}

	private static HttpResponseResult readAll(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return new HttpResponseResult(out.toByteArray());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
