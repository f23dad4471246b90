package com.cmcc.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Brings up the soft keyboard for the pay SDK's password fields. */
public final class InputUtil {

	private InputUtil() {
	}

	public static void showSoftInput(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Same as {@link #showSoftInput(View)}; called by this name in the pay SDK. */
	public static void showKeyboard(View view) {
		showSoftInput(view);
	}

	/** Shows the keyboard for a field once it is attached (a dialog's field, before the window shows). */
	public static void setup(final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				showSoftInput(view);
			}
		});
	}
}
