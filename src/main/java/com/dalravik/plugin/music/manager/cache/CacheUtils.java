/*
 * Downloads a music URL into the cache directory when the URL is http or https and the target path
 * resolves inside that directory. The callback gets onCacheStart only when those checks pass. It
 * gets onCacheEnd every time, with true only when a fresh download returned status 200, so an
 * already cached file also ends with false.
 */
package com.dalravik.plugin.music.manager.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import com.dalravik.plugin.music.util.FileUtils;
import android.util.Log;

public class CacheUtils {

	private static final String TAG = "CacheUtils";

	public static final String HTTP_PREFIX = "http://";
	

	public interface Callback {
		public void onCacheStart(String file);

		public void onCacheEnd(String file,boolean result);
	}

	/**
	 * 缓存音乐
	 * @param url
	 * @param file
	 */
	public static void cacheMusic(String url, String file, Callback callback) {
		boolean result = false;
		// 判断是否是网络音乐
		if (!TextUtils.isEmpty(url) && (url.startsWith(HTTP_PREFIX) || url.startsWith("https://"))
				&& isInCacheDir(FileUtils.CACHE_PATH + file)) {
			// 缓存开始
			if (callback != null)
				callback.onCacheStart(file);
			String cacheFilePath = FileUtils.CACHE_PATH + file;
			boolean exist = FileUtils.isFileExist(cacheFilePath);
			if (!exist) {
				// 创建SD缓存目录
				FileUtils.mkdir(FileUtils.CACHE_PATH);
				MHttpResponse response = HttpUtils.getCacheResponse(url,file);
				if (response.getStatus() == HttpUtils.HTTP_SUCCESS) {
					Log.i(TAG, "cacheMusic ["+cacheFilePath+"]success");
					result = true;
				}else{
					Log.i(TAG, "cacheMusic["+cacheFilePath+"]fail-1");
				}
			}else{
				// 本地已经存在缓存文件
				Log.i(TAG, "cacheMusic file["+cacheFilePath+"] is exist");
			}
		}else{
			Log.i(TAG, "cacheMusic fail-2");
		}
		// 缓存完成。
		if (callback != null)
			callback.onCacheEnd(file,result);
	}

	private static boolean isInCacheDir(String path) {
		try {
			// The trailing separator keeps a sibling directory whose name merely starts with the
			// cache directory's name from passing the prefix test. Canonical paths resolve ".."
			// segments, so a file such as "../x" lands outside and fails.
			String base = new File(FileUtils.CACHE_PATH).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the cache directory, so no download
			// happens.
			return false;
		}
	}

}
