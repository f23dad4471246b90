/*
 * Shared names and codes: the string keys used in command and result Bundles, numeric command ids,
 * and small sets of string or number codes for login types, SMS code types, business types and
 * similar choices. Fields in an interface are implicitly public static final, so the repeated
 * modifiers change nothing, and implementing classes can use the names unqualified.
 */
package com.cmcc.util;

public interface SsoSdkConstants {

	/**
	 * Each VALUES_KEY_ constant is a Bundle key, and lookups match the exact string, so mixed-case
	 * values such as "isMasterPhone" should be used through the constant rather than retyped.
	 */
	public static final String VALUES_KEY_RESULT_CODE = "resultCode";
	public static final String VALUES_KEY_RESULT_STRING = "resultString";
	public static final String VALUES_KEY_USERLIST = "userlist";
	public static final String VALUES_KEY_TOKEN = "token";
	public static final String VALUES_KEY_PASSID = "passid";
	public static final String VALUES_KEY_SQN = "sqn";
	public static final String VALUES_KEY_SOURCEID = "sourceid";
	public static final String VALUES_KEY_EPACKAGE = "epackage";
	public static final String VALUES_KEY_ESIGN = "esign";
	public static final String VALUES_KEY_ISSIPAPP = "issipapp";

	public static final String VALUES_KEY_USERNAME = "username";
	public static final String VALUES_KEY_SHOW_UNAME = "showuname";
	public static final String VALUES_KEY_LASTUSERNAME = "lastusername";

	public static final String VALUES_KEY_PASSWORD = "password";
	public static final String VALUES_KEY_NEWPASSWORD = "newpassword";
	public static final String VALUES_KEY_VALIDCODE = "validcode";
	public static final String VALUES_KEY_AUTHNTYPE = "authntype";
	public static final String VALUES_KEY_BUSITYPE = "busitype";
	public static final String VALUES_KEY_VALIDATE = "validate";

	public static final String VALUES_KEY_SESSIONID = "sessionid";
	public static final String VALUES_KEY_APPID = "appid";
	public static final String VALUES_KEY_APPKEY = "appkey";
	public static final String VALUES_KEY_PACKAGENAME = "packagename";

	public static final String VALUES_KEY_LOGINTYPE = "logintype";
	/**
	 * SsoService.onDestroy puts -1 under this key during teardown, a value outside every SERVICE_
	 * id below.
	 */
	public static final String VALUES_KEY_COMMANDID = "commandid";
	public static final String VALUES_KEY_NEXTCOMMANDID = "nextcommandid";
	public static final String VALUES_KEY_ISMASTERPHONE = "isMasterPhone";
	public static final String VALUES_KEY_CONNECTURL = "connectUrl";
	public static final String VALUES_KEY_CONNECTSMSPORT = "connectSmsPort";
	/**
	 * Unlike its neighbours, this key is upper case and lacks the VALUES_KEY_ prefix.
	 */
	public static final String PHONE_IMSI = "IMSI";
	public static final String VALUES_KEY_MANUFACTURER = "manufacturer";
	/** same phone with two sim phones. */
	public static final String VALUES_KEY_ISDOULSIM = "isDoubleSim";
	public static final String VALUES_KEY_SIMNO = "simno";
	public static final String VALUES_KEY_RANDOMSSO = "randomsso";
	public static final String VALUES_KEY_SDKVERSION = "sdkVersion";

	public static final String VALUES_KEY_THIRDCOMMANDID = "thirdcommandid";
	// 旧手机号
	public static final String VALUES_KEY_OLDMSISDN = "oldmsisdn";
	// 新手机号
	public static final String VALUES_KEY_NEWMSISDN = "newmsisdn";
	public static final String VALUES_KEY_AVATARFILEPATH = "avatarfilepath";
	public static final String VALUES_KEY_MSISDN = "msisdn";
	public static final String VALUES_KEY_EMAIL = "email";
	public static final String VALUES_KEY_NICKNAME = "nickname";
	/**
	 * The name says URL, but the key string is "avatar".
	 */
	public static final String VALUES_KEY_AVATARURL = "avatar";
	public static final String VALUES_KEY_IMPLICIT = "implicit";

	/**
	 * The key string is "apkUrl", which does not match the URI in the name.
	 */
	public static final String VALUES_KEY_APKURI = "apkUrl";

	public static final String VALUES_KEY_OPENID = "openID";
	public static final String VALUES_KEY_OPENIDTYPE = "openIDType";
	public static final String VALUES_KEY_HEADIMAGEURL = "headImageUrl";
	public static final String VALUES_KEY_CUSTOMERID = "customerid";
	public static final String VALUES_KEY_DEVICEID = "deviceid";
	public static final String VALUES_KEY_DEVICEIDTYPE = "deviceidtype";

	/** 短信验证码类型 */
	public static final String GET_SMSCODE_REGISTER = "0";
	/**
	 * These codes are strings, not ints, and they jump from 2 to 99.
	 */
	public static final String GET_SMSCODE_RESETPASSWORD = "1";
	public static final String GET_SMSCODE_LOGIN = "2";
	public static final String GET_SMSCODE_OTHER = "99";

