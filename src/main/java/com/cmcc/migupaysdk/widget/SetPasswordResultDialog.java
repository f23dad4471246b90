/*
 * Reports whether setting or updating the payment password succeeded. The two flags passed to the
 * constructor choose one of four result strings and whether the extra hint text is shown. Confirm
 * is the only way out: it dismisses the dialog and then passes the success flag to the listener.
 * That listener must be set with setListener before the tap. The back key is blocked.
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
 * 设置支付密码结果；通过回调函数让调用者处理相关操作
 * 
 */
public final class SetPasswordResultDialog extends Dialog implements View.OnClickListener {

	protected Context context;
	// 操作成功
	private boolean success;
	// 视图：设置支付密码结果提示
	private TextView resultView;
	// 视图：确认操作
	private TextView confirmView;
	// 监听器，由调用者实现
	private ResultListener listener;
	// 提升语句
	private TextView resultMessView;
	// 顶部分页线
	private View lineView;
	// 支付密码修改时的UI提示
	private boolean update;

	/**
	 * Both Boolean arguments are unboxed into primitives, so they must be non-null.
	 */
	public SetPasswordResultDialog(Context context, Boolean result,Boolean update) {
		super(context);
		this.context = context;
		this.success = result;
		this.update = update;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_set_password_messge"));
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		lineView = findViewById(ResourceUtil.getId(context,
				"dialog_set_password_message_line"));
		this.lineView.setBackgroundResource(ResourceUtil.getColorId(context,
				"main_theme_color"));
		resultMessView = (TextView) findViewById(ResourceUtil.getId(context,
				"result_mess"));
		resultView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_result"));
		confirmView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_resultconfirm"));
		confirmView.setOnClickListener(this);
		// The flags choose the text: success with update gives update_success, success alone gives
		// set_passwordresultdialog_success, failure with update gives update_fail, and failure
		// alone gives set_passwordresultdialog_fail.
		if (success) {
			// INVISIBLE hides the hint but keeps its space, so the layout does not shift between
			// success and failure.
			resultMessView.setVisibility(View.INVISIBLE);
			if(update){
				resultView.setText(ResourceUtil.getStringId(context,"update_success"));
			}else{
				resultView.setText(ResourceUtil.getStringId(context,
					"set_passwordresultdialog_success"));
			}
		} else {
			resultMessView.setVisibility(View.VISIBLE);
			if(update){
				resultView.setText(ResourceUtil.getStringId(context,"update_fail"));
			}else{
				resultView.setText(ResourceUtil.getStringId(context,
					"set_passwordresultdialog_fail"));
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context,
				"tv_resultconfirm")) {
			// Both branches dismiss first and then report the stored success flag. The tap itself
			// carries no choice.
			if (success) {
				dismiss();
				listener.onResult(true);
			} else {
				dismiss();
				listener.onResult(false);
			}
		}
	}

	/**
	 * 内部类，监听器，由调用者实现
	 * 
	 */
	public interface ResultListener {
		/**
		 * Receives the same value that was passed to the constructor as the result.
		 */
		public void onResult(boolean result);
	}

	/**
	 * 设置监听器
	 */
	public void setListener(ResultListener listener) {
		// Must be called before the user taps confirm, because onClick calls the listener without
		// a null check.
		this.listener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every BACK event returns before reaching super, so back never closes the result dialog.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:// 屏蔽返回按钮
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
