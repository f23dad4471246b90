/*
 * Sends account requests from the host app to an SSO service bound inside the same package, and
 * hands each reply back as JSON to a TokenListener. Each request method validates its arguments,
 * claims the requestInProgress gate and fills a Bundle with a command id and parameters, most of
 * them through putCheckAppParams. It then calls invokeService, which sends at once if a binder is
 * held, or binds first and sends from onServiceConnected. The service answers through the callback
 * field, which converts the reply Bundle to JSON and passes it to finishWithResult; that method
 * unbinds, drops the binder, reopens the gate and notifies the listener stored last. appId, passId
 * and appChecked are static and shared by all instances, while the gate and listener belong to
 * each instance; the remaining methods open SDK pages or dialogs, or forward settings to MiguUI
 * and ActivityCollector.
 */
package com.cmcc.migusso.sdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.migusso.sdk.activity.ActivityCollector;
import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.ThirdEventListener;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.dialog.UpgradeRemindDialog;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;
import com.cmcc.util.LogUtil;
import com.cmcc.util.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * AuthnHelper: the auth helper class, it provides the auth methods through
 * an instance of this class
 * 
 */
public class AuthnHelper {
	/**
	 * Binder proxy for the SSO service, set in onServiceConnected and cleared by every
	 * finishWithResult, so a request made after a finished one binds again.
	 */
	private ISsoService ssoService = null;
	/**
	 * Connection for the current bind; finishWithResult unbinds it and sets it to null only after
	 * onServiceConnected has set serviceBound.
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * Shared by all instances and written only by putCheckAppParams.
	 */
	private static String appId;
	/**
	 * Receives the next finishWithResult outcome and is overwritten by each request method before
	 * its checks; cleanSSO and getSmsCode store it without a null check, and finishWithResult
	 * skips a null listener.
	 */
	private TokenListener tokenListener = null;
	private Context context;
	/**
	 * Kept per instance, so two AuthnHelper objects can each have a request running at the same
	 * time.
	 */
	private boolean requestInProgress = false;
	/**
	 * Set to true by a 102000 reply in callback and never set back to false in this class.
	 */
	private static boolean appChecked = false;
	/**
	 * True from onServiceConnected until finishWithResult or onServiceDisconnected; it limits
	 * unbindService to a bind that actually connected.
	 */
	private boolean serviceBound = false;
	/**
	 * Taken from the passid of the latest successful login-type reply and sent by cleanSSO; it is
	 * null until such a reply arrives.
	 */
	private static String passId;

	public AuthnHelper(Context ctx) {
		// Only the application context is kept, so no Activity is held; this is also why every
		// startActivity here adds FLAG_ACTIVITY_NEW_TASK.
		context = ctx.getApplicationContext();
	}

	/**
	 * 
	 * 获取accessToken
	 * 
	 * @param appId
	 *            应用ID,不能为空
	 * 
	 * @param appKey
	 *            应用密钥,不能为空
	 * 
	 * @param userName
	 *            用户名称
	 * @param loginType
	 *            登录方式,为空或包含default时使用默认值
	 * 
	 * @param listener
	 *            接口调用监听者
	 * 
	 */
	public synchronized void getAccessToken(String appId, String appKey, String userName,
			String loginType, TokenListener listener) {

		// A null listener makes the call a silent no-op, because no result could be delivered.
		if (listener == null) {
			return;
		}
		tokenListener = listener;

		// An empty appId or appKey ends through finishWithResult with 102203, before the busy
		// check runs.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		// Only one request may run at a time, and only finishWithResult clears requestInProgress.
		// A rejected caller gets 102204 directly; tokenListener is replaced above, so the running
		// request will also report to this new listener.
		if (requestInProgress) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}

		requestInProgress = true;

		// A null or empty value, or any value containing default such as "wap,default", becomes
		// "gba,wap,datasms,mannal"; any other value is sent unchanged.
		if (TextUtils.isEmpty(loginType) || loginType.indexOf("default") != -1) {
			loginType = "gba,wap,datasms,mannal";
		}

