package com.garvezo.openx.util;

import android.content.Context;
import android.content.Intent;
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

	/** Offers the text to the apps that take shared text (the system's share chooser). */
	public static void shareText(Context context, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
