package com.cmcc.migupaysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.cmcc.util.ResourceUtil;

/**
 * The popup that explains the coin account on the pay screen; a touch outside closes it.
 */
public final class PopupDialog extends Dialog {

	private final Context context;

	public PopupDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "dialog_migu_money_desc"));
		setCanceledOnTouchOutside(true);
	}
}
