/*
 * Asks for a payment password and checks it with the server. The text handed to the password
 * view's a(String) callback is stored and sent through a new PasswordVerifier together with the
 * passid. On success, the warning is hidden, VerifyListener receives true, and the dialog closes.
 * On failure, the warning shows a message, VerifyListener receives false, and the dialog stays
 * open so the user can try again. The cancel button closes the dialog without notifying the
 * listener.
 */
package com.cmcc.migupaysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.util.InputUtil;
import com.cmcc.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 确认密码对话框，工具类，使用回调函数
 * 
 */
public final class ConfirmPasswordDialog extends Dialog {

	/**
	 * This context is used for every resource lookup by name and is also handed to
	 * PasswordVerifier, which uses it for its toasts.
	 */
	protected Context context;
	// 标记是否签名验证通过
	boolean isVerfity = false;
	// 密码
	String passWord = "";
	// 支付用户标识
	String passid;
	// 密码输入框
	GridPasswordView password;
	// 分页线
	private View dialogConfirmLinView;
	// 密码异常提示
	TextView warning;
	// 取消按钮
	protected TextView back;
	// 监听器，由调用者实现
	protected VerifyListener listener;

	public ConfirmPasswordDialog(Context context, String passid,
			VerifyListener listener) {
		super(context);
		this.context = context;
		this.passid = passid;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_confirm_password"));
		dialogConfirmLinView = findViewById(ResourceUtil.getId(context,
				"dialog_confirm_password_line"));
		this.dialogConfirmLinView.setBackgroundResource(ResourceUtil
				.getColorId(context, "grey_line"));
		getWindow().setGravity(Gravity.CENTER);
		// Touching outside the window does not close the dialog. setCancelable is never called, so
		// it keeps the Dialog default.
		setCanceledOnTouchOutside(false);
		// 密码输入框
		password = (GridPasswordView) findViewById(ResourceUtil.getId(context,
				"password_view"));
		// 密码异常提示
		warning = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_password_input_error"));
		back = (TextView) findViewById(ResourceUtil.getId(context,
				"dialog_cancel"));
		// Dismissing here skips VerifyListener, so the caller gets no result when the user backs
		// out.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmPasswordDialog.this.dismiss();
			}
		});
		InputUtil.setup(password);
		password.a(new GridPasswordView.a() {

			@Override
			public void a(String text) {
				ConfirmPasswordDialog.this.passWord = text;
				// A fresh verifier is built for every entry. The request is asynchronous, so these
				// callbacks run later, once the verifier's handler receives the response.
				new PasswordVerifier(ConfirmPasswordDialog.this.context,
						ConfirmPasswordDialog.this.passid,
						ConfirmPasswordDialog.this.passWord)
						.verify(new PasswordVerifier.PasswordVerifyCallback() {

							@Override
							public void onSuccess() {
								// The flag is set before the listener call so that onVerified
								// receives true.
								ConfirmPasswordDialog.this.isVerfity = true;
								warning.setVisibility(View.INVISIBLE);
								ConfirmPasswordDialog.this.listener
										.onVerified(isVerfity);
								ConfirmPasswordDialog.this.dismiss();

							}

							@Override
							public void onFailure(int code, String message) {
								password.b();
								warning.setVisibility(View.VISIBLE);
								// Code 9102 always gets this fixed text. Any other code shows the
								// server message exactly as the verifier passed it on.
								if (code == 9102) {
									warning.setText("支付密码输入错误，请重新输入");
								} else {
									warning.setText(message);
								}
								ConfirmPasswordDialog.this.isVerfity = false;
								ConfirmPasswordDialog.this.listener
										.onVerified(isVerfity);

							}
						});
			}

			@Override
			public void a() {
				// The no-argument a() callback hides the warning again.
				warning.setVisibility(View.INVISIBLE);
			}
		});

	}

	/**
	 * Receives true once, just before the dialog closes. It receives false after each rejected
	 * attempt.
	 */
	public interface VerifyListener {
		public void onVerified(boolean verified);
	}

}
