/*
 * Signs a user in through the AuthnHelper in one of two ways: by phone number plus an SMS code, or
 * by one-tap login with no number. The SMS code is requested with business type "3". The button's
 * 60-second countdown starts only once the code request succeeds. Both token callbacks end in
 * parseJson. On result 102000 it stores the pass id and token and sends the token to a checkToken
 * endpoint. It then parses the XML reply into a UserInfo. If that succeeds, it saves login state,
 * queries orders, loads the user icon, posts a login event and finishes the activity. Failures
 * reach the user as toasts through mHandler, which also dismisses the progress dialog. phoneNo is
 * shared between the click handlers and parseJson.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.GenericActivity;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.loader.UserIconLoader;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.UserIconInfo;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.TimeCountUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FastLoginFragment extends BaseFragment {
	public static final String TOKEN_TYPE_TEST = "0";
	public static final String TOKEN_TYPE_ONLINE = "1";

	private AuthnHelper mAuthnHelper;
	private View view;
	private Button mNomalLoginBtn, mFastLoginBtn, mAchieveCodeBtn; 
	private EditText mPhoneNumEt,mAuthCodeEt;
	/**
	 * mReqTime is stamped when a code login starts; when a callback returns null json,
	 * mActionResponseTime holds the elapsed milliseconds since then.
	 */
	private long mReqTime , mActionResponseTime;
	private String mAuthCode, phoneNo, authCode;
	private TimeCountUtil timeCountUtil;
	private TextView mTitleTv;
	private ImageView mBackIv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(ResourcesUtil.getLayout("fragment_fast_login"), null);
		mAuthnHelper = LoginRegisterUtil.getAuthnHelper(getActivity());
		TextView titleTv = (TextView) getActivity().findViewById(ResourcesUtil.getId("title"));
		// Writes to the host activity's view, so the activity's layout must contain the id
		// "title".
		titleTv.setText("快速登录");
		initViews();
		return view;
	}
	private void initViews() {
		mPhoneNumEt = (EditText) view.findViewById(ResourcesUtil.getId("edittext_user"));
		mAuthCodeEt = (EditText) view.findViewById(ResourcesUtil.getId("edittext_vaild_code"));
		mNomalLoginBtn = (Button) view.findViewById(ResourcesUtil.getId("btn_nomal_login"));
		mFastLoginBtn = (Button) view.findViewById(ResourcesUtil.getId("btn_fast_login"));
		mAchieveCodeBtn= (Button) view.findViewById(ResourcesUtil.getId("btn_achieve_authcode"));
		mAchieveCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes any dialog still open before getSmsCode may open a new one.
				dismisProgressDialog();
				getSmsCode("3");
				// The countdown runs 60000 ms in 1000 ms ticks on the code button, but it is only
				// started in registerParseJson after a successful reply.
				timeCountUtil = new TimeCountUtil(getActivity(), 60 * 1000, 1000,mAchieveCodeBtn);
			}
		});
		
		mNomalLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				phoneNo = mPhoneNumEt.getText().toString();
				if (TextUtils.isEmpty(phoneNo)) {
					showToast("请输入手机号码");
				} else {
					authCode = mAuthCodeEt.getText().toString();
					if (TextUtils.isEmpty(authCode)) {
						showToast("请输入验证码");
					} else {
						mReqTime = System.currentTimeMillis();
						showProgressDialog();
						mAuthnHelper.getAccessTokenByCondition(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, 3, phoneNo, authCode ,new TokenListener() {
							@Override
							public void onGetTokenComplete(JSONObject json) {
								if (json == null) {
									dismisProgressDialog();
									mActionResponseTime = System
											.currentTimeMillis()
											- mReqTime;
								} else {
									Log.i("", "------->onGetTokenComplete:"+json.optInt("resultCode", -1));
									parseJson(json);
								}
							}
						});
						
					}
				}
			}
		});
		
		mFastLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cleared because one-tap login takes no typed number, so parseJson stores null as
				// "MiguName".
				phoneNo = null;
				mAuthnHelper.getAccessToken(LoginRegisterUtil.APP_ID,LoginRegisterUtil.APP_KEY, null, "default",new TokenListener() {
					@Override
					public void onGetTokenComplete(JSONObject json) {
						if (json == null) {
							dismisProgressDialog();
							mActionResponseTime = System.currentTimeMillis()
									- mReqTime;
						} else {
							Log.d("yijiandenglu", "一键登录成功");
							parseJson(json);
						}
					}
				});
				
			}
		});
	}
	private void parseJson(JSONObject json) {
		int resultCode = json.optInt("resultCode", -1);

		Log.d("", "----resultCode"+resultCode+"===102000");
		
		// Only 102000 takes the success branch; any other code, including -1 when resultCode is
		// absent, goes to the failure branch.
		if (resultCode == 102000) {
			String token = json.optString("token", null);
			String passid = json.optString("passid", null);
			String sourceId = json.optString("sourceid", null);
			String url = "http://203.0.113.14:8081/miguInterface/api/migu/checkToken";
	Log.d("", "------->url："+url);
			LoginRegisterUtil.setPassId(passid);
			LoginRegisterUtil.setToken(token);

			 Map<String, String> paramValues = new HashMap<String, String>();
			 paramValues.put("token", token);
			 paramValues.put("sourceId", LoginRegisterUtil.APP_SOURCEID);

			String xml = NetManager.request(getActivity(), url, paramValues);
			Log.d("", "------->parseJson-xml："+xml);
		
			// A null user means the check was rejected; LoginRegisterUtil.failedCode then decides
			// which message is shown.
			UserInfo user = LoginRegisterUtil.parseXml(xml);
			if (user == null) {
				if ("20002".equals(LoginRegisterUtil.failedCode)) {
					noticeMessage(1, "该应用不支持此运营商号码登录");
				} else {
					noticeMessage(1, "登录失败");
				}
			} else {
				DataStore.setInternalData(getActivity(), "MiguName", phoneNo);
				LoginRegisterUtil.usessionId = user.getUsessionId();
				user.setPassid(passid);
				user.setToken(token);
				user.setSourceId(sourceId);
				SharedPreferencesUtil.saveAutoLogin(getActivity(), true);
				OrderHelper.queryOrder(getActivity());
				
				UserIconInfo userIcon = UserIconLoader.getUserIconInfo(getActivity(), 1);
				// The icon goes on the user held by LoginRegisterUtil, not on the local user
				// parsed above.
				if(userIcon!=null) LoginRegisterUtil.getUser().setUserIcon(userIcon.getIcon());
				
				// Result 10087 is handed to the calling activity before it finishes.
				getActivity().setResult(10087);
				EventBus.getDefault().post(new LoginStateEvent("loginState", "success", user));
				GenericActivity.sendRefresh(getActivity(), "loginStateChanged", null);
				getActivity().finish();
				
			}
		} else {
			String resultStr = json.optString("resultString", null);
			Log.d("", "------>resultStr"+resultStr);
			// The server's resultString is shown as is and may be null; the fail event carries no
			// user.
			noticeMessage(1, resultStr);
			EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail", null));
		}
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * messages sent from token callbacks run their toast and dialog dismissal on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismisProgressDialog();
			switch (msg.what) {
			// Only what == 1 shows a toast; any other value just dismisses the dialog.
			case 1:
				String message = (String)msg.obj;
				showToast(message);
				break;
			default:
				break;
			}
		}
	};

	private void noticeMessage(int what, String message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * With an empty number it only shows a toast and sends no request, so no countdown is started.
	 */
	private void getSmsCode(String busiType) {
		phoneNo = mPhoneNumEt.getText().toString();
		if (TextUtils.isEmpty(phoneNo)) {
			showToast("请输入手机号码");
		} else {
			showProgressDialog();
			mAuthnHelper.getSmsCode(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, phoneNo, busiType,
			new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject json) {
					Log.d("", "---->"+json);
					// The dialog closes on every reply, null included; a null reply is otherwise
					// ignored.
					dismisProgressDialog();
					if (json != null) {
						registerParseJson(json);
					}
				}
			});
		}
	}
	private void registerParseJson(JSONObject json) {
		int resultCode = json.optInt("resultCode", -1);

		if (resultCode == 102000){
			Log.d("", "----resultCode==AuthnConstants.CLIENT_CODE_SUCCESS");
			dismisProgressDialog();
			// Failure replies are only logged, so the code button stays usable without a
			// countdown.
			timeCountUtil.start();
			LoginRegisterUtil.hideInputMethod(getActivity(), mPhoneNumEt);
		} else {
			String resultStr = json.optString("resultString", null);
			Log.d("", "------>resultStr"+resultStr);
		}
	}
	
	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private Dialog mProgressDialog = null;
	private void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在提交...", null,
				null, false, true);
	}

	private void dismisProgressDialog() {
		// The null check and reset let this run any number of times, even when no dialog is
		// showing.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
}
