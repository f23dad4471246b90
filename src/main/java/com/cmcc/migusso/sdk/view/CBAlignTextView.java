package com.cmcc.migusso.sdk.view;

import android.content.Context;

/**
 * The justified text of the user-protocol page: the CBAlignTextView served on Maven Central
 * (me.codeboy.android:align-text-view), under the name the SDK uses.
 */
public class CBAlignTextView extends me.codeboy.android.aligntextview.CBAlignTextView {

	public CBAlignTextView(Context context) {
		super(context);
	}
}
