/*
 * Holds login state for the whole process in static fields, and drives login, logout and prompts
 * that require a login. init reads a two-line asset config into app and channel identifiers.
 * autoLogin then asks an AuthnHelper for a token, using saved phone credentials if there are any
 * and the default request otherwise. The token listener passes the JSON to parseUserJson or
 * parseJson, which check the token over HTTP and turn the XML reply into a UserInfo through
 * parseXml. That user is stored, persisted and logged, and both the callback and EventBus are
 * told. logout clears the same statics, and checkLogin, checkLoginFreeLook and hasLogin read user
 * to decide whether a feature may be used.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.emagsoftware.ui.GenericActivity;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.loader.UserIconLoader;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.entity.ExtraHeaderInfo;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.ui.entity.UserIconInfo;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginRegisterUtil {
	
	public static String sAppId = "";
	public static String sProductId = "";
	public static String sChannelId = "";
	public static String sPackageId = ""; // 包ID
	public static String APP_ID = "";
	public static String APP_KEY = "";
	public static String APP_SOURCEID = "";
	public static String APP_ISSPECIALAPP = ""; // 是否特殊的应用 0:否 1:是
	public static String APP_MIGU_QINGONG = "";
	/**
	 * Read through getPassId, which turns a null value into an empty string.
	 */
	private static String passId = "";
	/**
	 * Set to "20002" by parseXml when the check reply carries that code; nothing here ever resets
	 * it.
	 */
	public static String failedCode = "";
	/**
	 * A null value means logged out; hasLogin, checkLogin, checkLoginFreeLook and getMsisdn all
	 * depend on it.
	 */
	public static UserInfo user=null;
	/**
	 * Copies the session id from the last reply that parseXml accepted.
	 */
	public static String usessionId="";
	public static String cpsChannel ="";
	public static String pCpsChannel ="";    //cpsChannel	CPS传值渠道
	public static List<UserIconInfo> UserDefaultList;

	/**
	 * Changed only by init, and only when the special-app field is "0" or "1"; any other value
	 * keeps the previous setting.
	 */
	private static boolean isSpecialApp = false;

	private static boolean isMiguQingong = false;
	
	
	/**
	 * 
	 * 需要加载时读取assets目录下文本并赋值到开关标志
	 */
	public static void init(Context context) {
		// If the asset gives no bytes, every config field keeps its current value.
		byte[] content = FileUtil.readFileFromAssets(context, "open_config/extra.txt");
		if (content != null) {
			InputStream is = null;
			DataInputStream dis = null;
			try {
				is = new ByteArrayInputStream(content);
				StringBuffer sBuffer = new StringBuffer();
				String strLine = "";
				dis = new DataInputStream(is);
				// Lines are joined with "_" and split again below, so an underscore inside a line
				// adds an extra part to the count.
				while ((strLine = dis.readLine()) != null) {
					sBuffer.append(strLine + "_");
				}
				// String.split drops trailing empty parts, so "a,b,c_x,y,z,w_" becomes exactly two
				// entries.
				String[] configs = sBuffer.toString().split("_");
				String enableStr = null;
				String loginDebugInfoStr = null;
				if (configs != null && configs.length > 0) {
					// Only one or two config lines are accepted; with three or more, enableStr
					// stays null and the method returns at the next check.
					if (configs.length == 1) {
						enableStr = new String(configs[0].getBytes(), "UTF-8");
					} else if (configs.length == 2) {
						enableStr = new String(configs[0].getBytes(), "UTF-8");
						loginDebugInfoStr = new String(configs[1].getBytes(), "UTF-8");
					}
				}
	
				// 任一行缺失或格式不符时直接结束，不再处理后续配置
				if (TextUtils.isEmpty(enableStr)) {
					return;
				}
				// The limit of -1 keeps trailing empty fields, so "app,ch," yields three fields,
				// and its empty third field falls back to the channel id.
				String[] args = enableStr.split(",", -1);
				if (args == null) {
					return;
				}
				// With three fields, pCpsChannel copies cpsChannel. With four, an empty fourth
				// field also falls back to cpsChannel.
				if (args.length == 3) {
					sAppId = args[0];
					sChannelId = args[1];
					cpsChannel = TextUtils.isEmpty(args[2]) ? sChannelId : args[2];
					pCpsChannel = cpsChannel;
				} else if (args.length == 4) {
					sAppId = args[0];
					sChannelId = args[1];
					cpsChannel = TextUtils.isEmpty(args[2]) ? sChannelId : args[2];
					pCpsChannel = TextUtils.isEmpty(args[3]) ? cpsChannel : args[3];
				} else {
					return;
				}
				// Returning here keeps the identifiers from the first line but leaves the APP_*
				// values unchanged.
				if (TextUtils.isEmpty(loginDebugInfoStr)) {
					return;
				}
				args = loginDebugInfoStr.split(",", -1);
				if (args == null) {
					return;
				}
				if (args.length == 4) {
					APP_ID = args[0];
					APP_KEY = args[1];
					APP_SOURCEID = args[2];
					APP_ISSPECIALAPP = args[3];
				} else if (args.length == 6) {
					APP_ID = args[0];
					APP_KEY = args[1];
					APP_SOURCEID = args[2];
					APP_ISSPECIALAPP = args[3];
					cpsChannel = TextUtils.isEmpty(args[4]) ? sChannelId : args[4];
					pCpsChannel = TextUtils.isEmpty(args[5]) ? cpsChannel : args[5];
				} else {
					return;
				}
				// Runs only when both lines have parsed with a valid field count.
				NetManager.clearKey();
				if ("0".equals(APP_ISSPECIALAPP)) {
					isSpecialApp = false;
				} else if ("1".equals(APP_ISSPECIALAPP)) {
					isSpecialApp = true;
				}
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (dis != null) {
						dis.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isSpecialApp() {
		return isSpecialApp;
	}
	private static boolean isNeedShowLeft = true;
	/**
	 * Returns true only when the local flag is set and the sidebar header value is exactly "1"; a
	 * null header value gives false.
	 */
	public static boolean isNeedShowLeft() {
		Log.d("loginRegister", ExtraHeaderInfo.isNeedSidebar);
		return   isNeedShowLeft && "1".equals(ExtraHeaderInfo.isNeedSidebar);
	}
	public static void setNeedShowLeft(boolean isNeedShowLeft) {
		LoginRegisterUtil.isNeedShowLeft = isNeedShowLeft;
	}
	 /**
	  *关闭输入法
	  * @param context
	  * @param edit
	  */
	 public static void hideInputMethod(Context context, EditText edit){
		    InputMethodManager imm = (InputMethodManager) context.getSystemService(
		            Context.INPUT_METHOD_SERVICE);
		    // The flag 0 hides the keyboard without conditions, using the EditText's window token.
		    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}

	public static String getPassId() {
		return passId==null ? "" : passId;
	}
	
	/**
	 * Returns "" when logged out, but passes on whatever the user holds, including null.
	 */
	public static String getMsisdn(){
		return getUser()!=null ? getUser().getMsisdn() : "";
	}

	public static void setPassId(String passId) {
		LoginRegisterUtil.passId = passId;
	}

	private static String token;

	public static void setToken(String token) {
		LoginRegisterUtil.token = token;
	}
	
	public static String getToken() {
		return token;
	}
	
	/**
	 * If auto-login is switched off, only a loginFail event is posted and the callback is never
	 * called.
	 */
	public static void autoLogin(final Context context , final AutoLoginCallback callback){
		boolean isAutoLogin = SharedPreferencesUtil.getAutoLogin(context);
		if(!isAutoLogin) {
			EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail",null));
			return;
		}
		
		Log.i("GetToken", "------->autoLogin:");
		AuthnHelper mAuthnHelper = getAuthnHelper(context);
		// Reset so that a failed login logs an empty number unless the credential path below sets
		// it.
		phoneNo = "";
		// The credential path runs only when a stored user with a non-empty phone password exists;
		// otherwise the default token request is used.
		if(UserUtil.getUserFromSP(context) != null&&!TextUtils.isEmpty(UserUtil.getUserFromSP(context).getPhonePwd())){
			phoneNo = UserUtil.getUserFromSP(context).getPhoneName();
			mAuthnHelper.getAccessTokenByCondition(APP_ID, APP_KEY,
					2, phoneNo,
					UserUtil.getUserFromSP(context).getPhonePwd(),
					new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject json) {
					// A null JSON reply produces no callback, no event and no log.
					if (json != null) {
						Log.i("GetToken", "------->onGetTokenComplete:"+json.optInt("resultCode", -1));
						parseUserJson(context, json,callback);
					}
				}
			});
		}else{
			mAuthnHelper.getAccessToken(APP_ID, APP_KEY, "", "default",
					new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject json) {
					if (json != null) {
						Log.i("GetToken", "------->onGetTokenComplete:"+json.optInt("resultCode", -1));
						parseJson(context, json,callback);
					}
				}
			});
		}
	}
	/**
	 * Only result code 102000 counts as success. The token is then checked against the server, and
	 * the reply is parsed into the static user. This differs from parseJson only in passing flag 1
	 * to saveUserInfo, which keeps the stored phone name and password.
	 */
	public static void parseUserJson(Context con, JSONObject json,AutoLoginCallback callback) {
		int resultCode = json.optInt("resultCode", -1);
		int successCode = 102000;
		if (resultCode == successCode) {
			String token = json.optString("token",null);
			String passid = json.optString("passid",null);
			json.optString("sourceid",null);
			// passId and token are stored before the server check, so they stay set even if that
			// check fails.
			setPassId(passid);
			setToken(token);
			String urlStr = "http://203.0.113.14:8081/miguInterface/api/migu/checkToken";
			Map<String, String> paramValues = new HashMap<String, String>();
			paramValues.put("token", token);
			paramValues.put("sourceId", LoginRegisterUtil.APP_SOURCEID);
			String result = NetManager.request(con, urlStr, paramValues);
			UserInfo userInfo = parseXml(result);
				if (userInfo != null) {
				userInfo.setPassid(passid);
				userInfo.setToken(token);
				// parseXml has already made userInfo the static user, so the icon is set on this
				// same object.
				UserIconInfo userIconInfo = UserIconLoader.getUserIconInfo(con,1);
				if (userIconInfo != null) {
					LoginRegisterUtil.getUser().setUserIcon(
							userIconInfo.getIcon());

				}
				// The user is saved before the callback runs, and the auto-login preference is
				// switched on after it.
				saveUserInfo(con,1);
				SendLoginLog(true,userInfo,con);
				callback.onSuccess(userInfo);
				SharedPreferencesUtil.saveAutoLogin(con, true);
				EventBus.getDefault().post(new LoginStateEvent("loginState", "success",userInfo));
			} else {
				SendLoginLog(false,null,con);
				callback.onFailure("");
				EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail",null));
			}

		} else {
			// The failure callback receives the server's resultString, which may be null.
			String resultStr = json.optString("resultString",null);
				Log.d("GetToken", "------>resultStr" + resultStr);
			callback.onFailure(resultStr);
			SendLoginLog(false,null,con);
			EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail",null));
		}

	}
	/**
	 * Builds one business-log record for each login attempt, with "1" for success and "0" for
	 * failure. The msisdn comes from userInfo or, if there is none, from phoneNo. The object field
	 * is read from the current static user, so a failure after an earlier login reports that
	 * earlier user's number.
	 */
	private static void SendLoginLog(boolean islogin,UserInfo userInfo,Context context){
		String state = "";
		if(islogin){
			state = "1";
		}else{
			state = "0";
		}

		Map<String ,String > map= new HashMap<String ,String >();
		map.put("actionType","3");
		map.put("actionResult",state);
		String msisdn = "";
		if(userInfo!=null){
			msisdn = userInfo.getMsisdn();
			String passId = userInfo.getPassid();
			map.put("msisdn",msisdn);
			map.put("passId",passId);
		}else{
			msisdn = phoneNo;
			map.put("msisdn",msisdn);
		}

		map.put("event","2");
		map.put("eventType","0");
		map.put("pageId","");
		map.put("pageType","10");
		map.put("objectId","02");
		String object = "";
		if(LoginRegisterUtil.getUser()!=null){
			object = LoginRegisterUtil.getUser().getMsisdn()==null?"":LoginRegisterUtil.getUser().getMsisdn();
		}else{
			object = phoneNo;
		}
		map.put("object",object);
		map.put("target",state);
		//业务日志
		CatchLog.uploadLogInfo(context,map,null);

	}
	/**
	 * Same flow as parseUserJson, except that saveUserInfo gets flag 0, which saves blank phone
	 * credentials for the default-token login.
	 */
	public static void parseJson(Context con, JSONObject json,AutoLoginCallback callback) {
		int resultCode = json.optInt("resultCode", -1);
		int successCode = 102000;
		if (resultCode == successCode) {
			String token = json.optString("token",null);
			String passid = json.optString("passid",null);
			json.optString("sourceid",null);
			setPassId(passid);
			setToken(token);
			String urlStr = "http://203.0.113.14:8081/miguInterface/api/migu/checkToken";
			Map<String, String> paramValues = new HashMap<String, String>();
			paramValues.put("token", token);
			paramValues.put("sourceId", LoginRegisterUtil.APP_SOURCEID);
			String result = NetManager.request(con, urlStr, paramValues);
			UserInfo userInfo = parseXml(result);
			if (userInfo != null) {
				userInfo.setPassid(passid);
				userInfo.setToken(token);
				UserIconInfo userIconInfo = UserIconLoader.getUserIconInfo(con,1);
				if (userIconInfo != null) {
					LoginRegisterUtil.getUser().setUserIcon(
							userIconInfo.getIcon());

				}
				saveUserInfo(con,0);
				SendLoginLog(true,userInfo,con);
				callback.onSuccess(userInfo);
				SharedPreferencesUtil.saveAutoLogin(con, true);
				EventBus.getDefault().post(new LoginStateEvent("loginState", "success",userInfo));
			} else {
				SendLoginLog(false,null,con);
				callback.onFailure("");
				EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail",null));
			}

		} else {
			String resultStr = json.optString("resultString",null);
			Log.d("GetToken", "------>resultStr" + resultStr);
			callback.onFailure(resultStr);
			SendLoginLog(false,null,con);
			EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail",null));
		}

	}
	/**
	 * Written by autoLogin and read by SendLoginLog when no user is available.
	 */
	private static String phoneNo = "";

	/**
	 * Builds a LocalUserInfo from the static user on the calling thread, then writes it to
	 * preferences on a new thread, so the write may finish after this method returns. If no user
	 * is set, an empty record is saved. Flags other than 0 and 1 leave the phone fields unset.
	 */
	public static void saveUserInfo(final Context context,int flag) {
		final LocalUserInfo userInfo = new LocalUserInfo();
		if (LoginRegisterUtil.getUser() != null) {
			if(flag==1){
				// Flag 1 reads the stored user again, so a stored user must exist; autoLogin
				// checks for one before taking this path.
				userInfo.setPhoneName(UserUtil.getUserFromSP(context).getPhoneName());
				userInfo.setPhonePwd(UserUtil.getUserFromSP(context).getPhonePwd());
			}else if(flag==0){
				userInfo.setPhoneName("");
				userInfo.setPhonePwd("");
			}
			userInfo.setMsisdn(LoginRegisterUtil.getUser().getMsisdn());
			userInfo.setPassid(LoginRegisterUtil.getUser().getPassid());
			userInfo.setUserIcon(LoginRegisterUtil.getUser().getUserIcon());
			userInfo.setPackageName(LoginRegisterUtil.getUser()
					.getPackageName());
			userInfo.setUsessionId(user.getUsessionId());

		}
		final UserUtil util = new UserUtil();
		new Thread(new Runnable() {
			@Override
			public void run() {
				util.saveUserToSP(context, userInfo);
			}
		}).start();
	}

	/**
	 * Returns null for empty input, an unparsable reply, or any code other than "20000". On
	 * "20000" it also sets the static user and usessionId. On "20002" it only records failedCode.
	 */
	public static UserInfo parseXml(String xmlStr) {
		UserInfo userInfo = null;
		if (!TextUtils.isEmpty(xmlStr)) {
			Element element = DomManager.parseData(xmlStr);
			if (element != null) {
				String status = element.get("code");
				Log.d("GetToken", "------>status:" + status);
				if ("20000".equals(status)) {
					userInfo = new UserInfo();

					String msisdn = element.get("msisdn");
					userInfo.setMsisdn(msisdn);
					
					String userSession = element.get("usessionid");
					
					String level = element.get("level");
					String pkgName = element.get("pkgName");
					String interestIcon = element.get("interestIcon");
					String interestType = element.get("interestType");
					userInfo.setInterestIcon(interestIcon);
					userInfo.setInterestType(interestType);
					userInfo.setLevel(level);
					userInfo.setUsessionId(userSession);
					userInfo.setPackageName(pkgName);
					usessionId = userSession;
					
					Log.d("GetToken", "------>msisdn:" + msisdn);
					LoginRegisterUtil.setUser(userInfo);
				}else if("20002".equals(status)){
					failedCode="20002";
				}

			}
		}
		return userInfo;
	}

	public static UserInfo getUser() {
		return user;
	}

	public static void setUser(UserInfo user) {
		LoginRegisterUtil.user = user;
	}

	/**
	 * State is cleared only inside the cleanSSO callback, so hasLogin stays true until that
	 * callback runs. With isNeedClear false, the saved user and the auto-login preference are
	 * kept.
	 */
	public static void logout(final Context context, final boolean isNeedClear) {

		AuthnHelper mAuth = getAuthnHelper(context);

		mAuth.cleanSSO(new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject json) {
				LoginRegisterUtil.setPassId("");
				LoginRegisterUtil.setToken(null);
				LoginRegisterUtil.setUser(null);
				OrderHelper.sPackageInfo = null;
				GenericActivity.sendRefresh(context, "loginStateChanged", null);
				EventBus.getDefault().post(new LoginStateEvent("loginout","failed",null));
				if(getUser()==null){
					NetMusicAgent agent = NetMusicAgent.getInstance(context);
					if (agent != null) {
						// The current track and the track list are replaced with empty values
						// before playback stops and the music window closes.
						agent.setCurrentMusic(new NetMusicInfo());
						agent.setMusicData(new ArrayList<NetMusicInfo>());
						agent.stop();

						MusicWindowManager.closeWindowManager();
					}
				}
				if (isNeedClear) {
					SharedPreferencesUtil.saveAutoLogin(context, false);
					UserUtil userUtil = new UserUtil();
					userUtil.removeUserFromSP(context);//清除用户信息

				} 

				if(json!=null){
					Log.i("GetToken", "-------------->cleanSSO result json ="+json.toString());
				}
			}
		});

	}

	/**
	 * Each call creates a new helper; no instance is shared between calls.
	 */
	public static AuthnHelper getAuthnHelper(Context context) {
		return new AuthnHelper(context);
	}
	
	
	/**
	 * Returns false at once while the dialog shows without blocking. Only the positive button
	 * opens LoginActivity, and NEW_TASK lets a context that is not an Activity start it.
	 */
	public static boolean checkLogin(final Context context){
		if(getUser()==null){
			DialogManager.showAlertDialog(
				context,ResourcesUtil.getRString("prompt"),
				"需要登录后，才能使用，是否确认登录？", new String[]{"确认", "取消"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(DialogInterface.BUTTON_POSITIVE==which){
							
							Intent intent = new Intent(context, com.garvezo.openx.ui.activity.LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							
						}
						dialog.dismiss();
					}
			}, true, false);
			return false;
		}else{
			return true;
		}
		
	}

	/**
	 * Same gate as checkLogin, but with its own message, and it starts LoginActivity without
	 * adding NEW_TASK.
	 */
	public static boolean checkLoginFreeLook(final Context context){
		if(getUser()==null){
			DialogManager.showAlertDialog(
					context,ResourcesUtil.getRString("prompt"),
					"如果您需要观看完整内容请立即登录，并订购对应套餐包。", new String[]{"确认", "取消"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DialogInterface.BUTTON_POSITIVE==which){

								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);

							}
							dialog.dismiss();
						}
					}, true, false);
			return false;
		}else{
			return true;
		}

	}

	/**
	 * Checks the static user only; a cleanSSO callback that has not run yet leaves this true.
	 */
	public static boolean hasLogin(){
		return getUser()!=null;
	}

	
	
}
