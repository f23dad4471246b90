package com.cmcc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signing of the pay SDK's requests and replies (MD5 over the sorted parameters and a key),
 * parsing of the XML replies, and the signing certificate of an installed package.
 */
public final class SignUtil {

	private SignUtil() {
	}

	/** MD5 of the text in lower-case hex. */
	public static String digest(String text) {
		return PhoneUtil.hash(text);
	}

	/** Same as {@link #digest(String)}; called by this name in the pay SDK. */
	public static String encode(String text) {
		return digest(text);
	}

	/** Same as {@link #digest(String)}; called by this name in the pay SDK. */
	public static String md5(String text) {
		return digest(text);
	}

	/** Same as {@link #digest(String)} (the pay password's hash); called by this name in the pay SDK. */
	public static String sign(String text) {
		return digest(text);
	}

	/** The signature of a prepared "k=v&..." content: MD5(content + key). */
	public static String sign(String content, String key) {
		return digest(content + key);
	}

	/** The signature of parameters: their sorted "k=v&..." form without sign and empty values, then MD5(content + key). */
	public static String sign(Map<String, ?> params, String key) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
			if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().toString().length() == 0) {
				continue;
			}
			if (content.length() > 0) {
				content.append('&');
			}
			content.append(e.getKey()).append('=').append(e.getValue());
		}
		return sign(content.toString(), key);
	}

	/** Whether the "sign" entry of a reply matches the signature of its other entries. */
	public static boolean verify(Map<String, ?> params, String key) {
		Object given = params.get("sign");
		return given != null && given.toString().equalsIgnoreCase(sign(params, key));
	}

	/** Same as {@link #verify(Map, String)}; called by this name in the pay SDK. */
	public static boolean verifySign(Map<String, ?> params, String key) {
		return verify(params, key);
	}

	/** The text of every element of an XML reply that holds text, by element name. */
	public static HashMap<String, String> parseXml(String xml) throws XmlPullParserException, IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		if (xml == null) {
			return map;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
				map.put(tag, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			}
		}
		return map;
	}

	/** Same as {@link #parseXml(String)}; called by this name in the pay SDK. */
	public static HashMap<String, String> parseXmlToMap(String xml) throws XmlPullParserException, IOException {
		return parseXml(xml);
	}

	/** Same as {@link #parseXml(String)}; called by this name in the pay SDK. */
	public static HashMap<String, String> parseResult(String xml) throws XmlPullParserException, IOException {
		return parseXml(xml);
	}

	/** Same as {@link #parseXml(String)}; called by this name in the pay SDK. */
	public static HashMap<String, String> parseResponse(String xml) throws XmlPullParserException, IOException {
		return parseXml(xml);
	}

	/** The first signing certificate of an installed package, or null when it is not installed. */
	@SuppressWarnings("deprecation")
	public static byte[] getSignatureBytes(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			return info.signatures[0].toByteArray();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