	/**
	 * These are short, not int like the SERVICE_ ids, and the three values run from 1 to 3.
	 */
	public static final short AUTHN_ACCOUNT_SELECTED = 1; // 选择账号登录
	public static final short AUTHN_ACCOUNT_PASSWORD = 2; // 账号密码登录
	public static final short AUTHN_ACCOUNT_SMSCODE = 3; // 短信验证码登录

	/**
	 * 登录行为类型取值：
	 * 
	 * <pre>
	 *  default（缺省值）
	 *      gba
	 *      wap
	 *      datasms
	 *      mannal
	 * </pre>
	 */
	public static final String LOGIN_TYPE_DEFAULT = "default"; // 缺省值
	/**
	 * Each value is its name in lower case, so comparisons must use the exact string.
	 */
	public static final String LOGIN_TYPE_GBA = "gba";
	public static final String LOGIN_TYPE_WAP = "wap";
	public static final String LOGIN_TYPE_DATASMS = "datasms";
	public static final String LOGIN_TYPE_MANNAL = "mannal";

	/**
	 * Command ids are not in numeric order and skip values: UPGRADEUSER is 26 though listed after
	 * 10, SETCONNECTURL and CHECKCOMPATIBILITY are 33 and 34, and 24, 25 and 27 to 32 are unused
	 * here, so a new id must be checked against the whole list.
	 */
	public static final int SERVICE_AUTOLOGIN = 1;
	public static final int SERVICE_CHECKAPPSIGN = 2;
	public static final int SERVICE_GETTOKEN = 3;
	public static final int SERVICE_GETTOKENBYSELECTED = 4;
	public static final int SERVICE_GETTOKENBYPWD = 5;
	public static final int SERVICE_GETTOKENBYSMSCODE = 6;
	public static final int SERVICE_GETACCOUNTLIST = 7;
	public static final int SERVICE_CHANGEACCOUNT = 8;
	public static final int SERVICE_CLEANSSO = 9;
	public static final int SERVICE_REGISTERUSER = 10;
	public static final int SERVICE_UPGRADEUSER = 26;
	public static final int SERVICE_RESETPASSWORD = 11;
	public static final int SERVICE_CHANGEPASSWORD = 12;
	public static final int SERVICE_GETSMSCODE = 13;
	public static final int SERVICE_CANCELLOGIN = 14;
	public static final int SERVICE_VALIDATECODE = 15;
	public static final int SERVICE_DATASMSFORSELECT = 16;
	public static final int SERVICE_SETCONNECTURL = 33;
	public static final int SERVICE_CHECKCOMPATIBILITY = 34;

	public static final int SERVICE_QUERYUSERINFO = 17;
	public static final int SERVICE_CHANGENICKNAME = 18;
	public static final int SERVICE_VERIFYOLDPHONE = 19;
	public static final int SERVICE_BINDNEWPHONE = 20;
	public static final int SERVICE_UPLOADAVATAR = 21;
	public static final int SERVICE_GETTOKENBYTHIRD = 22;
	public static final int SERVICE_GETCUSTOMNAME = 23;

	/**
	 * Both values are non-empty strings, so a false flag is "1", not "0" or an empty value.
	 */
	public static final String VALUES_ISSIPAPP_FALSE = "1";
	public static final String VALUES_ISSIPAPP_TRUE = "2";

	/** 业务标识 */
	public static final String BUSI_TYPE_REGISTER = "1";// 手机号注册
	/**
	 * Codes 4 and 5 are not defined here; the next value after 3 is 6.
	 */
	public static final String BUSI_TYPE_RESETPWD = "2";// 重置密码
	public static final String BUSI_TYPE_SMSLOGIN = "3";// 短信登录
	public static final String BUSI_TYPE_BIND_NEWPHONE = "6";// 换绑
	public static final String BUSI_TYPE_VERRIFY_OLDPHONE = "7";// 验证老手机号

	/**
	 * These are three distinct int codes, 1, 2 and 3, written in hex.
	 */
	public static final int MESSAGE_PROGRESS_SHOW = 0x0001;
	public static final int MESSAGE_PROGRESS_CANCEL = 0x0002;
	public static final int MESSAGE_DIALOG_SHOW = 0x0003;

	/**
	 * Manufacturer and return the string of each manufacturer.
	 */
	public static final String PHONE_HUAWEI = "huawei";
	public static final String PHONE_SANXING = "samsung";
	public static final String PHONE_HTC = "";
	public static final String PHONE_TIANYU = "";
	public static final String PHONE_YULONG = "";

	/**
	 * Define select sim 1 or 2.
	 */
	public static final int SELECT_SIM_1 = 1;
	/**
	 * The selectors are 1-based: the first sim is 1 and the second is 2, rather than 0 and 1.
	 */
	public static final int SELECT_SIM_2 = 2;
}
