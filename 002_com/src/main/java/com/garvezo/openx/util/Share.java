package com.garvezo.openx.util;

import android.text.TextUtils;

/**
 * The link a detail screen shares: the app's share page (the one the menus share) for one piece
 * of content, with its package and content type (20 music, 40 comic, 41 cartoon, ...).
 */
public class Share {

	public static String createShareText(String contentId, String packageId, String contentType) {
		StringBuilder url = new StringBuilder("http://share.example/h5/api/h5/").append(LoginRegisterUtil.sAppId);
		url.append("?contentId=").append(contentId == null ? "" : contentId);
		if (!TextUtils.isEmpty(packageId)) {
			url.append("&packageId=").append(packageId);
		}
		url.append("&contentType=").append(contentType);
		return url.toString();
	}
}
