/*
 * Handles package broadcasts. For each one, it forwards the intent's data string in a Bundle to
 * two refresh targets. On a package install, if the auto-delete setting is "1", it deletes each
 * downloaded file or folder whose recorded description matches the installed package name.
 * deleteFile removes trees depth-first and shows a toast when a path is missing.
 */
package com.garvezo.openx.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.emagsoftware.ui.GenericActivity;

import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import java.io.File;
import java.util.List;

public class MyBootReceiver extends BroadcastReceiver {
	private String path = "aaa";
	/**
	 * Saved in onReceive so deleteFile can show its toast.
	 */
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle mBundle = new Bundle();
		mBundle.putString("localApkString", intent.getDataString());
		//通知其他的信使,有程序被卸载或者安装
		GenericActivity.sendRefresh(context, "SearchMainFragment",mBundle);
		GenericActivity.sendRefresh(context,"notify",mBundle);

		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 得到已下载的任务
			List<DownloadTaskInfo> mDownloadTasks = DAOHelper.Default(context).queryAllDownloadTasks();
			// 安装时候的包名
			String packageName = intent.getDataString();
			String getInternaldata = DataStore.getInternalData(context, DataStore.SWITCH_TYPE_AUTO_DEL);
			//如果自动删除下载
			if ("1".equals(getInternaldata)) {
				Log.i("安装后自动删除", DataStore.SWITCH_TYPE_DOWNLOAD_TIP + " ");

				for (int i = 0; i < mDownloadTasks.size(); i++) {
					String mDownloadTaskPackageName = mDownloadTasks.get(i).dlDescription;
					// 去掉 "package:" 前缀后比较包名
					if (packageName.substring(8, packageName.length()).equals(mDownloadTaskPackageName)) {
						String mDownloadTaskPath = mDownloadTasks.get(i).dlDestination;
						File file = new File(mDownloadTaskPath);
						deleteFile(file);
					}
				}
			}
		}

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			System.out.println("卸载" + packageName + "AAAAAAAAAA");
		}
	}

	/**
	 * Recurses into directories, deleting every child before the directory itself, because a
	 * directory can only be deleted once it is empty.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			Log.i("file.delete()", "文件以及删除");
			// For a directory this runs after its children are gone, so the now-empty directory
			// can be removed.
			file.delete();
		} else {
			Log.i("deleteFile", "文件不存在");
			Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
}
