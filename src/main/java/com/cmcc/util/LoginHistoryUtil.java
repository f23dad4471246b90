/*
 * Keeps up to three recent account names, newest first, as a JSON array string in preferences
 * under SSO_HISTORY_USER; addHistoryUser reads the list through getHistoryUsers, moves the account
 * to the front and writes back the first three.
 */
package com.cmcc.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

//登录历史操作类
public final class LoginHistoryUtil {
	/**
	 * 添加登录历史
	 */
	public static void addHistoryUser(Context context, String account) {
		if (TextUtils.isEmpty(account)) {
			// 用户名为空不加入记录
			return;
		}

		ArrayList<String> histories = getHistoryUsers(context);
		JSONArray authArray = new JSONArray();
		try {
			if (histories == null || histories.isEmpty()) {
				authArray.put(account);
				PreferenceUtil.putString(context, "SSO_HISTORY_USER",
						authArray.toString());
				return;
			}

			// Every earlier copy of the account is removed so it appears only once.
			for (Iterator<String> itr = histories.iterator(); itr.hasNext();) {
				if (itr.next().equals(account)) {
					itr.remove();
				}
			}

			// 把新东西放到队头
			if (histories.isEmpty()) {
				histories.add(0, account);
				
			} else {
				// Each pass inserts a copy of the previous element: [a,b] becomes [a,a,b,b], then
				// set(0) gives [x,a,b,b] and the first three stored are [x,a,b].
				for (int i = histories.size(); i > 0; i--) {
					histories.add(i, histories.get(i - 1));
				}
				histories.set(0, account);
			}
			
			// 最多保存3条记录
			for (int i = 0; i < histories.size() && i < 3; i++) {
				authArray.put(i, histories.get(i));
			}

			PreferenceUtil.putString(context, "SSO_HISTORY_USER",
					authArray.toString());
		} catch (Exception e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		}
		
	}

	/**
	 * 获取历史登录记录
	 */
	public static ArrayList<String> getHistoryUsers(Context context) {
		try {
			String str_json = PreferenceUtil.getString(context,
					"SSO_HISTORY_USER", null);
			if (TextUtils.isEmpty(str_json)) {
				return null;
			}

			JSONArray autoArray = new JSONArray(str_json);
			ArrayList<String> users = new ArrayList<String>();
			for (int i = 0; i < autoArray.length(); i++) {
				String user = (String) autoArray.get(i);
				if (!TextUtils.isEmpty(user)) {
					users.add(user);
				}
			}
			
			// An array holding only empty strings yields null, just like missing data or a parse
			// failure, rather than an empty list.
			if(users.size() <= 0){
				return null;
			}
			
			return users;
		} catch (Exception e) {
			LogUtil.logError(e.getLocalizedMessage(),e);
			return null;
		}
	}


}
