/*
 * Wraps the plugin DownloadManager to download application packages and passes its per-download
 * callbacks on to any number of UI listeners. downloadMap maps each download id to a ListenerPair.
 * A ListenerPair owns one MyDownloadListener attached to the DownloadManager and a list of weakly
 * held OnDownloadStateChangeListener objects, and it turns each callback into a DownloadStateBean
 * sent to every listener still alive. registerListener must be called for an id before
 * startDownload, because startDownload takes that id's ListenerPair from the map. A receiver
 * registered in the constructor sends a null state to all listeners whenever a package is
 * installed or removed, until destroy unregisters it.
 */
package com.garvezo.openx.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.network.MyDownloadListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 此类对应下载功能
 * 
 */
public class SimpleDownlManager {

	private Context context;

	/**
	 * Holds at most one ListenerPair per download id; entries are created by registerListener and
	 * removed only by destroy.
	 */
	HashMap<String, ListenerPair> downloadMap = new HashMap<String, ListenerPair>();
	DownloadManager mDownloadManagerImpl = null;

	private OrderManager mOrderManager = null;

	private File mDownloadDir;

	private static final String PERMISSION_PACKAGE_ADD = "android.intent.action.PACKAGE_ADDED";
	private static final String PERMISSION_PACKAGE_REMOVE = "android.intent.action.PACKAGE_REMOVED";

