/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * one place that shows alert, view and progress dialogs through the installed DialogCreator
 * (the platform look unless the app sets its own) and returns the shown dialog.
 * cancelable goes to the creator; isNotAutoDismiss keeps a platform AlertDialog open after a
 * button press, leaving the dismiss to the listener.
 */
package cn.emagsoftware.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class DialogManager {

	private static DialogCreator sCreator = new DialogCreator() {
	};

	private DialogManager() {
	}

	public static void setDialogCreator(DialogCreator creator) {
		sCreator = creator;
	}

	public static Dialog showAlertDialog(Context context, String title, String msg, String[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean isNotAutoDismiss) {
		return sCreator.showAlertDialog(context, title, msg, buttons, listener, cancelable,
				callback(listener, isNotAutoDismiss));
	}

	public static Dialog showAlertDialog(Context context, int title, int msg, int[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean isNotAutoDismiss) {
		return showAlertDialog(context, context.getString(title), context.getString(msg), texts(context, buttons),
				listener, cancelable, isNotAutoDismiss);
	}

	public static Dialog showViewDialog(Context context, String title, View view, String[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean isNotAutoDismiss) {
		return sCreator.showViewDialog(context, title, view, buttons, listener, cancelable,
				callback(listener, isNotAutoDismiss));
	}

	public static Dialog showViewDialog(Context context, int title, View view, int[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean isNotAutoDismiss) {
		return showViewDialog(context, context.getString(title), view, texts(context, buttons), listener, cancelable,
				isNotAutoDismiss);
	}

	public static Dialog showProgressDialog(Context context, String title, String msg, String[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean isNotAutoDismiss) {
		return sCreator.showProgressDialog(context, title, msg, buttons, listener, cancelable,
				callback(listener, isNotAutoDismiss));
	}

	private static String[] texts(Context context, int[] ids) {
		if (ids == null) {
			return null;
		}
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = context.getString(ids[i]);
		}
		return texts;
	}

	/** Rewires a platform AlertDialog's buttons, once shown, to call the listener without dismissing. */
	private static BeforeShowCallback callback(final DialogInterface.OnClickListener listener,
			boolean isNotAutoDismiss) {
		if (!isNotAutoDismiss) {
			return null;
		}
		return new BeforeShowCallback() {
			@Override
			public void onBeforeShow(Dialog dialog) {
				if (!(dialog instanceof AlertDialog)) {
					return;
				}
				final AlertDialog ad = (AlertDialog) dialog;
				ad.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
								DialogInterface.BUTTON_NEUTRAL };
						for (final int w : which) {
							Button b = ad.getButton(w);
							if (b != null) {
								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (listener != null) {
											listener.onClick(ad, w);
										}
									}
								});
							}
						}
					}
				});
			}
		};
	}
}
