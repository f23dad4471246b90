/*
 * Runs one background thread that serves account commands for client apps: app signature checks,
 * cached-token and network logins, registration, password and profile changes, and account-list
 * edits. Callers pass a request Bundle and an IPCCallback to invoke, which queues them. run takes
 * them one at a time, stores them in the requestBundle and callback fields, and switches on the
 * "commandid" integer. Network commands finish later in listeners that read those same fields.
 * Every reply is written into the request Bundle and sent through notifyClient, and sendResult
 * adds a resultCode plus a message for any code but 102000. bind must be called first, since it
 * sets the context, prepares the native key store and starts the thread.
 */
package com.cmcc.migusso.auth.binding;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.migusso.auth.account.AccountStore;
import com.cmcc.migusso.auth.account.PrefArrayReader;
import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.migusso.auth.http.AppSignCheckRequest;
import com.cmcc.migusso.auth.http.AvatarUploadRequest;
import com.cmcc.migusso.auth.http.BaseAuthRequest.ResultListener;
import com.cmcc.migusso.auth.http.BaseRequest.ResultCallback;
import com.cmcc.migusso.auth.http.BindValidateRequest;
import com.cmcc.migusso.auth.http.ChangeMsisdnRequest;
import com.cmcc.migusso.auth.http.ChangePasswordRequest;
import com.cmcc.migusso.auth.http.KeyHandlerNative;
import com.cmcc.migusso.auth.http.LoginRequest;
import com.cmcc.migusso.auth.http.QueryDeviceRequest;
import com.cmcc.migusso.auth.http.QuerySqnRequest;
import com.cmcc.migusso.auth.http.QueryUserInfoRequest;
import com.cmcc.migusso.auth.http.RegisterRequest;
import com.cmcc.migusso.auth.http.ResetPasswordRequest;
import com.cmcc.migusso.auth.http.SetNicknameRequest;
import com.cmcc.migusso.auth.http.SmsHandshakeRequest;
import com.cmcc.migusso.auth.http.ThirdPartyLoginRequest;
import com.cmcc.migusso.auth.http.UserPasswordRequest;
import com.cmcc.migusso.auth.http.UsernameVerifyRequest;
import com.cmcc.migusso.auth.http.VerifyCodeRequest;
import com.cmcc.migusso.auth.http.WapPasswordRequest;
import com.cmcc.migusso.auth.values.ResString;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.util.AesUtil;
import com.cmcc.util.DeviceUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.LoginCapability;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.PreferenceUtil;
import com.cmcc.util.SignUtil;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a ServiceConnector on its own thread: bind starts it, invoke feeds it and unbind asks
 * it to stop. The switch handles commands one at a time in queue order, but network commands reply
 * later, from their request listeners.
 */
public final class LoginWorker extends Thread implements ServiceConnector {
	/**
	 * Set by bind before the thread starts, and used by every command and helper.
	 */
	Context context;
	/**
	 * Bundle of the command being handled. run replaces it on each take, and listeners, sendResult
	 * and saveLoginResult read and write this field at the moment they run rather than a copy
	 * taken when the request was sent.
	 */
	Bundle requestBundle;
	/**
	 * Destination of every reply; notifyClient sends nothing when it is null.
	 */
	IPCCallback callback;
	
	/**
	 * Holds at most 30 pending commands; put in invoke blocks while 30 are waiting, until run
	 * takes one.
	 */
	private BlockingQueue<ServiceCall> commandQueue = new LinkedBlockingQueue<ServiceCall>(30);
	private HashMap<Long, Bundle> bundleCache = new HashMap<Long, Bundle>();
	/**
	 * run checks it only between commands.
	 */
	private boolean running = true;
	
	@Override
	public final void invoke(Bundle param, IPCCallback listener) {
		// Only queues the pair, so invoke returns before the command runs or any reply is sent.
		ServiceCall serviceCall = new ServiceCall(param, listener);
		try {
			commandQueue.put(serviceCall);
		} catch (InterruptedException e) {
			// Reached when put is interrupted while waiting for room in a full queue. The failure
			// goes out through sendResult, which uses the requestBundle and callback fields rather
			// than param and listener.
			LogUtil.error(e.getLocalizedMessage(), e);
			sendResult(102299, null);
		}
	}
	
	@Override
	public final void bind(Context paramContext) {
		// Stored before start, so run always has a context to use.
		this.context = paramContext;
		
		// initialise native key handling with its working directory
		KeyHandlerNative.init(context.getFilesDir().getPath() + "/ks");
		// Starts run; a Thread can be started only once, so a second bind throws
		// IllegalThreadStateException.
		start();
	}
	
