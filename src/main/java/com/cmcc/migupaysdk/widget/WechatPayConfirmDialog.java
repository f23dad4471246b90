/*
 * A confirmation prompt whose two buttons behave identically: either one calls
 * ActionListener.onAction and then cancels the dialog. The listener must be set through
 * setListener before a tap. Back, outside touches and cancellation by the system are all disabled,
 * so a button is the only way out.
 */
package com.cmcc.migupaysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;

/**
 * Dialog组件
 * 
 */
public final class WechatPayConfirmDialog extends Dialog implements View.OnClickListener {

	protected Context context;

	private TextView confirmView;
	private TextView cancelView;

	private ActionListener listener;

	public WechatPayConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_confirm_wechatpay"));

		confirmView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_confirm"));
		cancelView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_cancel"));

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// The default dialog frame is replaced with a transparent one.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Confirm and cancel are not told apart, so the listener learns only that a button was
		// tapped.
		if ((v.getId() == ResourceUtil.getId(context, "tv_confirm"))
				|| (v.getId() == ResourceUtil.getId(context, "tv_cancel"))) {
			listener.onAction();
			// Unlike dismiss(), cancel() also fires any OnCancelListener registered on the dialog
			// before closing it.
			cancel();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses never reach super, so they cannot close the dialog.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:// 屏蔽返回按钮
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 回调函数，由调用者实现
	 * 
	 */
	public interface ActionListener {
		public void onAction();
	}

	/**
	 * 设置监听器
	 */
	public void setListener(ActionListener listener) {
		// Must be called before either button is tapped, because onClick calls the listener
		// without a null check.
		this.listener = listener;
	}
}
