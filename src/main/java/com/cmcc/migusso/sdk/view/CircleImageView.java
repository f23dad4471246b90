package com.cmcc.migusso.sdk.view;

import android.content.Context;

/**
 * The round avatar of the user page: the CircleImageView served on Maven Central
 * (de.hdodenhof:circleimageview), under the name the SDK uses.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}
}