	/**
	 * On every package add or remove, each listener is called with a null state, so
	 * implementations must handle null.
	 */
	private BroadcastReceiver mPackageChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Iterator<Map.Entry<String, ListenerPair>> it = downloadMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				ListenerPair lp = (ListenerPair) entry.getValue();
				lp.notifyStates(null);
			}
		}
	};

	/**
	 * Registers the package receiver on the given context; destroy must later be given a context
	 * through which it can be unregistered.
	 */
	public SimpleDownlManager(Context context, OrderManager orderManager) {

		this.context = context;
		mDownloadManagerImpl = DownloadManager.Default(context);
		mOrderManager = orderManager;

		IntentFilter packageChangeFilter = new IntentFilter();
		packageChangeFilter.addAction(PERMISSION_PACKAGE_ADD);
		packageChangeFilter.addAction(PERMISSION_PACKAGE_REMOVE);
		packageChangeFilter.addDataScheme("package");
		context.registerReceiver(mPackageChangeReceiver, packageChangeFilter);
	}

	/**
	 * After this call mDownloadManagerImpl is null, so the methods that use it must not be called
	 * again.
	 */
	public void destroy(Context context) {
		context.unregisterReceiver(mPackageChangeReceiver);
		mDownloadManagerImpl = null;
		downloadMap.clear();
	}

	/***
	 * 通过 downloadId获取DownloadTaskInfo
	 * 
	 * @param downloadId
	 *            下载ID
	 */
	public DownloadTaskInfo queryDownloadInfoByDownloadId(String downloadId) {
		return mDownloadManagerImpl
				.queryDownloadTaskByDownloadId(downloadId);
	}

	/***
	 * 启动下载
	 */
	public void startDownload(DownloadInfo downloadInfo) {

		/*********************************************************************************
		 * 处理路径
		 ************************************************************************************/
		String migu = mDownloadManagerImpl.getStoragePath().substring(
				mDownloadManagerImpl.getStoragePath().length() - 4,
				mDownloadManagerImpl.getStoragePath().length());
		// Example: with storage path "/sdcard/abc/xyzw", the last four characters "xyzw" are not
		// "migu", so five characters are dropped and the folder becomes "/sdcard/abc/game"; a path
		// ending in "migu" just gets "/game" appended.
		if (!"migu".equals(migu)) {
			String parentPath = mDownloadManagerImpl.getStoragePath().substring(0,
					mDownloadManagerImpl.getStoragePath().length() - 5);
			mDownloadDir = new File(parentPath + "/game");
		} else {
			mDownloadDir = new File(mDownloadManagerImpl.getStoragePath()
					+ "/game");
		}
		if (!mDownloadDir.exists()) {
			// mkdir creates only the last directory, so the parent path must already exist.
			mDownloadDir.mkdir();
		}

		
		/*******************************************************
		 * 设置下载存储路径
		 * 
		 ********************************************************/
		DownloadManager.Default(context).setStoragePath(mDownloadDir.getAbsolutePath());

		/*********************************************************************************
		 * 封装request
		 ************************************************************************************/
		Request request = new Request();
		request.rqDownloadId = downloadInfo.getDownloadId();
		request.rqContentId = downloadInfo.getContentId();
		request.rqUrl = downloadInfo.getDownloadUrl();
		request.rqIcon = downloadInfo.getLogoUrl();
		request.rqTitle = downloadInfo.getName();
		request.rqDescription = downloadInfo.getPackageName();

		// Every download started here is marked with the same "mime_type_apk" type.
		request.rqMiniType = "mime_type_apk";

		// Throws if registerListener has not yet been called for this download id, because the map
		// lookup would return null.
		mDownloadManagerImpl.start(
				request,
				downloadMap.get(downloadInfo.getDownloadId()).myDownloadListener);
	}

	/***
	 * 重新继续下载
	 */
	public void resumeDownload(DownloadInfo downloadInfo) {
		// Resuming starts the same request again through startDownload.
		startDownload(downloadInfo);
	}

	/**
	 * 暂停下载
	 */
	public void pauseDownload(DownloadInfo downloadInfo) {
		mDownloadManagerImpl.stop(downloadInfo.getDownloadId());
	}

	/**
	 * Re-queries every known task, re-attaches its listener and sends its current state, so the UI
	 * catches up on changes made while it was paused.
	 */
	public void onResume() {

		Iterator<Map.Entry<String, ListenerPair>> it = downloadMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			ListenerPair lp = (ListenerPair) entry.getValue();
			lp.registerListenerPair();
		}

	}

	public void onPause() {

	}

	/**
	 * Creating a ListenerPair sends the current state before the listener is added, so the first
	 * listener for an id does not get that initial state.
	 */
	public void registerListener(DownloadInfo downloadInfo,
			OnDownloadStateChangeListener listener) {
		ListenerPair pair = downloadMap.get(downloadInfo.getDownloadId());
		if (pair == null) {
			pair = new ListenerPair(downloadInfo.getDownloadId());
			downloadMap.put(downloadInfo.getDownloadId(), pair);
		}
		// Adding the same listener twice stores two references, so it is notified twice until
		// removeListener removes both.
		pair.putListener(listener);

	}

	/**
	 * The ListenerPair stays in the map even after its last listener is removed.
	 */
	public void unregisterListener(DownloadInfo downloadInfo,
			OnDownloadStateChangeListener listener) {
		ListenerPair pair = downloadMap.get(downloadInfo.getDownloadId());
		if (pair != null) {
			pair.removeListener(listener);
		}
	}

	public boolean checkAuthentication(Context context) {
		if (mOrderManager == null)
			return false;

		return mOrderManager.checkAuthentication(context);
	}

	/*************
	 * 下载状态监听类
	 * 
	 **************/
	public static interface OnDownloadStateChangeListener {
		public void onStateChange(DownloadStateBean as);
	}

	/**
	 * One per download id; it turns DownloadManager callbacks into DownloadStateBean updates for
	 * that id's listeners.
	 */
	private class ListenerPair {

		MyDownloadListener myDownloadListener = new MyDownloadListener(
				ListenerPair.class.getSimpleName()) {

			@Override
			public void onRunning() {
				DownloadStateBean as = new DownloadStateBean();
				as.mState = DownloadStateBean.STATE_START;
				notifyStates(as);

			}

			// A pending download sends no state to listeners.
			@Override
			public void onPending() {

			}

			@Override
			public void onProgress(long currentLength, long totalLength) {
				DownloadStateBean as = new DownloadStateBean();
				as.mState = DownloadStateBean.STATE_LOADING;
				as.mCurrentLength = currentLength;
				as.mTotalLength = totalLength;
				notifyStates(as);
			}

			@Override
			public void onStop() {
				DownloadStateBean as = new DownloadStateBean();
				as.mState = DownloadStateBean.STATE_PAUSE;
				notifyStates(as);

			}

			@Override
			public void onError(int error) {
				DownloadStateBean as = new DownloadStateBean();
				as.mState = DownloadStateBean.STATE_ERROR;
				notifyStates(as);
			}

			@Override
			public void onFinish(String path) {
				DownloadStateBean as = new DownloadStateBean();
				as.mState = DownloadStateBean.STATE_FINISH;
				notifyStates(as);
			}
		};

		/**
		 * Weak references let registered UI objects be garbage collected without being
		 * unregistered; cleared entries are removed the next time notifyStates runs.
		 */
		LinkedList<WeakReference<OnDownloadStateChangeListener>> list = new LinkedList<WeakReference<OnDownloadStateChangeListener>>();

		String mDownloadId;

		private ListenerPair(String downloadId) {
			this.mDownloadId = downloadId;
			registerListenerPair();
		}

		private void putListener(OnDownloadStateChangeListener listener) {
			WeakReference<OnDownloadStateChangeListener> ref = new WeakReference<OnDownloadStateChangeListener>(
					listener);
			list.add(ref);
		}

		private void removeListener(OnDownloadStateChangeListener listener) {
			Iterator<WeakReference<OnDownloadStateChangeListener>> it = list
					.iterator();
			if (it != null) {
				while (it.hasNext()) {
					WeakReference<OnDownloadStateChangeListener> ref = it
							.next();
					// Compares by identity, so only the exact listener object is removed.
					if (listener == ref.get()) {
						it.remove();
					}
				}
			}
		}

		private void notifyStates(DownloadStateBean as) {
			Iterator<WeakReference<OnDownloadStateChangeListener>> it = list
					.iterator();
			while (it.hasNext()) {
				WeakReference<OnDownloadStateChangeListener> element = it
						.next();
				OnDownloadStateChangeListener listener = element.get();
				if (listener != null) {
					listener.onStateChange(as);
				} else {
					it.remove();
				}
			}
		}

		/**
		 * The callback listener is attached only when the manager knows the task; an unknown task,
		 * or one neither paused, running nor successful, is reported as STATE_NONE.
		 */
		private void registerListenerPair() {

			DownloadTaskInfo task = mDownloadManagerImpl
					.queryDownloadTaskByDownloadId(mDownloadId);
			DownloadStateBean as = new DownloadStateBean();
			if (task != null) {
				mDownloadManagerImpl.addListener(mDownloadId, myDownloadListener);

				if (task.isPause()) {
					as.mState = DownloadStateBean.STATE_PAUSE;
				} else if (task.isRunning()) {
					as.mState = DownloadStateBean.STATE_START;
				} else if (task.isSuccess()) {
					as.mState = DownloadStateBean.STATE_FINISH;
				}
			}
			notifyStates(as);
		}
	}

	/***********************************
	 * 下载状态类
	 * 
	 ************************************/
	public class DownloadStateBean {
		public static final int STATE_NONE = 0;
		public static final int STATE_START = 1;
		public static final int STATE_LOADING = 2;
		public static final int STATE_PAUSE = 3;
		public static final int STATE_FINISH = 4;
		public static final int STATE_ERROR = 5;
		public long mCurrentLength = 0;
		public long mTotalLength = 0;
		
		String mDownloadId;
		int mState = STATE_NONE;

		public boolean isPaused() {
			return mState == STATE_PAUSE;
		}

		/**
		 * True for STATE_START, the state sent by onRunning and by registerListenerPair for a
		 * running task.
		 */
		public boolean isPending() {
			return mState == STATE_START;
		}

		public boolean isFailt() {
			return mState == STATE_ERROR;
		}

		public boolean isFinish() {
			return mState == STATE_FINISH;
		}

		public boolean isDownloading() {
			return mState == STATE_LOADING;
		}

	}

	/***********************************
	 * 自定义下载类
	 * 
	 ************************************/
	public static class DownloadInfo {

		String mPackageName = null;
		String mName = null;
		String mLogoUrl = null;

		String mDownloadId = null;
		String mContentId = null;
		String mDownloadType = null;
		String mDownloadUrl = null;

		SimpleDownlManager mManager = null;

		/**
		 * Arguments arrive in a different order from the fields; startDownload later sends the
		 * name as the request title and the package name as its description.
		 */
		public DownloadInfo(String downloadId, String contentId,
				String downloadUrl, String downloadType, String PackageName,
				String name, String logourl, SimpleDownlManager manager) {
			this.mDownloadId = downloadId;
			this.mDownloadUrl = downloadUrl;
			this.mDownloadType = downloadType;
			this.mContentId = contentId;
			this.mPackageName = PackageName;
			this.mName = name;
			this.mLogoUrl = logourl;
			this.mManager = manager;
		}

		public String getDownloadId() {
			return mDownloadId;
		}

		public String getContentId() {
			return mContentId;
		}

		public String getDownloadUrl() {
			return mDownloadUrl;
		}

		public String getDownloadType() {
			return mDownloadType;
		}

		public String getPackageName() {

			return mPackageName;
		}

		public String getName() {

			return mName;
		}

		public String getLogoUrl() {

			return mLogoUrl;
		}

		public SimpleDownlManager getDownloadManager() {
			return mManager;
		}

		/**
		 * The three control methods do nothing when no manager was given.
		 */
		public void startDownload() {
			if (mManager != null)
				mManager.startDownload(this);
		}

		public void resumeDownload() {
			if (mManager != null)
				mManager.resumeDownload(this);
		}

		public void pauseDownload() {
			if (mManager != null)
				mManager.pauseDownload(this);
		}

		/**
		 * Unlike the control methods, this one requires a non-null manager.
		 */
		public boolean checkAuthentication(Context context) {
			return mManager.checkAuthentication(context);
		}
	}
}
