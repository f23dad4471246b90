package com.cmcc.util;

import android.content.Context;

/**
 * The pay SDK's waiting dialog: the sign-in SDK's LoadingDialog (spinner and text), shown with the
 * text of each call.
 */
public final class LoadingDialog {

	private final Context context;
	private com.cmcc.migusso.sdk.dialog.LoadingDialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	/** Shows the dialog with a string resource's text. */
	public void show(int textId) {
		show(context.getString(textId));
	}

	/** Shows the dialog with the text, in place of one already showing. */
	public void show(String text) {
		dismiss();
		dialog = new com.cmcc.migusso.sdk.dialog.LoadingDialog(context, text);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
