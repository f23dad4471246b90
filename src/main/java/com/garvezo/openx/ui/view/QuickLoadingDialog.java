package com.garvezo.openx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

/**
 * A small waiting dialog (layout qg_dialog_loading) with a prompt; a tap on it goes to the
 * listener given at creation (the callers dismiss it there).
 */
public class QuickLoadingDialog extends Dialog {

	private final TextView mPrompt;

	public QuickLoadingDialog(Context context, View.OnClickListener onTapListener) {
		super(context, ResourcesUtil.getStyle("dialog"));
		setContentView(ResourcesUtil.getLayout("qg_dialog_loading"));
		setCancelable(false);
		mPrompt = (TextView) findViewById(ResourcesUtil.getId("qg_tvPrompt"));
		findViewById(ResourcesUtil.getId("qg_dialog_root")).setOnClickListener(onTapListener);
	}

	public void setShowWaitPromptMessage(int resId) {
		mPrompt.setText(resId);
	}
}
