/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * builds and shows the dialogs DialogManager asks for. The default look is the platform's
 * AlertDialog / ProgressDialog; an app installs its own look with DialogManager.setDialogCreator.
 * Buttons map by index: 0 positive, 1 negative, 2 neutral.
 */
package cn.emagsoftware.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class DialogCreator {

	private static final int[] WHICH = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
			DialogInterface.BUTTON_NEUTRAL };

	/** The context a view dialog's content view should be inflated with to match the dialog's theme. */
	protected Context convertThemeForViewDialog(Context context) {
		return context;
	}

	protected Dialog showAlertDialog(Context context, String title, String msg, String[] buttonsText,
			DialogInterface.OnClickListener buttonClickListener, boolean cancelable, BeforeShowCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		return show(addButtons(builder, buttonsText, buttonClickListener).setCancelable(cancelable).create(), callback);
	}

	protected Dialog showViewDialog(Context context, String title, View view, String[] buttonsText,
			DialogInterface.OnClickListener buttonClickListener, boolean cancelable, BeforeShowCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
		return show(addButtons(builder, buttonsText, buttonClickListener).setCancelable(cancelable).create(), callback);
	}

	protected Dialog showProgressDialog(Context context, String title, String msg, String[] buttonsText,
			DialogInterface.OnClickListener buttonClickListener, boolean cancelable, BeforeShowCallback callback) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(title);
		pd.setMessage(msg);
		pd.setIndeterminate(true);
		if (buttonsText != null) {
			for (int i = 0; i < buttonsText.length && i < WHICH.length; i++) {
				pd.setButton(WHICH[i], buttonsText[i], buttonClickListener);
			}
		}
		pd.setCancelable(cancelable);
		return show(pd, callback);
	}

	private static AlertDialog.Builder addButtons(AlertDialog.Builder builder, String[] buttonsText,
			DialogInterface.OnClickListener listener) {
		if (buttonsText != null) {
			if (buttonsText.length >= 1) {
				builder.setPositiveButton(buttonsText[0], listener);
			}
			if (buttonsText.length >= 2) {
				builder.setNegativeButton(buttonsText[1], listener);
			}
			if (buttonsText.length >= 3) {
				builder.setNeutralButton(buttonsText[2], listener);
			}
		}
		return builder;
	}

	private static Dialog show(Dialog dialog, BeforeShowCallback callback) {
		if (callback != null) {
			callback.onBeforeShow(dialog);
		}
		dialog.show();
		return dialog;
	}
}
