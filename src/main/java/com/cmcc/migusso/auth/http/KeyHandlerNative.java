/*
 * Java front for the native library khmigu, loaded once when the class initializes. Public methods
 * encode the user name or passid with PhoneUtil.encode and forward to native calls. getToken first
 * resolves the passid through AccountStore. getSecretByIndex maps an index to one native getter,
 * then decodes its result with EncodeUtil.decodeToBytes.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.auth.account.AccountStore;
import com.cmcc.util.EncodeUtil;
import com.cmcc.util.PhoneUtil;

public class KeyHandlerNative {
    /**
     * Forwards the IMEI to native initialization unchanged.
     */
    public static void init(String imei) {
        initNative(imei);
    }

    public static void deleteUserInfo(String uname) {
          // The argument is encoded before the native call, and the native boolean result is not
          // passed back.
          String passid = PhoneUtil.encode(uname);
          deleteUserInfoNative(passid);
    }

    public static String getToken(Context context, String uname, String appid,
            long sqn) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("uname[").append(uname).append("], sourceid[");
    	sb.append(appid).append("], sqn[").append(sqn).append("].");

        // Null when no account list is stored or none matches, an empty string when the entry
        // lacks a passid; either way the native call is skipped and null is returned.
        String passid = AccountStore.getPassidByUsername(context, uname);
        sb = new StringBuffer();
        sb.append("passid[").append(passid).append("]");
        String token = "";
        if (!TextUtils.isEmpty(passid)) {
          // The native call receives the encoded passid first and the raw passid second, followed
          // by the app id and sequence number.
          token = getTokenNative(PhoneUtil.encode(passid), passid, appid, sqn);
        }
        sb = new StringBuffer();
        sb.append("token[").append(token).append("].");

        // An empty result and the literal text null both mean no token.
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            return null;
        }
        // The last character is cut off: abcd becomes abc, and a one-character token becomes an
        // empty string.
        token = token.substring(0, token.length() - 1);
        return token;
    }


    public static boolean generateKeySms(String uname,
            String passid, String appid, long sqn, String nonce, long time,
            String token, String endmark) {
    	// Every generateKey wrapper uses the same argument order: encoded user name first, then
    	// the raw passid.
    	return generateKeyHTTPSms(PhoneUtil.encode(uname), passid, appid, sqn, nonce, time, token, endmark);
    }

    public static boolean generateKeyWap2(String uname,
            String passid, String appid, long sqn, String nonce, long time,
            String token, String endmark) {
    	return generateKeyWap(PhoneUtil.encode(uname), passid, appid, sqn, nonce, time, token, endmark);
    }

    public static boolean generateKeyHttp(String uname,
            String passid,String imsi, String appid, long sqn, String nonce, long time,
            String token, String endmark) {
    	return generateKeyHTTPNative(PhoneUtil.encode(uname), passid, imsi, appid, sqn, nonce, time, token, endmark);
    }

    /**
     * Forwards exactly the same arguments to the same native method as generateKeyHttp.
     */
    public static boolean generateKeyHttpAlt(String uname, String passid,String imsi,
    		String appid, long sqn, String nonce, long time,
            String token, String endmark) {
    	return generateKeyHTTPNative(PhoneUtil.encode(uname), passid, imsi, appid, sqn, nonce, time, token, endmark);
    }

    public static String getSecretByIndex(int index) {
        String secret = null;
        try {
            // Indexes 1 to 13 (0xa to 0xd are 10 to 13) select getSecret1 to getSecretD, and 21 to
            // 28 select the pay getters; any other index matches no case and returns null.
            switch (index) {
            case 1:
                // new String uses the platform default charset to turn the decoded bytes into
                // text.
                secret = new String(EncodeUtil.decodeToBytes(getSecret1()));
                break;
            case 2:
                secret = new String(EncodeUtil.decodeToBytes(getSecret2()));
                break;
            case 3:
                secret = new String(EncodeUtil.decodeToBytes(getSecret3()));
                break;
            case 4:
                secret = new String(EncodeUtil.decodeToBytes(getSecret4()));
                break;
            case 5:
                secret = new String(EncodeUtil.decodeToBytes(getSecret5()));
                break;
            case 6:
                secret = new String(EncodeUtil.decodeToBytes(getSecret6()));
                break;
            case 7:
                secret = new String(EncodeUtil.decodeToBytes(getSecret7()));
                break;
            case 8:
                secret = new String(EncodeUtil.decodeToBytes(getSecret8()));
                break;
            case 9:
                secret = new String(EncodeUtil.decodeToBytes(getSecret9()));
                break;
            case 0xa:
                secret = new String(EncodeUtil.decodeToBytes(getSecretA()));
                break;
            case 0xb:
                secret = new String(EncodeUtil.decodeToBytes(getSecretB()));
                break;
            case 0xc:
                secret = new String(EncodeUtil.decodeToBytes(getSecretC()));
                break;
            case 0xd:
                secret = new String(EncodeUtil.decodeToBytes(getSecretD()));
                break;
            case 21:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecret1()));
                break;
            case 22:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecret2()));
                break;
            case 23:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecretE()));
                break;
            case 24:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecretG1()));
                break;
            case 25:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecretG2()));
                break;
            case 26:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecretG3()));
                break;
            case 27:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecretG4()));
                break;
            case 28:
                secret = new String(EncodeUtil.decodeToBytes(getPaySecretG5()));
                break;
            }
        } catch (Exception e) {
            // Any exception thrown while fetching or decoding also yields null, so callers cannot
            // tell it apart from an unknown index.
            return null;
        }
        return secret;
    }

    /**
     * Private, so only the wrappers above reach the native code.
     */
    private native static void initNative(String imei);

    private native static boolean deleteUserInfoNative(String passid);

    private native static String getTokenNative(String passid, String uname,
            String appid, long sqn);

    private native static boolean generateKeyHTTPNative(String passid, String uname,
            String imsi, String appid, long sqn, String nonce, long time,
            String token, String endmark);

    private native static boolean generateKeyWap(String passid, String uname,
            String appid, long sqn, String nonce, long time,
            String token, String endmark);

    private native static boolean generateKeyHTTPSms(String passid, String uname,
            String appid, long sqn, String nonce, long time,
            String token, String endmark);

    private native static String getSecret1();

    private native static String getSecret2();

    private native static String getSecret3();

    private native static String getSecret4();

    private native static String getSecret5();

    private native static String getSecret6();

    private native static String getSecret7();

    private native static String getSecret8();

    private native static String getSecret9();

    private native static String getSecretA();

    private native static String getSecretB();

    private native static String getSecretC();

    private native static String getSecretD();

    private native static String getPaySecret1();

    private native static String getPaySecret2();

    private native static String getPaySecretE();

    private native static String getPaySecretG1();

    private native static String getPaySecretG2();

    private native static String getPaySecretG3();

    private native static String getPaySecretG4();

    private native static String getPaySecretG5();

    static {
        // Runs on first use of the class; if the library cannot be loaded, class initialization
        // fails and even the Java-only methods become unusable.
        System.loadLibrary("khmigu");
    }
}
