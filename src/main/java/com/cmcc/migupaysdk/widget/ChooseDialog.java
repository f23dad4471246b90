/*
 * A modal two-button prompt sized to the full display width. It reports the user's choice through
 * the IntCallback given to the constructor, passing 1 for confirm and 0 for cancel, then dismisses
 * itself. The four text setters write into views that are first looked up in onCreate, so they
 * work only after the dialog has been created, for example after show(). Neither the back key nor
 * a touch outside the window can close it.
 */
package com.cmcc.migupaysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migupaysdk.callback.IntCallback;
import com.cmcc.util.ResourceUtil;

/**
 * Dialog组件
 * 
 */
public final class ChooseDialog extends Dialog implements View.OnClickListener {

	protected Context context;
	private TextView titleUpView;
	private TextView titleDownView;
	private TextView confirmView;
	private TextView cancelView;

	/**
	 * Called directly from onClick without a null check, so the constructor must receive a
	 * non-null callback.
	 */
	private IntCallback listener;

	public ChooseDialog(Context context, IntCallback listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_choose"));
		titleUpView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_up"));
		titleDownView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_down"));
		confirmView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_confirm"));
		cancelView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_cancel"));
		// The width is set to the display width in pixels. On a 1080-pixel-wide screen,
		// params.width becomes 1080 and the height is left unchanged.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		params.width = size.x;
		getWindow().setAttributes(params);
		window.setGravity(Gravity.CENTER);
		// The default dialog frame is replaced with a transparent one, so only the layout's own
		// drawing shows.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Together with dispatchKeyEvent, this leaves the two buttons as the only way to close the
		// dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	/**
	 * 设置提示片段上
	 */
	public void setTitleUp(int res) {
		titleUpView.setText(res);
	}

	/**
	 * 设置提示片段下
	 */
	public void setTitleDown(int res) {
		this.titleDownView.setText(res);
	}

	/**
	 * 设置按钮文字
	 */
	public void setConfirmText(int res) {
		confirmView.setText(res);
	}

	/**
	 * 取消按钮文字
	 */
	public void setCancelText(int res) {
		cancelView.setText(res);
	}

	@Override
	public void onClick(View v) {
		// Both IDs are resolved by name again at click time rather than cached.
		if (v.getId() == ResourceUtil.getId(context,
				"tv_confirm")) {
			// The listener is notified before dismiss(), so it sees the dialog while it is still
			// showing.
			listener.onResult(1);
			dismiss();
		} else if (v.getId() == ResourceUtil.getId(context,
				"tv_cancel")) {
			listener.onResult(0);
			dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every BACK event, press and release alike, returns without reaching super, so the
		// default back handling never runs. All other keys pass through normally.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:// 屏蔽返回按钮
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
