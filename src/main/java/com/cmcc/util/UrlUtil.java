/*
 * Caches the service host, account type and account name in static SdkConfig fields and backs them
 * with the private params preferences file. Getters read preferences only while the static value
 * is unset (empty host, type 0, null name); setters update the static value first and then commit
 * to preferences. Host and name are stored as AES hex made with KeyProvider's key and decrypted on
 * load, while the type and other flags are stored plainly.
 */
package com.cmcc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcc.migupaysdk.SdkConfig;

import java.io.UnsupportedEncodingException;

/***
 * url读取
 *
 */
@SuppressLint("CommitPrefEdits")
public final class UrlUtil {
	public static String getUrlHost(Context context) {
		if (TextUtils.isEmpty(SdkConfig.urlHost)) {
			SharedPreferences sp = context.getSharedPreferences("params",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor sEditor = sp.edit();
			try {
				// If decryption throws, the failure is logged and the cached host stays unset, so
				// the next call reads preferences again.
				SdkConfig.urlHost = new String(AesUtil.decryptEcbHex(
						sp.getString("urlhost", ""), KeyProvider.getAesKey()));
			} catch (Exception e1) {
				LogUtil.logError(e1.getLocalizedMessage(), e1);
			}

		}
		return SdkConfig.urlHost;
	}

	public static void setUrlHost(Context context, String urlHost) {
		// The static value is set before encrypting, so it takes effect for this process even if
		// encryption throws; in that case nothing is put and commit writes no new host.
		SdkConfig.urlHost = urlHost;
		SharedPreferences sp = context.getSharedPreferences("params",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sEditor = sp.edit();
		try {
			sEditor.putString(
					"urlhost",
					AesUtil.encryptEcbHex(urlHost.getBytes("UTF-8"),
							KeyProvider.getAesKey()));
		} catch (UnsupportedEncodingException e1) {
			LogUtil.logError(e1.getLocalizedMessage(), e1);
		} catch (Exception e1) {
			LogUtil.logError(e1.getLocalizedMessage(), e1);
		}
		sEditor.commit();
	}

	public static int getAccountType(Context context) {
		// 0 marks the type as not loaded; a missing key gives 1, and storing 0 makes every call
		// read preferences again.
		if (0 == SdkConfig.accountType) {
			SharedPreferences sp = context.getSharedPreferences("params",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor sEditor = sp.edit();
			SdkConfig.accountType = sp.getInt("accountType", 1);
		}

		return SdkConfig.accountType;
	}

	public static void setAccountType(Context context, int accountType) {
		SdkConfig.accountType = accountType;
		SharedPreferences sp = context.getSharedPreferences("params",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sEditor = sp.edit();
		sEditor.putInt("accountType", accountType);
		sEditor.commit();
	}

	public static String getAccountName(Context context) {
		// Unlike the host, the name uses null as the unloaded mark, so a decrypted empty string
		// stays cached.
		if (null== SdkConfig.accountName) {
			SharedPreferences sp = context.getSharedPreferences("params",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor sEditor = sp.edit();
			try {
				SdkConfig.accountName = new String(AesUtil.decryptEcbHex(
						sp.getString("accountName", ""), KeyProvider.getAesKey()));
			} catch (Exception e1) {
				LogUtil.logError(e1.getLocalizedMessage(), e1);
			}
		}

		return SdkConfig.accountName;
	}

	public static void setAccountName(Context context, String accountName) {
		SdkConfig.accountName = accountName;
		SharedPreferences sp = context.getSharedPreferences("params",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sEditor = sp.edit();
		try {
			sEditor.putString(
					"accountName",
					AesUtil.encryptEcbHex(accountName.getBytes("UTF-8"),
							KeyProvider.getAesKey()));
		} catch (Exception e1) {
			LogUtil.logError(e1.getLocalizedMessage(), e1);
		}
		sEditor.commit();
	}

	//设置充值此时是否时第一次从支付成功的界面跳转过来的，是着统计使用的统计项
	public static void setFirstFromPayToCharge(Context context,boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences("params",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sEditor = sp.edit();
		sEditor.putBoolean("isFirstFromPayToCharge", isFirst);
		sEditor.commit();
	}

	//获取保存的initPayMigu值
	public static long getInitPayMigu(Context context){
		SharedPreferences sp = context.getSharedPreferences("params",
				Context.MODE_PRIVATE);
		// Not cached: read from preferences on every call, with 0 when the key is absent.
		return sp.getLong("initPayMigu", 0);
	}
}
