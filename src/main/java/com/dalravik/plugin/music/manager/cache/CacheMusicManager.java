/*
 * Starts music caching through CacheUtils and tracks the current job in one shared CacheInfo.
 * CacheUtils calls onCacheStart to mark it BUSY with its file, and onCacheEnd sets it back to FREE
 * once the ending file matches.
 */
package com.dalravik.plugin.music.manager.cache;

import android.util.Log;

public class CacheMusicManager implements CacheUtils.Callback{

	private static final String TAG = "CacheMusicManager";

	private CacheInfo mCurCacheInfo = new CacheInfo();
	
	public void cache(String url , String file){
		Log.i(TAG, "cache["+url+"]["+file+"]["+mCurCacheInfo+"]");
		if(mCurCacheInfo.isRunning == CacheInfo.Status.FREE){
			Log.i(TAG, "cache start by free ");
			CacheUtils.cacheMusic(url, file, this);
		}else{
			// While BUSY, a request for a different file still starts; only the file already being
			// cached is skipped.
			if(mCurCacheInfo.file.equals(file)){
				Log.i(TAG, "cache cancel by same file");
			}else{
				Log.i(TAG, "cache start by other ");
				CacheUtils.cacheMusic(url, file, this);
			}
		}
	}
	
	@Override
	public void onCacheStart(String file) {
		Log.i(TAG, "onCacheStart["+file+"]");
		mCurCacheInfo.file = file;
		mCurCacheInfo.isRunning = CacheInfo.Status.BUSY;
	}

	@Override
	public void onCacheEnd(String file,boolean result) {
		Log.i(TAG, "onCacheEnd["+file+"]"+"["+result+"]");
		// The file stays null until the first onCacheStart, so an end callback for a request that
		// never started is ignored.
		if(mCurCacheInfo == null || mCurCacheInfo.file == null)
			return;
		
		if(mCurCacheInfo.file.equals(file)){
			mCurCacheInfo.isRunning = CacheInfo.Status.FREE;
			mCurCacheInfo.file = "";
		}
	}

}
