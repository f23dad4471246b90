/*
 * Second step of a two-screen sign-up. It takes the phone number and SMS code from the fragment
 * arguments, collects a password twice, validates it and calls registerUser. Results go through
 * noticeMessage to a Handler that toasts and closes the progress dialog. On success, the host
 * activity is finished and LoginActivity is started for a result. No log is sent and no automatic
 * login follows.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 提交注册信息fragment
 */
public class RegisterSubmitFragment extends Fragment {
	private Activity activity;
	/**
	 * The same rule as RegisterFragment's pattern: 8 to 16 letters, digits or _~@#$^, anchored so
	 * that find() checks the whole string.
	 */
	private static Pattern mPasswordPattern = Pattern.compile("^[a-zA-Z\\d_~@#$^]{8,16}$");
	private Button mButtonSubmit;
	private EditText mEdtpassword;
	private EditText mEdtpasswordAgain;

	private Dialog mProgressDialog = null;
	private AuthnHelper mAuthnHelper;

	private String phoneNo;
	private String vaildCode;
	private String password;
	private String passwordAgain;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mAuthnHelper = LoginRegisterUtil.getAuthnHelper(activity);
		// Requires arguments holding phoneNo and vaildCode. Without a Bundle, getArguments()
		// returns null and this line throws.
		phoneNo = getArguments().getString("phoneNo");
		vaildCode = getArguments().getString("vaildCode");
		View wholeView = inflater.inflate(ResourcesUtil.getLayout("fragment_register_submit"), null);
		mButtonSubmit = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_go_register"));
		mEdtpassword = (EditText)wholeView.findViewById(ResourcesUtil.getId("edittext_password"));
		mEdtpasswordAgain = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_password_again"));
		// Sets the title in the host activity's layout, so the activity must contain a view with
		// that id.
		TextView registerTitle = (TextView) getActivity().findViewById(ResourcesUtil.getId("title"));
		registerTitle.setText(ResourcesUtil.getString("register"));
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks stop at the first failure, in this order: empty password, empty
				// confirmation, mismatch, then pattern. Each failure shows one toast.
				password = mEdtpassword.getText().toString();
				if (TextUtils.isEmpty(password)){
					showToast("请输入密码");
				}else {
					passwordAgain = mEdtpasswordAgain.getText().toString();
					if (TextUtils.isEmpty(passwordAgain)){
						showToast("请输入确认密码");
					}else {
						if (!password.equals(passwordAgain)){
							showToast("两次输入密码不一致");
						}else {
							Matcher matcher = mPasswordPattern.matcher(password);
							if (!matcher.find()) {
								showToast("密码由8-16位英文字母数字以及_~@#$^等特殊字符组成");
							} else {
								//提交注册信息
								showProgressDialog();
								mAuthnHelper.registerUser(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY,phoneNo,password,vaildCode, new TokenListener() {
									@Override
									public void onGetTokenComplete(JSONObject json) {
										Log.d("", "---------->json : " + json);
										// Only a non-null reply is acted on. 102000 is the success
										// value, and a missing code reads as -1.
										if (json != null) {
											int resultCode = json.optInt("resultCode", -1);
											if (resultCode == 102000){
												//注册成功
												Log.d("","---------->json : " + "注册成功");
												noticeMessage(1,"注册成功");
												// Posts the success toast, finishes the current
												// activity and starts LoginActivity for a result
												// with request code 0.
												getActivity().finish();
												Intent login = new Intent(getActivity(),LoginActivity.class);
												getActivity().startActivityForResult(login,0);
											}else {
												String message = json.optString("resultString");
												Log.d("","---------->json : " + "message:" + message);
												noticeMessage(1, message);
											}
										}
									}
								});
							}
						}
					}
				}
			}
		});
		return wholeView;
	}

	private void showToast(String message) {
		Toast.makeText(activity, message,Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发送消息给主线程
	 */
	private void noticeMessage(int what, String message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	// 用于更新UI的Handler
	Handler mHandler = new Handler() {
		// For what 1, this toasts the text and closes the progress dialog; other codes are
		// ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					String message = (String) msg.obj;
					showToast(message);
					dismisProgressDialog();
				}
				break;
			}
		}
	};

	/**
	 * 关闭进度框
	 */
	private void dismisProgressDialog() {
		// Clears the reference after cancelling, so a second call does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Each call replaces the stored reference, so only the latest dialog can be closed here.
		mProgressDialog = DialogManager.showProgressDialog(getActivity(),
				"提示", "正在登录...", null, null, false, true);
	}

}