	@Override
	public final void unbind() {
		// The loop ends at its next check, after the current command finishes. If run is blocked
		// in take, it first handles one more command. Commands still in the queue get no reply.
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				// Blocks until a command arrives; an interrupt here throws InterruptedException,
				// which the catch below logs before the loop goes on.
				ServiceCall serviceCall = commandQueue.take();
				// Both fields are overwritten before the switch, so every helper below works on
				// this command.
				requestBundle = serviceCall.getBundle();
				callback = serviceCall.getService();

				// A missing key makes getInt return 0, which matches no case, so that bundle falls
				// to default and gets no reply.
				int cmdid = requestBundle.getInt("commandid");
				// A non-empty sdkVersion makes a passed signature check chain on to nextcommandid
				// instead of replying.
				String clientVersion = requestBundle.getString("sdkVersion");

				switch (cmdid) {

				case 14:// cancel
					// Here cancel only replies with 102301, the user-cancelled message.
					sendResult(102301, null);
					break;

				case 33: // set url
					// Updates the server address and SMS port and sends no reply.
					UrlConfig.setServer(requestBundle.getString("connectUrl"), 
							requestBundle.getString("connectSmsPort"));
					break;

				case 2: {// check sign
					// Final so the listener can use it when the server answers.
					final String appId = requestBundle.getString("appid");

					// step1, validate against the locally cached app config
					String[] appcfg = PrefArrayReader.readPrefArray(context, appId);
					// The cached config passes only if its encrypted package and signature, fields
					// 2 and 3, match the calling app. If they don't match, or nothing is cached,
					// the code goes on to the network check instead of failing.
					if (appcfg != null && checkSignature(appcfg[2], appcfg[3])) {
						// With a client version, the same bundle is queued again with commandid
						// set to nextcommandid, so the requested operation runs next as a new
						// command. Without one, the check itself is the answer.
						if (clientVersion != null && clientVersion.length() > 0) {
							requestBundle.putInt("commandid", requestBundle.getInt("nextcommandid"));
							invoke(requestBundle, callback);
						} else {
							sendResult(102000, null);
						}
						break;
					}
					
					// step2,check network
					if (!DeviceUtil.isNetworkAvailable(context)) {
						// Reached only when the local check did not pass; 102101 maps to the
						// network-disabled message.
						sendResult(102101, null);
						break;
					}

					// step3,read app cfg from cloud and validate
					AppSignCheckRequest request = new AppSignCheckRequest(context, appId);
					// execute2 returns at once; the listener fires later and replies for this
					// command.
					request.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							// 103000 is the server's success code; any other server code is passed
							// to sendResult unchanged and mapped to its message there.
							if (103000 == resultCode) {

								String epackage = result.getString("epackage");
								String esign = result.getString("esign");
								// The server's copy is checked against the caller in the same way
								// as the cached copy.
								if (checkSignature(epackage, esign)) {
									// save local app cfg as "sourceid,issipapp,epackage,esign" unless already cached
									String sourceId = result.getString("sourceid");
									String issipapp = result.getString("issipapp");
									// An existing entry is kept, so a config cached earlier is not
									// overwritten here.
									if (PreferenceUtil.getString(context, appId, null) == null) {
										StringBuilder builder = new StringBuilder();
										builder.append(sourceId);
										builder.append(",");
										builder.append(issipapp);
										builder.append(",");
										builder.append(epackage);
										builder.append(",");
										builder.append(esign);
										// Stored as four comma-joined fields (sourceid, issipapp,
										// epackage, esign) under the app id key that the other
										// commands read through PrefArrayReader.
										PreferenceUtil.putString(context, appId, builder.toString());
									}

									// Read again from the requestBundle field when the callback
									// runs, rather than taken from clientVersion.
									String sdkVersion = requestBundle.getString("sdkVersion");
									if (sdkVersion != null && sdkVersion.length() > 0) {
										requestBundle.putInt("commandid", requestBundle.getInt("nextcommandid"));
										invoke(requestBundle, callback);
									} else {
										sendResult(102000, null);
									}
								} else {
									// 102202 is the signature-check failure.
									sendResult(102202, null);
								}
							} else {
								sendResult(resultCode, null);
							}
						}
					});
					break;
				}
				
				case 3: {// auto login
					// terminal sim changed, delete old pass id
					String localIMEI = DeviceUtil.getImsi(context);
					String keyIMEI = PreferenceUtil.getString(context, "IMSI", null);

					// No stored value yet: the current SIM is remembered and all accounts are
					// kept.
					if (TextUtils.isEmpty(keyIMEI)) {
						PreferenceUtil.putString(context, "IMSI", localIMEI);
					} else if (!keyIMEI.equals(localIMEI)) {
						// On a different SIM, the master account is removed from the store and its
						// native key data is deleted. If it was the last user, the lastusername
						// entry is also cleared.
						String masterPassid = AccountStore.getMasterPassid(context);
						if (!TextUtils.isEmpty(masterPassid)) {
							String removedUser = AccountStore.removeUserByPassid(context, masterPassid);
							if (!TextUtils.isEmpty(removedUser)) {
								// Native data is deleted only when the store actually removed an
								// entry.
								KeyHandlerNative.deleteUserInfo(masterPassid);
							}
							String lastUsername = PreferenceUtil.getString(context, "lastusername", "");
							if (!TextUtils.isEmpty(removedUser) && !TextUtils.isEmpty(lastUsername)
									&& removedUser.equals(lastUsername)) {
								PreferenceUtil.putString(context, "lastusername", "");
							}
						}
						// The new SIM becomes the reference for the next check.
						PreferenceUtil.putString(context, "IMSI", localIMEI);
					}

					// step1, read local app cfg
					String appId = requestBundle.getString("appid");
					String[] appcfg = PrefArrayReader.readPrefArray(context, appId);
					// Auto login needs the app config cached by command 2; without it the generic
					// 102299 failure is sent.
					if (appcfg == null) {
						sendResult(102299, null);
						break;
					}

					String username = requestBundle.getString("username");
					String issipapp = requestBundle.getString("issipapp");

					// single sign-on app
					if ("1".equals(appcfg[1])) {
						loginByCachedAccount(appcfg, username);
						break;
					}

					// sip app
					if ("1".equals(issipapp)) {
						loginByCachedAccount(appcfg, username);
					} else {
						// Neither flag is set, so 102207, the sip-app-not-supported reply, is
						// sent.
						sendResult(102207, null);
					}
					break;
				}

				case 4: {// get userlist
					// step1. read local app from sharepreference
					String appId = requestBundle.getString("appid");
					String username = requestBundle.getString("username");
					String[] appcfg = PrefArrayReader.readPrefArray(context, appId);
					
					JSONObject user = AccountStore.getUserByUsername(context, username);
					// The cached sequence for this account; a value of 0 is treated like a missing
					// account.
					long sqn1 = AccountStore.getLongByUsername(context, username);
					// step2. check local cached sqn
					if (appcfg != null && user != null && sqn1 != 0) {
						String appKey = appcfg[0];
						// Each token uses the next sequence number. For example, a stored 41
						// yields a token for 42, and 42 is saved only once a token is produced, so
						// a failed attempt leaves 41.
						sqn1 += 1;
						String token = KeyHandlerNative.getToken(context, username, appKey,sqn1);
						if (token == null) {
							// 102206 is the selected-user-does-not-exist reply.
							sendResult(102206, null);
							break;
						}
						AccountStore.saveLongByUsername(context, username, sqn1);
						PreferenceUtil.putString(context, "lastusername", username);
						
						// The password is sent as null because this login used only the cached
						// key.
						saveLoginResult(username, null, user.optString("passid"), token);
					} else {
						sendResult(102299, null);
					}
					break;
				}

				case 5: {// manual login
					// step1. read local app from sharepreference
					String appId = requestBundle.getString("appid");
					String username = requestBundle.getString("username");
					String password = requestBundle.getString("password");
					String issipapp = requestBundle.getString("issipapp");
					String[] appcfg = PrefArrayReader.readPrefArray(context, appId);

					// Manual login still needs the cached app config: appcfg[0] becomes the token
					// key and appcfg[1] goes to the server.
					if (appcfg == null) {
						sendResult(102299, null);
						break;
					}

					LoginRequest httpclient = new LoginRequest(context, username, password,
							appcfg[1], requestBundle.getString("appid"));
					// The listener gets the "mannal" channel, so a failure returns the server's
					// code directly, with no fallback and no username-mismatch check.
					httpclient.execute2(new LoginResultListener(appcfg[0], issipapp, username, "mannal"));
					break;
				}

				case 6: {// username verify
					// step1. read local app from sharepreference
					String appId = requestBundle.getString("appid");
					final String username = requestBundle.getString("username");
					String password = requestBundle.getString("password");
					String issipapp = requestBundle.getString("issipapp");
					
					String[] appcfg = PrefArrayReader.readPrefArray(context, appId);

					if (appcfg == null) {
						sendResult(102299, null);
						break;
					}

					// Same flow as manual login, but through the username verification request.
					UsernameVerifyRequest httpclient = new UsernameVerifyRequest(context, username, password,
							appcfg[1], requestBundle.getString("appid"));
					httpclient.execute2(new LoginResultListener(appcfg[0], issipapp, username, "mannal"));
					break;
				}

				case 7: {// get local username
					// Returns the list stored under the username preference as userlist; a null or
					// empty value adds no userlist key.
					sendResult(102000, PreferenceUtil.getString(context, "username", null));
					break;
				}

				case 8: { // remove local account from the user list
					removeAccount();
					break;
				}

				case 9: {// userlist press success
					final String appId = requestBundle.getString("appid");
					final String passid = requestBundle.getString("passid");
					// With no passid there is nothing to check, so success is reported.
					if (TextUtils.isEmpty(passid)) {
						sendResult(102000, null);
						break;
					}

					// Asks the server about this passid; the cached account is dropped only when
					// the answer is a server code other than 103000.
					QuerySqnRequest httpclient = new QuerySqnRequest(context, passid, appId);
					httpclient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							String resultStr = String.valueOf(resultCode);
							// Codes starting with 102 come from this side, such as no network, and
							// are passed on without touching the cached account.
							if (resultStr.startsWith("102")) {
								sendResult(resultCode, null);
							} else {
								// drop the cached account when the server rejects it
								if (resultCode != 103000) {
									// The local lastUsername decides whether key data is wiped
									// below. If last is A and B is removed, the local value
									// becomes B and the preference keeps A. If A is removed, the
									// preference is cleared but the local value stays A. If
									// nothing is removed and there is no last user, nothing is
									// wiped.
									String lastUsername = PreferenceUtil.getString(context, "lastusername", "");
									if (!TextUtils.isEmpty(passid)) {
										String removedUser = AccountStore.removeUserByPassid(context, passid);
										if (!TextUtils.isEmpty(removedUser) && !removedUser.equals(lastUsername)) {
											lastUsername = removedUser;
										} else {
											PreferenceUtil.putString(context, "lastusername", "");
										}
									}
									if (!TextUtils.isEmpty(lastUsername)) {
										// Resets the sequence stored under the passid key and
										// deletes its native key data.
										PreferenceUtil.putLong(context, passid, 0L);
										KeyHandlerNative.deleteUserInfo(passid);
									}
								}
								// Once any cleanup is done, success is reported whatever the
								// server said.
								sendResult(102000, null);
							}
						}
					});
					break;
				}

				case 10: {// register
					String username = requestBundle.getString("username");
					String password = requestBundle.getString("password");
					String verifyCode = requestBundle.getString("validcode");
					// Registration, reset and verification-code requests accept only phone
					// numbers; anything else gets 103106 without a request.
					if (!PhoneUtil.isPhoneNumber(username)) {
						sendResult(103106, null);
						break;
					}

					RegisterRequest httpClient = new RegisterRequest(context, username, password, verifyCode,
							requestBundle.getString("appid"));
					httpClient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {

							int resultCode = result.getInt("resultCode");
							// Server success 103000 becomes client success 102000, which
							// sendResult sends without a message.
							if (103000 == resultCode) {
								resultCode = 102000;
							}
							sendResult(resultCode, null);
						}
					});
					break;
				}

				case 11: {// resetpwd
					String username = requestBundle.getString("username");
					String password = requestBundle.getString("password");
					String verifyCode = requestBundle.getString("validcode");

					if (!PhoneUtil.isPhoneNumber(username)) {
						sendResult(103106, null);
						break;
					}

					ResetPasswordRequest httpClient = new ResetPasswordRequest(context, username, password,
							verifyCode, requestBundle.getString("appid"));
					httpClient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode) {
								resultCode = 102000;
							}
							sendResult(resultCode, null);
						}
					});
					break;
				}

				case 12: {
					String username = requestBundle.getString("username");
					String oldPass = requestBundle.getString("password");
					String newPass = requestBundle.getString("newpassword");

					// Password change only requires a non-empty username, not a phone number.
					if (TextUtils.isEmpty(username)) {
						sendResult(103106, null);
						break;
					}

					ChangePasswordRequest httpClient = new ChangePasswordRequest(context, username, oldPass, newPass,
							requestBundle.getString("appid"));
					httpClient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode) {
								resultCode = 102000;
							}
							sendResult(resultCode, null);
						}
					});
					break;
				}

				case 13: {
					// The phone number comes from the username key; busitype goes to the server as
					// given.
					String msisdn = requestBundle.getString("username");
					String busitype = requestBundle.getString("busitype");

					if (!PhoneUtil.isPhoneNumber(msisdn)) {
						sendResult(103106, null);
						break;
					}

					VerifyCodeRequest httpClient = new VerifyCodeRequest(context, msisdn, busitype,
							requestBundle.getString("appid"));
					httpClient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode) {
								resultCode = 102000;
							}
							sendResult(resultCode, null);
						}
					});
					break;
				}

				case 17: { // queryuserinfo
					final String appId = requestBundle.getString("appid");
					final String username = requestBundle.getString("username");

					// A blank username gets 103106 before any request.
					if (PhoneUtil.isBlank(username)) {
						sendResult(103106, null);
						break;
					}

					QueryUserInfoRequest httpClient = new QueryUserInfoRequest(context, username, appId);
					httpClient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							// On success, the profile fields are copied into the request bundle
							// and sent directly through notifyClient, so no resultString is added.
							// Other codes go through sendResult.
							if (103000 == resultCode && requestBundle != null) {
								requestBundle.putInt("resultCode", 102000);
								requestBundle.putString("avatar", result.getString("avatar"));
								requestBundle.putString("nickname", result.getString("nickname"));
								requestBundle.putString("msisdn", result.getString("msisdn"));
								requestBundle.putString("email", result.getString("email"));
								requestBundle.putString("implicit", result.getString("implicit"));
								notifyClient(requestBundle);
								return;
							}
							// This check, and the same one in the listeners that follow, skips the
							// reply when no command bundle is set.
							if (requestBundle != null)
								sendResult(resultCode, null);
						}

					});
					break;
				}

				case 18: {
					String username = requestBundle.getString("username");
					String nickname = requestBundle.getString("nickname");

					if (PhoneUtil.isBlank(username)) {
						sendResult(103106, null);
						break;
					}

					SetNicknameRequest request = new SetNicknameRequest(context, username, nickname,
							requestBundle.getString("appid"));
					request.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode && requestBundle != null) {
								resultCode = 102000;
							}
							if (requestBundle != null)
								sendResult(resultCode, null);
						}

					});
					break;
				}

				case 19: {
					String msisdn = requestBundle.getString("oldmsisdn");
					String verifyCode = requestBundle.getString("validcode");

					// The old number must be present; the verification code is sent as given.
					if (PhoneUtil.isBlank(msisdn)) {
						sendResult(103106, null);
						break;
					}

					BindValidateRequest request = new BindValidateRequest(context, msisdn, verifyCode,
							requestBundle.getString("appid"));
					request.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode && requestBundle != null) {
								resultCode = 102000;
							}
							if (requestBundle != null)
								sendResult(resultCode, null);
						}

					});
					break;
				}

				case 20: {
					String username = requestBundle.getString("username");
					String newmsisdn = requestBundle.getString("newmsisdn");
					String verifyCode = requestBundle.getString("validcode");

					// Both the account and the new number are required.
					if (PhoneUtil.isBlank(username) || PhoneUtil.isBlank(newmsisdn)) {
						sendResult(103106, null);
						break;
					}

					ChangeMsisdnRequest request = new ChangeMsisdnRequest(context, username, newmsisdn, verifyCode,
							requestBundle.getString("appid"));
					request.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode && requestBundle != null) {
								resultCode = 102000;
							}
							if (requestBundle != null)
								sendResult(resultCode, null);
						}

					});
					break;
				}

				case 21: {
					String username = requestBundle.getString("username");
					String avatarfilepath = requestBundle.getString("avatarfilepath");

					if (PhoneUtil.isBlank(username)) {
						sendResult(103106, null);
						break;
					}

					// A blank path gets 102401, the avatar-path error, before any upload.
					if (PhoneUtil.isBlank(avatarfilepath)) {
						sendResult(102401, null);
						break;
					}

					AvatarUploadRequest request = new AvatarUploadRequest(context, username, avatarfilepath,
							requestBundle.getString("appid"));
					// Uses execute with a ResultCallback instead of execute2 like the other
					// requests.
					request.execute(new ResultCallback() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							// On success, the new avatar value is stored in the request bundle.
							// The sendResult below sends that same bundle, so it carries the
							// avatar along with 102000.
							if (103000 == resultCode && requestBundle != null) {
								String avatar = result.getString("avatar");
								requestBundle.putInt("resultCode", 102000);
								requestBundle.putString("avatar", avatar);
								result = requestBundle;
								resultCode = result.getInt("resultCode");
							}
							if (requestBundle != null)
								sendResult(resultCode, null);
						}

					});
					break;
				}

				case 22: {
					String appId = requestBundle.getString("appid");
					String openId = requestBundle.getString("openID");
					String openType = requestBundle.getString("openIDType");
					String nick = requestBundle.getString("nickname");
					String headImageUrl = requestBundle.getString("headImageUrl");
					String issipApp = requestBundle.getString("issipapp");

					String[] appConfig = PrefArrayReader.readPrefArray(context, appId);

					// Third-party login needs the cached app config like the other logins.
					if (appConfig == null) {
						sendResult(102299, null);
						break;
					}

					ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(context, openId, openType, nick,
							headImageUrl, requestBundle.getString("appid"));
					// openId is passed as the listener's username, so stored accounts and the
					// mismatch check use it.
					request.execute2(new LoginResultListener(appConfig[0], issipApp, openId,
							"mannal"));
					break;
				}

				case 23: { // queryDevice
					String appId = requestBundle.getString("appid");

					// There is no input check; a success reply carries customerid, deviceid and
					// deviceidtype straight through notifyClient.
					QueryDeviceRequest request = new QueryDeviceRequest(context, appId);
					request.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode && requestBundle != null) {
								String customerid = result.getString("customerid");
								String deviceid = result.getString("deviceid");
								String deviceidtype = result.getString("deviceidtype");
								requestBundle.putInt("resultCode", 102000);
								requestBundle.putString("customerid", customerid);
								requestBundle.putString("deviceid", deviceid);
								requestBundle.putString("deviceidtype", deviceidtype);
								notifyClient(requestBundle);
								return;
							}
							if (requestBundle != null)
								sendResult(resultCode, null);
						}

					});
					break;
				}

				case 26: {// setUserPassword
					String username = requestBundle.getString("username");
					String password = requestBundle.getString("password");

					// Setting a password only checks that the username is not blank.
					if (PhoneUtil.isBlank(username)) {
						sendResult(103106, null);
						break;
					}

					UserPasswordRequest httpClient = new UserPasswordRequest(context, username, password,
							requestBundle.getString("appid"));
					httpClient.execute2(new ResultListener() {
						@Override
						public void onResult(Bundle result) {
							int resultCode = result.getInt("resultCode");
							if (103000 == resultCode) {
								resultCode = 102000;
							}
							sendResult(resultCode, null);
						}
					});
					break;
				}
					
				// Unknown command ids are ignored without any reply.
				default:
					break;
				}// end switch
				
			} catch (Exception e) {
				// An exception from one command is logged and the loop moves on, so the worker
				// keeps running; the client of that command may get no reply.
				LogUtil.error(e.getLocalizedMessage(), e);
			}

		}// end while
	}

	/**
	 * Checks the caller against an encrypted package name and signature. epkg is decrypted with
	 * the request's appkey through AesUtil's ECB hex routine and must equal packagename. Then that
	 * package's signature bytes are hex-encoded, encrypted with the same key and compared with
	 * esign.
	 */
	private boolean checkSignature(String epkg, String esign) {
		String appKey = requestBundle.getString("appkey");
		String packageName = requestBundle.getString("packagename");
		String decodePackage;
		try {
			// A wrong key or bad input throws here, which counts as a failed check.
			decodePackage = AesUtil.decryptEcbHex(epkg, appKey);
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			return false;
		}

		// A null packagename always fails, even when decryption worked.
		if (packageName == null || !packageName.equals(decodePackage)) {
			return false;
		}

		byte[] signatures = SignUtil.getSignatureBytes(context, decodePackage);
		// Without signature bytes nothing can match, so the check fails.
		if (signatures == null) {
			return false;
		}
		
		String signString = null;
		try {
			signString = AesUtil.encryptEcbHex(PhoneUtil.toHexString(signatures).getBytes(), appKey);
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			return false;
		}

		// Case is ignored, so upper- and lower-case hex both match.
		if (signString != null && signString.equalsIgnoreCase(esign))
			return true;
		return false;
	}

	// login method
	private void loginByCachedAccount(String[] appcfg, String username) {
		// Tries a token from the cached account: the given username, or the master user when none
		// is given. If that gives no token, it picks a login channel from the network and SIM
		// state, narrows it to the app's logintype and starts that login.
		JSONObject user = null;
		long sqn1 = 0;

		// if user's manual choosed
		if (!TextUtils.isEmpty(username)) {
			user = AccountStore.getUserByUsername(context, username);
			sqn1 = AccountStore.getLongByUsername(context, username);

			// Only a cached account with a positive sequence can give a token; if getToken returns
			// empty, control falls through to the network login below.
			if (user != null && sqn1 > 0) {
				String passid = user.optString("passid");
				sqn1 += 1;
				String token = KeyHandlerNative.getToken(context, username, appcfg[0],sqn1);
				if (!TextUtils.isEmpty(token)) {
					AccountStore.saveLongByUsername(context, username, sqn1);
					PreferenceUtil.putString(context, "lastusername", username);

					saveLoginResult(username, null, passid, token);
					return;
				}
			} else {
				// judge if old sim
				JSONObject actualUser = AccountStore.getMasterUser(context);
				// The requested user is not cached or has no sequence, but another account is the
				// master user. If logintype is set, the request is refused: 102201 when the app
				// allows manual login, 102210 otherwise. If logintype is not set, control falls
				// through to the network login.
				if (actualUser != null && !username.equals(actualUser.optString("username"))) {
					// not the master phone
					if (requestBundle != null && requestBundle.getString("logintype") != null) {
						if (requestBundle.getString("logintype").contains("mannal")) {
							// old sim
							sendResult(102201, null);
						} else {
							sendResult(102210, null);
						}
						return;
					}
				}
			}
		} else {
			// With no username the master account is used, and its name is carried into the
			// network login if no token can be made.
			JSONObject userObject = AccountStore.getMasterUser(context);
			if (userObject != null) {
				username = userObject.optString("username");
				String passid = userObject.optString("passid");
				sqn1 = AccountStore.getLongByUsername(context, username);

				if (sqn1 > 0) {
					sqn1 += 1;
					String token = KeyHandlerNative.getToken(context, username, appcfg[0], sqn1);
					if (!TextUtils.isEmpty(token)) {

						AccountStore.saveLongByUsername(context, username, sqn1);
						PreferenceUtil.putString(context, "lastusername", username);

						saveLoginResult(username, null, passid, token);
						return;
					}
				}
			}
		}

		// no cached token: pick a login channel from the current network state
		String loginType = "mannal";

		Context paramContext = context;
		NetworkInfo networkInfo = ((ConnectivityManager) paramContext.getSystemService("connectivity"))
				.getActiveNetworkInfo();
		int network;
		// The network codes are local: 1 means no usable network, 2 a network without WAP, 3 WAP
		// possible.
		if (networkInfo != null && networkInfo.isAvailable()) {
			// Type 0 is ConnectivityManager.TYPE_MOBILE. A mobile link with non-empty extra info
			// and a SIM accepted by LoginCapability gives code 3; other links give code 2.
			if ((networkInfo.getType() == 0) && !TextUtils.isEmpty(networkInfo.getExtraInfo())) {
				// whether WAP's condition matched or not
				LoginCapability loginCapability = new LoginCapability(paramContext);
				if (loginCapability.isCmccSimCard()) {
					network = 3;
				} else {
					network = 2;
				}
			} else {
				network = 2;
			}
		} else {
			// judged as "disabled" below
			network = 1;
		}

		// Codes 1 and 3 map directly to a channel; code 2 needs the SIM check below.
		if (1 == network) {
			loginType = "disabled";
		} else if (3 == network) {
			loginType = "wap";
		} else {
			Context con = paramContext;
			TelephonyManager telMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			// Airplane mode is read from system settings with the global key, defaulting to 0 when
			// unset, so the SIM counts only when ready and airplane mode is off.
			boolean sim = (simState == TelephonyManager.SIM_STATE_READY)
					&& (Settings.System.getInt(con.getContentResolver(), 
							Settings.Global.AIRPLANE_MODE_ON, 0) != 1);

			// The SMS channel needs a non-empty IMSI accepted by LoginCapability.isCmccImsi;
			// otherwise manual login is chosen.
			if (sim) {
				String simId = DeviceUtil.getImsi(con);
				new LoginCapability(con);
				// data sms only for supported sim cards
				if (!TextUtils.isEmpty(simId) && LoginCapability.isCmccImsi(simId)) {

					loginType = "datasms";
				} else {

					loginType = "mannal";
				}
			} else {
				loginType = "mannal";
			}
		}

		// With no network, the method stops here with 102101, before the app's logintype is
		// consulted.
		if ("disabled".equals(loginType)) {
			sendResult(102101, null);
			return;
		}

		// match against the login types configured by the app
		loginType = chooseLoginChannel(loginType);
		// 102205 when neither the channel nor its fallbacks are in logintype. For example, an
		// expected wap with logintype "datasms,mannal" gives datasms and an SMS handshake.
		if ("disabled".equals(loginType)) {
			sendResult(102205, null);
		} else {
			// appcfg[0] is the token key and appcfg[1] the parameter sent with the WAP or SMS
			// request.
			dispatchLogin(appcfg[0], appcfg[1], username, loginType);
		}

	}

	// login through the given channel
	private void dispatchLogin(String key, String param, String username, String channel) {
		// WAP and SMS start a server request whose listener remembers the channel, so a failure
		// can fall back. "mannal" sends no request and replies 102201 with the stored account
		// list. Any other channel sends nothing.
		ResultListener listener = null;
		if ("wap".equals(channel)) {
			WapPasswordRequest client = new WapPasswordRequest(context, param, requestBundle.getString("appid"));
			listener = new LoginResultListener(key, param, username, channel);
			client.execute2(listener);
		} else if ("datasms".equals(channel)) {
			SmsHandshakeRequest client = new SmsHandshakeRequest(context, param, requestBundle.getString("appid"));
			listener = new LoginResultListener(key, param, username, channel);
			client.execute2(listener);
		} else if ("mannal".equals(channel)) {
			sendResult(102201, PreferenceUtil.getString(context, "username", null));
		}
	}

	// choose login type
	private String chooseLoginChannel(String expectedLoginType) {
		// default is disabled
		String loginType = "disabled";
		// logintype comes from the request and channels are found by substring, so "wap,mannal"
		// allows both. A null logintype disables every channel.
		String appConfigType = requestBundle.getString("logintype");
		if (appConfigType == null) {
			return loginType;// disabled
		}

		// An allowed channel is returned unchanged.
		if (appConfigType.contains(expectedLoginType)) {
			return expectedLoginType;
		}

		// fall back in the order wap -> datasms -> mannal
		if ("wap".equals(expectedLoginType)) {
			if (appConfigType.contains("datasms")) {
				loginType = "datasms";
			} else if (appConfigType.contains("mannal")) {
				loginType = "mannal";
			}
		}
		else if ("datasms".equals(expectedLoginType)) {
			if (appConfigType.contains("mannal")) {
				loginType = "mannal";
			}
		}
		return loginType;
	}

	// remove accounts
	private void removeAccount() {
		// The username preference holds the account list as a JSON array of objects with a
		// username field; the request's username names the entry to drop.
		String userlist = PreferenceUtil.getString(context, "username", null);
		String username = requestBundle.getString("username");
		// A substring test skips parsing when the name cannot be in the list; success is still
		// returned with the unchanged list.
		if (TextUtils.isEmpty(userlist) || TextUtils.isEmpty(username) || !userlist.contains(username)) {
			sendResult(102000, userlist);
			return;
		}
		try {
			JSONArray newArrays = new JSONArray();
			JSONArray arrays = new JSONArray(userlist);

			// Every entry with a matching username is dropped, so duplicates go together; entries
			// without a username compare as empty and are kept unless the request name is empty.
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject user = arrays.getJSONObject(i);
				String uname = user.optString("username", "");
				if (!uname.equals(username)) {
					newArrays.put(user);
				}
			}

			// An emptied list is stored as an empty string rather than "[]".
			if (newArrays.length() > 0) {
				userlist = newArrays.toString();
			} else {
				userlist = "";
			}
			PreferenceUtil.putString(context, "username", userlist);
		} catch (JSONException e) {
			// On a parse error the stored list is left as it was, and the original string is
			// returned.
			LogUtil.error(e.getLocalizedMessage(), e);
		}
		// Success is reported in every case, with the resulting list as userlist; an empty list
		// adds no userlist key.
		sendResult(102000, userlist);
	}

	// save login result
	private void saveLoginResult(String username, String password, String passid, String token) {
		// Login success always goes out as 102000 with no resultString; every caller passes a null
		// or empty password.
		requestBundle.putInt("resultCode", 102000);
		requestBundle.putString("username", username);
		requestBundle.putString("passid", passid);
		requestBundle.putString("token", token);
		requestBundle.putString("password", password);
		notifyClient(requestBundle);
	}

	// send result
	private void sendResult(int resultcode, String userlist) {
		// The code is written first, so success replies carry it as well.
		requestBundle.putInt("resultCode", resultcode);
		// Success needs no message. Every other code is mapped to a message string from ResString,
		// and unlisted codes get the unknown-error text.
		if (102000 != resultcode) {
			// map the result code to its message
			String resultstring;
			// Several codes share one message: 102102 and 102220 to 102223 all use the
			// network-error text, and 103103 and 103118 both use the user-does-not-exist text.
			switch (resultcode) {
			case 102101:
				resultstring = ResString.str_network_disable_zh;
				break;
			case 102102:
				resultstring = ResString.str_network_error_zh;
				break;
			case 102201:
				resultstring = ResString.str_autologin_failed_zh;
				break;
			case 102202:
				resultstring = ResString.str_check_appsign_failed_zh;
				break;
			case 102203:
				resultstring = ResString.str_input_param_error_zh;
				break;
			case 102204:
				resultstring = ResString.str_gettoken_running_zh;
				break;
			case 102205:
				resultstring = ResString.str_network_no_support_zh;
				break;
			case 102206:
				resultstring = ResString.str_selected_user_no_exist_zh;
				break;
			case 102207:
				resultstring = ResString.str_sipapp_no_support_zh;
				break;
			case 102208:
				resultstring = ResString.str_data_sms_failed_zh;
				break;
			case 102209:
				resultstring = ResString.str_app_password_isnull_zh;
				break;
			case 102210:
				resultstring = ResString.str_not_master_phone_zh;
				break;
			case 102220:
				resultstring = ResString.str_network_error_zh;
				break;
			case 102221:
				resultstring = ResString.str_network_error_zh;
				break;
			case 102222:
				resultstring = ResString.str_network_error_zh;
				break;
			case 102223:
				resultstring = ResString.str_network_error_zh;
				break;
			case 102224:
				resultstring = ResString.str_response_not_compat_zh;
				break;
			case 102300:
				resultstring = ResString.str_result_double_sim_zh;
				break;
			case 102301:
				resultstring = ResString.str_user_cancellogin_zh;
				break;
			case 102401:
				resultstring = ResString.str_user_avatar_path_error_zh;
				break;
			case 102402:
				resultstring = ResString.str_user_avatar_not_exist_zh;
				break;
			case 102403:
				resultstring = ResString.str_user_avatar_read_error_zh;
				break;
			case 103101:
				resultstring = ResString.str_result_string_sign_validate_fail_zh;
				break;
			case 103102:
				resultstring = ResString.str_result_string_sign_auth_fail_zh;
				break;
			case 103103:
				resultstring = ResString.str_result_string_user_no_exist_zh;
				break;
			case 103104:
				resultstring = ResString.str_result_string_no_support_auth_zh;
				break;
			case 103105:
				resultstring = ResString.str_result_string_error_password_zh;
				break;
			case 103106:
				resultstring = ResString.str_result_string_error_username_zh;
				break;
			case 103107:
				resultstring = ResString.str_result_string_random_exist_zh;
				break;
			case 103108:
				resultstring = ResString.str_result_string_sms_password_error_zh;
				break;
			case 103109:
				resultstring = ResString.str_result_string_sms_password_expire_error_zh;
				break;
			case 103110:
				resultstring = ResString.str_result_string_rand_error_zh;
				break;
			case 103111:
				resultstring = ResString.str_result_string_wapip_error_zh;
				break;
			case 103112:
				resultstring = ResString.str_result_string_req_error_zh;
				break;
			case 103113:
				resultstring = ResString.str_result_string_token_validate_error_zh;
				break;
			case 103114:
				resultstring = ResString.str_result_string_ks_expire_error_zh;
				break;
			case 103115:
				resultstring = ResString.str_result_string_ks_no_exist_zh;
				break;
			case 103116:
				resultstring = ResString.str_result_string_tv_sqn_error_zh;
				break;
			case 103117:
				resultstring = ResString.str_result_string_mac_error_zh;
				break;
			case 103118:
				resultstring = ResString.str_result_string_user_no_exist_zh;
				break;
			case 103119:
				resultstring = ResString.str_result_string_appid_no_exist_zh;
				break;
			case 103120:
				resultstring = ResString.str_result_string_clientauth_not_exist_zh;
				break;
			case 103121:
				resultstring = ResString.str_result_string_passid_not_exist_zh;
				break;
			case 103122:
				resultstring = ResString.str_result_string_btid_not_exist_zh;
				break;
			case 103123:
				resultstring = ResString.str_result_string_redisinfo_noexist_code_zh;
				break;
			case 103124:
				resultstring = ResString.str_result_string_ksnaf_calidate_fail_zh;
				break;
			case 103125:
				resultstring = ResString.str_result_string_msisdn_format_zh;
				break;
			case 103126:
				resultstring = ResString.str_result_string_mobilenumber_noexist_code_zh;
				break;
			case 103127:
				resultstring = ResString.str_result_string_crt_check_timeout_zh;
				break;
			case 103128:
				resultstring = ResString.str_result_string_btid_no_exist_zh;
				break;
			case 103129:
				resultstring = ResString.str_result_string_msgtype_zh;
				break;
			case 103130:
				resultstring = ResString.str_result_string_oldpwd_cannotbe_newpwd_zh;
				break;
			case 103131:
				resultstring = ResString.str_result_string_password_too_simple_zh;
				break;
			case 103132:
				resultstring = ResString.str_result_string_register_user_zh;
				break;
			case 103133:
				resultstring = ResString.str_result_string_sourceid_ilegal_code_zh;
				break;
			case 103134:
				resultstring = ResString.str_result_wap_number_null_zh;
				break;
			case 103135:
				resultstring = ResString.str_result_string_nickname_ilegal_zh;
				break;
			case 103136:
				resultstring = ResString.str_result_string_email_ilegal_zh;
				break;
			case 103140:
				resultstring = ResString.str_result_string_nickname_set_error_zh;
				break;
			case 103141:
				resultstring = ResString.str_result_string_avatar_set_error_zh;
				break;
			case 103142:
				resultstring = ResString.str_result_string_bind_new_phone_error_zh;
				break;
			case 103143:
				resultstring = ResString.str_result_string_nickname_error_zh;
				break;
			case 103144:
				resultstring = ResString.str_result_string_bind_user_error_zh;
				break;
			case 103145:
				resultstring = ResString.str_result_oper_time_tooshort_error_zh;
				break;
			case 103201:
				resultstring = ResString.str_result_string_dm_error_zh;
				break;
			case 103202:
				resultstring = ResString.str_result_string_sbdec_error_zh;
				break;
			case 103203:
				resultstring = ResString.str_result_string_cache_userno_exist_zh;
				break;
			case 103204:
				resultstring = ResString.str_result_string_cache_rand_no_exist_zh;
				break;
			case 103205:
				resultstring = ResString.str_result_string_service_error_zh;
				break;
			case 103206:
				resultstring = ResString.str_result_string_sec_error_zh;
				break;
			case 103207:
				resultstring = ResString.str_result_string_sendmsg_error_zh;
				break;
			case 103208:
				resultstring = ResString.str_result_string_interface_error_zh;
				break;
			case 103209:
				resultstring = ResString.str_result_string_synpasswd_error_zh;
				break;
			case 103210:
				resultstring = ResString.str_result_string_changepwd_error_zh;
				break;
			case 103211:
				resultstring = ResString.str_result_string_other_error_zh;
				break;
			case 103212:
				resultstring = ResString.str_result_string_validatauser_error_zh;
				break;
			case 103213:
				resultstring = ResString.str_result_string_old_password_zh;
				break;
			case 103265:
				resultstring = ResString.str_result_string_user_exist_error_zh;
				break;
			case 103266:
				resultstring = ResString.str_result_string_userpwd_error_zh;
				break;
			case 103300:
				resultstring = ResString.str_result_string_sip_success_code_zh;
				break;
			case 103301:
				resultstring = ResString.str_result_string_sip_token_check_failed_zh;
				break;
			case 103302:
				resultstring = ResString.str_result_string_sip_user_exist_zh;
				break;
			case 103303:
				resultstring = ResString.str_result_string_sip_getpass_user_not_exist_zh;
				break;
			case 103304:
				resultstring = ResString.str_result_string_sip_off_user_not_exist_zh;
				break;
			case 103305:
				resultstring = ResString.str_result_string_sip_openaccount_username_zh;
				break;
			case 103306:
				resultstring = ResString.str_result_string_sip_getpass_username_notnull_zh;
				break;
			case 103307:
				resultstring = ResString.str_result_string_sip_off_username_notnull_zh;
				break;
			case 103308:
				resultstring = ResString.str_result_string_sip_username_zh;
				break;
			case 103309:
				resultstring = ResString.str_result_string_sip_opertype_null_zh;
				break;
			case 103310:
				resultstring = ResString.str_result_string_sip_sourceid_not_exist_zh;
				break;
			case 103311:
				resultstring = ResString.str_result_string_sourceid_ilegal_code_zh;
				break;
			case 103312:
				resultstring = ResString.str_result_string_sip_btid_not_exist_zh;
				break;
			case 103313:
				resultstring = ResString.str_result_string_sip_ks_not_exist_zh;
				break;
			case 103399:
				resultstring = ResString.str_result_string_sip_sys_error_zh;
				break;
			case 103400:
				resultstring = ResString.str_result_string_authorization_null_zh;
				break;
			case 103401:
				resultstring = ResString.str_result_string_signature_null_zh;
				break;
			case 103402:
				resultstring = ResString.str_result_string_authway_invalid_zh;
				break;
			case 103403:
				resultstring = ResString.str_result_string_default_register_user_zh;
				break;
			case 103404:
				resultstring = ResString.str_result_string_encryption_zh;
				break;
			case 103405:
				resultstring = ResString.str_result_string_msisdn_isnull_zh;
				break;
			case 103406:
				resultstring = ResString.str_result_string_datamsg_isnull_zh;
				break;
			case 103407:
				resultstring = ResString.str_result_string_exist_zh;
				break;
			case 103408:
				resultstring = ResString.str_result_string_sourceid_upper_limit_zh;
				break;
			case 103409:
				resultstring = ResString.str_result_string_query_null_zh;
				break;
			case 103410:
				resultstring = ResString.str_result_string_mac_invalid_zh;
				break;
			case 103411:
				resultstring = ResString.str_result_string_qurey_invalid_zh;
				break;
			case 103412:
				resultstring = ResString.str_result_string_sys_reqest_null_zh;
				break;
			case 103413:
				resultstring = ResString.str_result_string_sys_runtime_exception_zh;
				break;
			case 103414:
				resultstring = ResString.str_result_string_sys_parameter_validate_failed_zh;
				break;
			case 103500:
				resultstring = ResString.str_result_string_sec_register_user_in_blacklist_code_zh;
				break;
			case 103501:
				resultstring = ResString.str_result_string_sec_changepass_user_in_blacklist_code_zh;
				break;
			case 103502:
				resultstring = ResString.str_result_string_sec_resetpass_user_in_blacklist_code_zh;
				break;
			case 103503:
				resultstring = ResString.str_result_string_sec_login_user_in_blacklist_code_zh;
				break;
			case 103504:
				resultstring = ResString.str_result_msisdn_in_blacklist_error_zh;
				break;
			case 103505:
				resultstring = ResString.str_result_sms_limited_error_zh;
				break;
			case 103506:
				resultstring = ResString.str_result_valid_code_too_often_error_zh;
				break;
			case 103601:
				resultstring = ResString.str_result_deviceid_not_found_error_zh;
				break;
			case 103801:
				resultstring = ResString.str_result_string_at_mobile_number_error_zh;
				break;
			case 103802:
				resultstring = ResString.str_result_string_at_mobile_number_not_register_zh;
				break;
			case 103803:
				resultstring = ResString.str_result_string_at_request_timeout_zh;
				break;
			case 103804:
				resultstring = ResString.str_result_string_at_user_affirm_zh;
				break;
			case 103805:
				resultstring = ResString.str_result_string_at_user_cancel_zh;
				break;
			case 103806:
				resultstring = ResString.str_result_string_at_sourceid_error_zh;
				break;
			case 103807:
				resultstring = ResString.str_result_string_at_user_no_online_zh;
				break;
			case 103808:
				resultstring = ResString.str_result_string_at_user_no_affirm_zh;
				break;
			case 103809:
				resultstring = ResString.str_result_string_at_msg_send_fail_zh;
				break;
			case 103899:
				resultstring = ResString.str_result_string_at_other_error_zh;
				break;
			case 104101:
				resultstring = ResString.str_result_passid_error_zh;
				break;
			case 104102:
				resultstring = ResString.str_result_msisdn_error_zh;
				break;
			case 104103:
				resultstring = ResString.str_result_email_error_zh;
				break;
			case 104104:
				resultstring = ResString.str_result_nicname_error_zh;
				break;
			case 104105:
				resultstring = ResString.str_result_authtype_error_zh;
				break;
			case 104106:
				resultstring = ResString.str_result_enc_algorithm_idendtify_error_zh;
				break;
			case 104107:
				resultstring = ResString.str_result_sim_authtype_error_zh;
				break;
			case 104108:
				resultstring = ResString.str_result_code_format_error_zh;
				break;
			case 104109:
				resultstring = ResString.str_result_operattion_error_zh;
				break;
			case 104110:
				resultstring = ResString.str_result_transaction_id_error_zh;
				break;
			case 104111:
				resultstring = ResString.str_result_quick_auth_result_error_zh;
				break;
			case 104112:
				resultstring = ResString.str_result_url_error_zh;
				break;
			case 104113:
				resultstring = ResString.str_result_verification_type_error_zh;
				break;
			case 104114:
				resultstring = ResString.str_result_reset_type_error_zh;
				break;
			case 104115:
				resultstring = ResString.str_result_token_format_error_zh;
				break;
			case 104120:
				resultstring = ResString.str_result_header_msg_error_zh;
				break;
			case 104121:
				resultstring = ResString.str_result_sim_sms_length_error_zh;
				break;
			case 104122:
				resultstring = ResString.str_result_sim_auth_unnormal_phonestatus_zh;
				break;
			case 104199:
				resultstring = ResString.str_result_other_format_error_zh;
				break;
			case 104201:
				resultstring = ResString.str_result_token_invalidate_no_exist_zh;
				break;
			case 104202:
				resultstring = ResString.str_result_online_userinfo_no_exist_zh;
				break;
			case 104203:
				resultstring = ResString.str_result_sim_no_ability_zh;
				break;
			case 104204:
				resultstring = ResString.str_result_user_already_exist_zh;
				break;
			case 104205:
				resultstring = ResString.str_result_no_setting_security_question_zh;
				break;
			case 104206:
				resultstring = ResString.str_result_security_question_validate_fail_zh;
				break;
			case 104207:
				resultstring = ResString.str_result_over_three_security_question_zh;
				break;
			case 104208:
				resultstring = ResString.str_result_security_question_no_exist_zh;
				break;
			case 104209:
				resultstring = ResString.str_result_passowrd_validate_fail_zh;
				break;
			case 104210:
				resultstring = ResString.str_result_send_sms_fail_zh;
				break;
			case 104211:
				resultstring = ResString.str_result_send_email_fail_zh;
				break;
			case 104212:
				resultstring = ResString.str_result_auth_code_verification_fail_zh;
				break;
			case 104213:
				resultstring = ResString.str_result_password_illegal_zh;
				break;
			case 104214:
				resultstring = ResString.str_result_customer_password_validate_fail_zh;
				break;
			case 104215:
				resultstring = ResString.str_result_is_implicit_ua_zh;
				break;
			case 104216:
				resultstring = ResString.str_result_not_is_ua_zh;
				break;
			default:
				// unknow error
				resultstring = ResString.str_unknow_error_zh;
				break;
			}
			requestBundle.putString("resultString", resultstring);
		}
		// A null or empty userlist adds no userlist key.
		if (!TextUtils.isEmpty(userlist)) {
			requestBundle.putString("userlist", userlist);
		}

		long randomsso = 0L;
		if (randomsso > 0) {
			requestBundle.putLong("randomsso", randomsso);
		}

		// Sends the command's own bundle, so the client also gets back its request keys alongside
		// the result.
		notifyClient(requestBundle);
	}

	// send message to client
	private void notifyClient(Bundle paramBundle) {
		// Replies are dropped when no callback was given; a RemoteException from a client that has
		// gone away is only logged.
		if (callback != null) {
			try {
				callback.onResult(paramBundle);
			} catch (RemoteException e) {
				LogUtil.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Finishes a WAP, SMS, manual or third-party login. On success it stores the account and
	 * sequence and replies with a token; on failure it falls back to the next channel allowed by
	 * logintype.
	 */
	private final class LoginResultListener implements ResultListener {
		/**
		 * Key for token generation, taken from appcfg[0] by every caller.
		 */
		private String appKey;
		/**
		 * The parameter passed on to dispatchLogin when falling back; callers give appcfg[1] or
		 * the request's issipapp.
		 */
		private String authType;
		/**
		 * The account this login was started for; it can be empty when none was chosen.
		 */
		private String username;
		/**
		 * The channel being tried; it selects the fallback path and whether username mismatches
		 * are checked.
		 */
		private String loginType;

		public LoginResultListener(String key, String param, String username, String loginType) {
			super();
			this.appKey = key;
			this.authType = param;
			this.username = username;
			this.loginType = loginType;
		}

		@Override
		public void onResult(Bundle result) {
			int resultType = result.getInt("resultCode");
			String issipapp = requestBundle.getString("issipapp");

			String resultAuthType = result.getString("authType");
			String msisdn = result.getString("msisdn");
			String email = result.getString("email");

			if (103000 == resultType) {
				String usernametemp = result.getString("username");
				// A success without a username counts as failure 102223, which can still fall back
				// to another channel.
				if (TextUtils.isEmpty(usernametemp)) {
					handleFailure(loginType, 102223);
					return;
				}
				
				// username/channel/num not matched, cancel and return result
				if (!TextUtils.isEmpty(username)
						&& !usernametemp.equals(username)
						&& !loginType.equals("mannal")) {
					
					// A WAP or SMS login that found a different account than the one requested
					// stores nothing. It replies 102201 with the account list when manual login is
					// allowed, and 102210 otherwise.
					if (requestBundle.getString("logintype").contains("mannal")) {
						// old sim
						sendResult(102201, PreferenceUtil.getString(context, "username", null));
					} else {
						sendResult(102210, null);
					}
					return;
				}
				
				final String password = "";
				Context paramContext = context;
				String passid = result.getString("passid");
				// The server's sequence plus one (7 becomes 8) is both saved and used for this
				// token, so the next cached login asks for 9.
				long sqn1 = result.getLong("sqn") + 1;
				// Accounts logged in through WAP or SMS are saved with the auto flag; manual and
				// third-party ones are not.
				boolean ifAutoOrnot = !"mannal".equals(loginType);
				
				// save cached account info to sharepreference
				AccountStore.saveUser(paramContext, usernametemp, passid, ifAutoOrnot);
				// lastusername is set before any cleanup, so a ServicePassport login still records
				// the name.
				PreferenceUtil.putString(paramContext, "lastusername", usernametemp);
				
				AccountStore.saveLongByUsername(paramContext, usernametemp, sqn1);
				// The token is made before the ServicePassport cleanup below, so that reply still
				// carries a token even though the account is then removed from the cache.
				String token = KeyHandlerNative.getToken(paramContext, usernametemp, appKey, sqn1);

				// ServicePassport accounts are not kept: their native data is deleted, the
				// sequence set to 0 and the account removed.
				if ("ServicePassport".equals(resultAuthType)) {
					KeyHandlerNative.deleteUserInfo(passid);// delete native user info
					AccountStore.saveLongByUsername(paramContext, usernametemp, 0L);// set sqn1 as 0
					AccountStore.removeUserByPassid(paramContext, passid);// delete user in account store
					
				} else {
					// A phone number or email that differs from the login name is saved as another
					// entry with the same passid and sequence; a literal "null" string is ignored.
					// lastusername ends up as the last one saved.
					if (!TextUtils.isEmpty(msisdn) && !msisdn.equalsIgnoreCase("null") && !msisdn.equals(usernametemp)) {
						AccountStore.saveUser(paramContext, msisdn, passid, false);
						PreferenceUtil.putString(paramContext, "lastusername", msisdn);
						AccountStore.saveLongByUsername(paramContext, msisdn, sqn1);
					}
					if (!TextUtils.isEmpty(email) && !email.equalsIgnoreCase("null") && !email.equals(usernametemp)) {
						AccountStore.saveUser(paramContext, email, passid, false);
						PreferenceUtil.putString(paramContext, "lastusername", email);
						AccountStore.saveLongByUsername(paramContext, email, sqn1);
					}
				}
				
				// 102299 when the native layer gives no token, even though the account was already
				// saved.
				if (TextUtils.isEmpty(token)) {
					sendResult(102299, null);
				} else {
					// The reply carries the server's username, which on manual logins can differ
					// from what was typed.
					saveLoginResult(usernametemp, password, passid, token);
				}
				
			} 
			else if (102101 == resultType) {
				// Network-disabled is reported directly instead of trying another channel.
				sendResult(102101, null);// network disabled
			} 
			else {
				// Any other server or client code goes to the channel fallback.
				handleFailure(loginType, resultType);
			}
		}

		// on failure, fall back to the next configured login channel
		private void handleFailure(String channel, int resultType) {
			// wap falls back to datasms and then mannal, datasms falls back to mannal, and mannal
			// sends the failure code. A fallback to mannal replies 102201 with the account list
			// instead of the original code.
			if ("wap".equals(channel)) {
				String nextChannel = chooseLoginChannel("datasms");
				if (!"disabled".equals(nextChannel)) {
					dispatchLogin(appKey, authType, username, nextChannel);
					return;
				}
				// chooseLoginChannel("datasms") already returns mannal when only manual login is
				// allowed. So this second lookup runs only when neither is allowed, and then it
				// also gives disabled.
				nextChannel = chooseLoginChannel("mannal");
				if (!"disabled".equals(nextChannel)) {
					dispatchLogin(appKey, authType, username, nextChannel);
					return;
				}
			} else if ("datasms".equals(channel)) {
				String nextChannel = chooseLoginChannel("mannal");
				if (!"disabled".equals(nextChannel)) {
					dispatchLogin(appKey, authType, username, nextChannel);
					return;
				}
			} else if ("mannal".equals(channel)) {
				sendResult(resultType, null);
				return;
			}
			// Reached when no fallback channel is allowed or the channel is not recognised; the
			// client gets the last failure code.
			sendResult(resultType, null);
		}

	}
}
