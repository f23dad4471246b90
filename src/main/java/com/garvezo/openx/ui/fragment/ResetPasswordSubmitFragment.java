/*
 * Final step of the two-screen password reset. It receives the phone number and verification code
 * as arguments, asks for the new password twice, checks it locally and sends all three to the auth
 * helper. On the success code it finishes the hosting activity and starts LoginActivity from it.
 * Otherwise the server's resultString goes through mHandler, which shows a toast and closes the
 * progress dialog.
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

public class ResetPasswordSubmitFragment extends Fragment {

	private EditText mEdtpassword;
	private Button mButtonSubmit;
	/**
	 * phoneNo and vaildCode are fixed from the arguments, while the two passwords are read on each
	 * click.
	 */
	private String phoneNo, vaildCode, password, passwordAgain;

	private Activity activity;
	private EditText mEdtpasswordAgain;

	private AuthnHelper mAuthnHelper;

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
		// The arguments must carry phoneNo and vaildCode, because getArguments returns null when
		// none were set and the lookup would then throw.
		Bundle bundle = getArguments();
		phoneNo = bundle.getString("phoneNo");
		vaildCode = bundle.getString("vaildCode");
		View wholeView = inflater.inflate(ResourcesUtil.getLayout("fragment_register_submit"), null);
		mButtonSubmit = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_go_register"));
		mEdtpassword = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_password"));
		mEdtpasswordAgain = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_password_again"));
		((TextView) getActivity().findViewById(ResourcesUtil.getId("title"))).setText(ResourcesUtil.getString("forget_password"));
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// Validation stops at the first failure in this order: empty password, empty
				// confirmation, mismatch, then the pattern.
				password = mEdtpassword.getText().toString();
				if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
					return;
				}else {
					passwordAgain = mEdtpasswordAgain.getText().toString();
					if(TextUtils.isEmpty(passwordAgain)){
						showToast("请输入确认密码");
						return;
					}else if (!password.equals(passwordAgain)){
						showToast("两次输入密码不一致");
						return;
					}
					Matcher matcher = mPasswordPattern.matcher(password);
					if(!matcher.find()){
						showToast("密码由8-16位英文字母数字以及_~@#$^等特殊字符组成");
						return;
					}
				}
				showProgressDialog();
				mAuthnHelper.resetPassword(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, phoneNo, password, vaildCode, new TokenListener() {
					@Override public void onGetTokenComplete(JSONObject json) {
						Log.d("", "---------->json : " + json);
						// Closing the dialog before inspecting the response keeps it from
						// outliving the request, and a null response changes nothing else.
						dismisProgressDialog();
						if(json!=null) {
							int resultCode = json.optInt("resultCode", -1);
							if (resultCode == 102000){
								noticeMessage(1, "密码重置成功");
								// The fragment may already be detached when the callback fires, in
								// which case getActivity returns null and navigation is skipped.
								Activity current = getActivity();
								if (current == null) {
									return;
								}
								current.finish();
								Intent  login = new Intent(current, LoginActivity.class);
								current.startActivityForResult(login, 0);
							}else{
								String message = json.optString("resultString");
								Log.d("" , "---------->json : message:" + message);
								noticeMessage(1, message);
							}
						}
					}
				});
			}
		});
		return wholeView;
	}

	private void showToast(String message){
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Bound to the looper of the thread that constructs the fragment. Toasts and dismissals queued
	 * from the SDK callback therefore run there, and only what == 1 is handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String message = (String) msg.obj;
					showToast(message);
					dismisProgressDialog();
					break;

			}
		}
	};

	private void noticeMessage(int what, String message){
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private Dialog mProgressDialog = null;
	private void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在登录...", null, null, false, true);
	}
	/**
	 * Nulling the field after cancel lets the callback and the handler both call this without
	 * effect the second time.
	 */
	private void dismisProgressDialog(){
		if(mProgressDialog!=null){
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Allows 8 to 16 letters, digits or _~@#$^, so "abc12345" passes and "abc1234" fails. A static
	 * field declared last is still initialised when the class loads, before any click.
	 */
	private static Pattern mPasswordPattern = Pattern.compile("^[a-zA-Z\\d_~@#$^]{8,16}$");
}
