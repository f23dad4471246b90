/*
 * Decides whether to warn before a download on a non-Wi-Fi connection. When the stored
 * download-tip switch equals "1" and the active network is missing or not Wi-Fi, it shows a
 * confirm dialog; otherwise it calls the listener at once. The listener only ever receives "1".
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.emagsoftware.ui.dialog.DialogManager;

public class CheckWifiUtil {


	public static void showWifiTipDialog(Context context, final OnNetInfoChooseListener listener) {
	    String getInternaldata = DataStore.getInternalData(context, DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
		if ("1".equals(getInternaldata)) {
			TelephonyMgr telephonyMgr = new TelephonyMgr();
			NetworkInfo ni = telephonyMgr.getActiveNetworkInfo(context);
			//如果获取不到网络信息，默认让其显示dialog
			if (ni == null || ni.getType() != ConnectivityManager.TYPE_WIFI) {// 非wifi连接
				DialogManager.showAlertDialog(context, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[] { ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no") }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any other button leaves the listener uncalled, so the caller hears
						// nothing when the user declines.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							listener.onNetInfoChoose("1");
						}
					}
				}, true, false);
			} else {
				listener.onNetInfoChoose("1");
			}
		}else{
		    listener.onNetInfoChoose("1");
		}
	}

	OnNetInfoChooseListener mClickListener;

	public interface OnNetInfoChooseListener {

		public void onNetInfoChoose(String enable);

	}

}