		// 3 travels as nextcommandid, and callback builds a 102000 reply for command 3 with
		// loginJson.
		int commandid = 3;

		Bundle option = new Bundle();

		option.putString("logintype", loginType);
		option.putString("issipapp", "1");

		// The same user name is sent under both username and showuname.
		option.putString("username", userName);
		option.putString("showuname", userName);

		// putCheckAppParams adds commandid 2, appkey, appid and the package name; invokeService
		// then adds sdkVersion and sends the Bundle.
		putCheckAppParams(option, appId, appKey, commandid);
		invokeService(option, callback);
	}

	/**
	 * 
	 * 按条件获取accessToken
	 * 
	 * @param appId
	 *            应用ID,不能为空
	 * 
	 * @param appKey
	 *            应用密钥,不能为空
	 * 
	 * @param authnType
	 *            取值有1、2、3; 当userName、password、listener均为null时,
	 *            2打开登录页面,3打开短信登录页面
	 * 
	 * @param userName
	 *            用户名称,不能为空,且不能包含逗号
	 * 
	 * @param password
	 *            用户密码
	 * 
	 * @param listener
	 *            接口调用监听者
	 * 
	 */
	public synchronized void getAccessTokenByCondition(String appId, String appKey,
			int authnType, String userName, String password,
			TokenListener listener) {
		// MiguUI receives appId and appKey before any check, and this includes the page-opening
		// path below.
		MiguUI.getInstance().setAppid(appId);
		MiguUI.getInstance().setAppkey(appKey);
		// With all three null, authnType 2 opens LoginActivity, 3 opens SmsLoginActivity and any
		// other value does nothing; the gate and listener are left untouched.
		if (userName == null && password == null && listener == null) {
			Intent intent;
			switch (authnType) {
			case 2:
				// LoginActivity
				intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			case 3:
				// SmsLoginActivity
				intent = new Intent(context, SmsLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			default:
				break;
			}
			return;
		}

		// Outside page mode a listener is required; for example, a userName with a null listener
		// returns without any effect.
		if (listener == null) {
			return;
		}
		tokenListener = listener;

		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(userName)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		// A comma in the name is answered locally with 103106 and a fixed resultString, and the
		// service is not contacted.
		if (userName.contains(",")) {
			JSONObject rjson = new JSONObject();
			try {
				rjson.put("resultCode", 103106);
				rjson.put("resultString", "账号或密码错误");
			} catch (JSONException e) {
				LogUtil.error("JSONException error", e);
			}

			finishWithResult(rjson);

			return;
		}
		if (requestInProgress) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}

		requestInProgress = true;

		int commandid = 0;

		// authnType selects the command: 1 gives 4, 2 gives 5 and 3 gives 6. Any other value ends
		// with 102203 after the gate was set, and finishWithResult clears the gate again.
		switch (authnType) {
		case 1:
			commandid = 4;
			break;

		case 2:
			commandid = 5;
			break;

		case 3:
			commandid = 6;
			break;

		default:
			new StringBuilder(
					"startGetTokenByCondition, authnType is [").append(
					authnType).append("].");

			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		Bundle option = new Bundle();

		option.putString("username", userName);
		option.putString("showuname", userName);
		option.putString("issipapp", "1");
		// password may be null or empty; only appId, appKey and userName are required.
		option.putString("password", password);

		putCheckAppParams(option, appId, appKey, commandid);
		invokeService(option, callback);
	}

	/**
	 * 调用此接口以取访问令牌，第三方登录.
	 * 
	 * @param appId
	 *            应用ID,不能为空
	 * 
	 * @param appKey
	 *            应用密钥,不能为空
	 * 
	 * @param openId
	 *            openID
	 * 
	 * @param openIdType
	 *            openIdType
	 * 
	 * @param nickname
	 *            昵称
	 * 
	 * @param headImageUrl
	 *            头像路径
	 * 
	 * @param listener
	 *            接口调用监听者
	 * 
	 */
	public synchronized void getAccessTokenByThirdLogin(String appId, String appkey,
			String openId, String openIdType, String nickname,
			String headImageUrl, TokenListener listener) {

		// check parameters
		if (listener == null) {
			return;
		}
		tokenListener = listener;

		// headImageUrl is the only optional field; any of the other four left empty gives 102203.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(openId) || TextUtils.isEmpty(openIdType)
				|| TextUtils.isEmpty(nickname)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));
			return;
		}
		if (requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));
			return;
		}
		requestInProgress = true;
		// 22 is one of the commands whose successful reply also records passId.
		int commandId = 22;

		Bundle option = new Bundle();

		option.putString("openID", openId);
		option.putString("openIDType", openIdType);
		option.putString("nickname", nickname);
		option.putString("headImageUrl", headImageUrl);
		option.putString("issipapp", "1");

		putCheckAppParams(option, appId, appkey, commandId);
		invokeService(option, callback);
	}

	/**
	 * 切换用户，获取TOKEN.
	 * 
	 * @param userName
	 *            用户名称,不能为空
	 * 
	 * @param listener
	 *            接口调用监听者
	 */
	public synchronized void changeAccount(String userName, TokenListener listener) {
		// check parameters
		if (listener == null) {
			return;
		}
		tokenListener = listener;
		if (requestInProgress) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}

		// Needs an earlier 102000 reply on any instance, or the call ends with 102202; this check
		// comes after the busy check.
		if (!appChecked) {
			finishWithResult(AuthResponses.resultCodeJson(102202));

			return;
		}

		// The gate is set before the empty-name check, so a 102203 here passes through
		// finishWithResult, which clears the gate.
		requestInProgress = true;

		if (TextUtils.isEmpty(userName)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		int commandid = 8;

		Bundle option = new Bundle();

		option.putString("username", userName);
		// Sent directly as command 8 with the stored static appId, without putCheckAppParams and
		// without an appkey.
		option.putInt("commandid", commandid);
		option.putString("appid", appId);

		invokeService(option, callback);
	}

	/**
	 * 获取本机已经登录过的所有有效用户名称
	 * 
	 * @param appId
	 * @param appKey
	 * @param listener
	 */
	public synchronized void getAccountList(String appId, String appKey,
			TokenListener listener) {
		// check parameters
		if (listener == null) {
			return;
		}
		tokenListener = listener;

		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		if (requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}

		requestInProgress = true;
		// Command 7 shares userListJson with command 8 from changeAccount when callback handles
		// the reply.
		int commandId = 7;
		Bundle option = new Bundle();
		// Only the fields added by putCheckAppParams are sent.
		putCheckAppParams(option, appId, appKey, commandId);
		invokeService(option, callback);
	}

	/**
	 * 注销用户【自有账号】，清除SSO登录状态
	 * 
	 * @param listener
	 */
	public synchronized void cleanSSO(TokenListener listener) {
		// Uses no argument checks and does not use the requestInProgress gate; the result goes to
		// this listener, which may be null.
		tokenListener = listener;

		int commandId = 9;
		Bundle option = new Bundle();
		option.putInt("commandid", commandId);
		option.putString("appid", appId);
		// Both values are the static ones from the latest successful login and checked call, and
		// each is null if none has happened yet.
		option.putString("passid", passId);
		invokeService(option, callback);
	}

	/**
	 * 申请短信
	 * 
	 * @param appId
	 * @param appkey
	 * @param userName
	 * @param busiType
	 * @param listener
	 */
	public synchronized void getSmsCode(String appId, String appkey, String userName,
			String busiType, TokenListener listener) {
		tokenListener = listener;
		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));
			return;
		}

		// Like cleanSSO, this command neither checks nor sets requestInProgress; busiType may be
		// null.
		int commandId = 13;
		Bundle option = new Bundle();
		option.putString("username", userName);
		option.putString("busitype", busiType);
		putCheckAppParams(option, appId, appkey, commandId);
		invokeService(option, callback);

	}

	/**
	 * 注册用户【自有账号】
	 * 
	 * @param userName
	 *            用户名称
	 * 
	 * @param password
	 *            用户密码
	 * @param validCode
	 *            短信验证码
	 * 
	 * @param listener
	 *            接口调用监听者
	 * 
	 */
	public synchronized void registerUser(String appId, String appkey, String userName,
			String password, String validCode, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(validCode)) {
			// Any of the five strings left empty gives 102203, before the busy check.
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;
		// Command 10 has no case of its own in callback, so a successful reply comes back as
		// resultJson(102000, null).
		int commandId = 10;
		Bundle option = new Bundle();
		option.putString("username", userName);
		option.putString("password", password);
		option.putString("validcode", validCode);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	/**
	 * 重置用户【自有账号】密码; 除appId、appkey外参数均为null时打开找回密码页面
	 * 
	 * @param userName
	 *            用户名称
	 * 
	 * @param password
	 *            新用户密码
	 * 
	 * @param validCode
	 *            短信验证码
	 * 
	 * @param listener
	 *            接口调用监听者
	 * 
	 */
	public synchronized void resetPassword(String appId, String appkey, String userName,
			String password, String validCode, TokenListener listener) {
		// Four nulls open FindPasswordActivity, and appId and appkey are ignored on this path.
		if (userName == null && password == null && validCode == null
				&& listener == null) {
			Intent intent = new Intent(context, FindPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			return;
		}
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(validCode)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		// Like 10 and 12, command 11 maps to resultJson on success.
		int commandId = 11;
		Bundle option = new Bundle();
		option.putString("username", userName);
		option.putString("password", password);
		option.putString("validcode", validCode);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	public synchronized void changePassword(String appId, String appkey, String userName,
			String oldPassword, String newPassword, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(newPassword)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		int commandId = 12;
		Bundle option = new Bundle();
		option.putString("username", userName);
		// oldPassword is not among the required fields, so this may send null under password.
		option.putString("password", oldPassword);
		option.putString("newpassword", newPassword);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);

	}

	/**
	 * 打开用户信息管理页面
	 * 
	 * @param appId
	 * @param appkey
	 * @param loginId
	 */
	public void showUserInfo(String appId, String appkey, String loginId) {
		// An empty loginId does nothing. Otherwise MiguUI gets appId and appkey, and the page
		// receives loginId as the LoginId extra; no request or gate is involved.
		if (!TextUtils.isEmpty(loginId)) {
			Intent intent = new Intent(context, UserManageActivity.class);
			MiguUI.getInstance().setAppid(appId);
			MiguUI.getInstance().setAppkey(appkey);
			intent.putExtra("LoginId", loginId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	public synchronized void queryUserInfo(String appId, String appkey, String userName,
			TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		// A successful reply for command 17 is built by profileJson.
		int commandId = 17;
		Bundle option = new Bundle();
		option.putString("username", userName);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	/**
	 * 更新用户昵称数据
	 * 
	 * @param appId
	 * @param appkey
	 * @param userName
	 * @param newNickname
	 */
	public synchronized void changeNickName(String appId, String appkey, String userName,
			String newNickname, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(newNickname)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		// A successful reply for command 18 comes back as resultJson with a null message.
		int commandId = 18;
		Bundle option = new Bundle();
		option.putString("username", userName);
		option.putString("nickname", newNickname);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	/**
	 * 验证用户
	 * 
	 * @param appId
	 * @param appkey
	 * @param oldMsisdn
	 * @param validCode
	 */
	public synchronized void verifyOldPhone(String appId, String appkey, String oldMsisdn,
			String validCode, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(oldMsisdn) || TextUtils.isEmpty(validCode)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		int commandId = 19;
		Bundle option = new Bundle();
		// Only oldmsisdn and validcode are sent alongside the check parameters, with no username.
		option.putString("oldmsisdn", oldMsisdn);
		option.putString("validcode", validCode);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	/**
	 * 绑定新手机号
	 * 
	 * @param appId
	 * @param appkey
	 * @param userName
	 *            用户别名
	 * @param newMsisdn
	 *            新手机号
	 * @param validCode
	 */
	public synchronized void bindNewPhone(String appId, String appkey, String userName,
			String newMsisdn, String validCode, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName) || TextUtils.isEmpty(newMsisdn)
				|| TextUtils.isEmpty(validCode)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		// Command 20 has no case of its own in callback, so success maps to resultJson.
		int commandId = 20;
		Bundle option = new Bundle();
		option.putString("username", userName);
		option.putString("newmsisdn", newMsisdn);
		option.putString("validcode", validCode);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	/**
	 * 上传头像
	 * 
	 * @param appId
	 * @param appkey
	 * @param userName
	 * @param headImageFilePath
	 */
	public synchronized void upLoadAvatar(String appId, String appkey, String userName,
			String headImageFilePath, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(headImageFilePath)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}
		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;

		int commandId = 21;
		Bundle option = new Bundle();
		option.putString("username", userName);
		// The path string itself is sent, not the file contents; a 102000 reply for command 21 is
		// built by avatarJson.
		option.putString("avatarfilepath", headImageFilePath);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	// ================UI start==================
	/**
	 * Sets the find password callback.
	 * 
	 * @param listener
	 *            the new find password callback
	 */
	public void setFindPwdCallBack(BoolCallBack listener) {
		MiguUI.getInstance().setFindPwdCallBack(listener);
	}

	/**
	 * 设置用户协议显示方式
	 * 
	 * @param userProtocol
	 */
	public void setUserProtocol(int userProtocol) {
		MiguUI.getInstance().setUserProtocol(userProtocol);
	}

	public void setTokenProcess(TokenProcess listener) {
		MiguUI.getInstance().setTokenProcess(listener);
	}

	public void setThirdAuthn(int type, ThirdEventListener listener) {
		MiguUI.getInstance().setThirdAuthn(type, listener);
	}

	public void setVisitorCallBack(JSONCallBack listener) {
		MiguUI.getInstance().setVisitorCallBack(listener);
	}

	public void setPwdSafeCallBack(ICallBack listener) {
		MiguUI.getInstance().setPwdSafeCallBack(listener);
	}

	public void setLoginPageCancelBack(ICallBack listener) {
		MiguUI.getInstance().setCancelBack(listener);
	}

	/**
	 * 解除所有Callback的注册
	 */
	public void unRegisterCallBacks() {
		MiguUI.getInstance().unregisterCallBacks();
	}

	/**
	 * 设置主题色,
	 * 
	 * @param themeColorRes
	 *            input :R.color.colorname
	 */
	public void setThemeColor(int themeColorRes) {
		try {
			// The resource id is resolved to a color value here, so MiguUI stores the value rather
			// than the id; an unknown id is logged and MiguUI is not called.
			int color = context.getResources().getColor(themeColorRes);
			MiguUI.getInstance().setThemeColor(color);
		} catch (Resources.NotFoundException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 设置登录页logo
	 * 
	 * @param logoRes
	 *            input:R.drawable.logo
	 */
	public void setLogo(int logoRes) {
		// Unlike setThemeColor, this forwards the drawable id without resolving it.
		MiguUI.getInstance().setLogo(logoRes);
	}

	/**
	 * 显示软件升级弹出框
	 * 
	 * @param updateDesc
	 *            升级提示内容
	 */
	public void showUpgradeDialog(Context context, String updateDesc) {
		// The dialog appears only when updateDesc is non-empty and PhoneUtil accepts it as a phone
		// number or email address. It uses the passed context rather than the stored application
		// context, as a dialog needs a window-bearing context.
		if (!TextUtils.isEmpty(updateDesc)) {
			if (PhoneUtil.isPhoneNumber(updateDesc)
					|| PhoneUtil.isEmail(updateDesc)) {
				new UpgradeRemindDialog(context, updateDesc).show();
			}
		}
	}

	/**
	 * 设置升级按钮回调
	 * 
	 * @param listener
	 */
	public void setUpgradeCallBack(BoolCallBack listener) {
		MiguUI.getInstance().setUpgradeCallBack(listener);
	}

	// ================UI end==================

	/**
	 * 升级用户【自有账号】
	 * 
	 * @param userName
	 *            用户名称
	 * 
	 * @param password
	 *            用户密码
	 * 
	 * @param listener
	 *            接口调用监听者
	 * 
	 */
	public synchronized void upgradeUser(String appId, String appkey, String userName,
			String password, TokenListener listener) {
		// check listener
		if (listener == null) {
			return;
		}
		this.tokenListener = listener;

		// check parameters
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		if (this.requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}
		this.requestInProgress = true;
		// Command 26 maps to resultJson on success.
		int commandId = 26;
		Bundle option = new Bundle();
		option.putString("username", userName);
		option.putString("password", password);

		this.putCheckAppParams(option, appId, appkey, commandId);
		this.invokeService(option, callback);
	}

	/**
	 * 当用户选择游客模式登录时,获取用户游客模式ID
	 * 
	 * @param appId
	 * @param appkey
	 * @param listener
	 */
	public synchronized void getVisitorId(String appId, String appkey,
			TokenListener listener) {

		if (listener == null) {
			return;
		}
		tokenListener = listener;

		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)) {
			finishWithResult(AuthResponses.resultCodeJson(102203));

			return;
		}

		if (requestInProgress == true) {
			listener.onGetTokenComplete(AuthResponses.resultCodeJson(102204));

			return;
		}

		requestInProgress = true;
		// A successful reply for command 23 is built by deviceJson.
		int commandId = 23;

		Bundle option = new Bundle();

		putCheckAppParams(option, appId, appkey, commandId);
		invokeService(option, callback);
	}

	/**
	 * 将登录结果通知给当前的SDK页面
	 * 
	 * @param jObj
	 */
	public void notifyLoginResult(JSONObject jObj) {
		MiguUI.getInstance().notifyCurrentActivity(jObj);
	}

	/**
	 * 退出SDK中的所有Activity页面
	 */
	public void finishAllMiguActivitys() {
		ActivityCollector.getInstance().finishAll();
	}

	/**
	 * 退出最顶部SDK中的Activity页面
	 */
	public void finishTopMiguActivity() {
		ActivityCollector.getInstance().finishTop();
	}

	private void putCheckAppParams(Bundle option, String appId, String appkey,
			int nextCommandId) {

		// Stored for changeAccount and cleanSSO, which take no appId of their own; it is always
		// the appId of the latest checked call of any instance.
		AuthnHelper.appId = appId;

		// Every checked request goes out as command 2 with the caller's command in nextcommandid,
		// and callback switches on the commandid found in the reply.
		option.putInt("commandid", 2);
		option.putInt("nextcommandid", nextCommandId);
		option.putString("appkey", appkey);
		option.putString("packagename", context.getPackageName());
		new StringBuilder("procCheckApp, the app packagename is ")
				.append(context.getPackageName());
		option.putString("appid", appId);

		// MiguUI is updated on every checked call, so the SDK pages see the latest appId and
		// appkey.
		MiguUI.getInstance().setAppid(appId);
		MiguUI.getInstance().setAppkey(appkey);
	}

	private void invokeService(final Bundle bundle, IPCCallback cb) {
		// Added here, so every command carries sdkVersion, including those from changeAccount and
		// cleanSSO.
		bundle.putString("sdkVersion", "UnionSDK-20AndriodV2.2.2");

		// A binder is present only between onServiceConnected and the next finishWithResult; at
		// any other time a fresh bind is made.
		if (this.ssoService != null) {
			try {
				this.ssoService.sendCommand(bundle, cb);
			} catch (RemoteException e) {
				LogUtil.error(e.getLocalizedMessage(), e);
				// A failed send ends the request with 102001.
				finishWithResult(AuthResponses.resultCodeJson(102001));
			}
		} else {
			// A new connection replaces any earlier one, and the final Bundle is captured so it
			// can be sent once the bind completes.
			this.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					// Losing the service ends the running request with 102001. finishWithResult
					// still sees serviceBound as true here, so it unbinds first.
					AuthnHelper.this
							.finishWithResult(AuthResponses
									.resultCodeJson(102001));

					serviceBound = false;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					ssoService = ISsoService.ISsoServiceStub.asInterface(service);
					if (ssoService == null) {
						return;
					}

					try {
						// serviceBound turns true before the first command is sent;
						// finishWithResult unbinds only when it is true.
						serviceBound = true;
						ssoService.sendCommand(bundle, callback);
					} catch (RemoteException e) {
						LogUtil.error(e.getLocalizedMessage(), e);
						finishWithResult(AuthResponses.resultCodeJson(102001));
					}
				}
			};
			final String packageName = context.getPackageName();

			Intent intent = new Intent();
			// Bind the SSO service declared in this app itself.
			intent.setClassName(packageName,
					"com.cmcc.migusso.service.SsoService");
			new StringBuilder().append(packageName).append(
					"/com.cmcc.migusso.service.SsoService");
			try {
				// If bindService returns false, the bind is retried once with the same intent; a
				// second false ends the request with 102001.
				if (!context.getApplicationContext().bindService(intent,
						this.serviceConnection, Context.BIND_AUTO_CREATE)) {
					Log.w("CMCC_AUTH_PAY_SDK",
							"bind to self com.cmcc.migusso.service packagename "
									+ packageName + " failed.");
					if (!context.getApplicationContext().bindService(intent,
							this.serviceConnection, Context.BIND_AUTO_CREATE)) {
						Log.w("CMCC_AUTH_PAY_SDK",
								"bind self app com.cmcc.migusso.service packagename "
										+ packageName + " failed. again");
						finishWithResult(AuthResponses.resultCodeJson(102001));
					}
				}
			} catch (SecurityException e) {
				Log.w("CMCC_AUTH_PAY_SDK",
						"bind to self com.cmcc.migusso.service packagename "
								+ packageName + " throw SecurityException.");
				LogUtil.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Runs for every outcome except the busy rejections. It unbinds only once the
	 * service has connected,
	 * and it drops ssoService so the next request binds again. It clears requestInProgress and
	 * only then calls the listener, so the listener may start a new request from inside
	 * onGetTokenComplete.
	 */
	private synchronized void finishWithResult(JSONObject result) {
		if ((this.serviceConnection != null) && (serviceBound)) {
			serviceBound = false;

			try {
				context.getApplicationContext().unbindService(
						this.serviceConnection);
			} catch (Exception e) {
				// Unbind failures are only logged, so the listener is still notified.
				LogUtil.error(e.getLocalizedMessage(), e);
			}
			this.serviceConnection = null;
		}

		// Cleared even when no unbind happened, so the next invokeService always binds again.
		this.ssoService = null;

		this.requestInProgress = false;

		if (tokenListener != null) {
			tokenListener.onGetTokenComplete(result);
		}
	}

	private IPCCallback callback = new IPCCallback.IPCCallbackStub() {
		@Override
		public final void onResult(Bundle data) throws RemoteException {
			JSONObject rjson = null;
			// Bundle.getInt returns 0 when resultCode is absent, and 0 takes the failure branch.
			int resultCode = data.getInt("resultCode");
			// Only 102000 marks the app as checked, for every instance; changeAccount refuses to
			// run until some earlier reply reached this branch.
			if (102000 == resultCode) {
				appChecked = true;

				// The commandid in the reply selects the converter; 3, 4, 5, 6, 16 and 22 are
				// login-type replies that also save passId for cleanSSO.
				switch (data.getInt("commandid")) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 16:
				case 22:
					rjson = AuthResponses.loginJson(data);
					passId = data.getString("passid");
					break;
				case 7:
				case 8:
					rjson = AuthResponses.userListJson(data);
					break;
				case 17:
					rjson = AuthResponses.profileJson(data);
					break;
				case 21:
					rjson = AuthResponses.avatarJson(data);
					break;
				case 23:
					rjson = AuthResponses.deviceJson(data);
					break;
				// Any other successful command, such as 10 or 13, yields resultJson(102000, null).
				default:
					rjson = AuthResponses.resultJson(resultCode, null);
				}
			} else {
				// Failures keep the service's own resultCode and resultString.
				rjson = AuthResponses.resultJson(resultCode,
						data.getString("resultString"));
			}

			rjson.toString();

			// Every reply, whether success or failure, ends the request here.
			finishWithResult(rjson);
		}
	};
}
