/*
 * Static helpers for files on external storage: checking whether a path exists, creating a
 * directory or an empty file, and copying an input stream into a file. Both creation helpers then
 * grant read, write and execute to all users through openPermission. saveNetCache creates its
 * target with createNewFile before writing, and isFileExist uses getFileName to match a name in
 * the parent directory's listing.
 */
package com.dalravik.plugin.music.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class FileUtils {
	
	private static final String TAG = "FileUtils";
	
	/**
	 * 307200 bytes; saveNetCache allocates one buffer of this size on each call.
	 */
	public static final int CACHE_BUFFER = 300 * 1024;
	
	/**
	 * Built once when the class loads, from the external storage root plus a hidden .cache folder;
	 * the trailing slash lets file names be appended directly.
	 */
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/.cache/";
	
	/**
	 * 文件是否存在
	 * @param file
	 * @return
	 */
	public static boolean isFileExist(String file){
		Log.d(TAG, "isFileExist:"+file);
		boolean result = false;
		if (!TextUtils.isEmpty(file)) {
			File f = new File(file);
			Log.i(TAG, "["+f.isAbsolute()+"]["+f.isDirectory()+"]["+f.isFile()+"]["+f.isHidden()+"]");
			// For absolute paths the name is matched exactly against the parent's listing, then
			// exists() is the fallback; null or empty input skips both and returns false.
			if (f.isAbsolute()) {
				// 获取文件的父目录
				File folder = f.getParentFile();
				// 获取父目录下文件的列表
				File[] files = folder.listFiles();
				// 获取实际的文件名
				String fileName = getFileName(file);
				// 遍历文件列表的各个文件
				if (files != null) {
					for (File curFile : files) {
						Log.i(TAG, "["+f.getAbsolutePath()+"]["+fileName+"]");
						if (curFile.getName().equals(fileName)) {
							result = true;
							Log.i(TAG, "["+f.getAbsolutePath()+"]["+fileName+"]-ok");
							break;
						}
					}
				}
			}
			// 直接检测文件是否存在
			if (!result) {
				result = f.exists();
			}
		}
		return result;
	}
	
	
	
	/**
	 * 创建文件目录
	 * @param path
	 */
	@SuppressLint("NewApi")
	public static void mkdir(String path) {
		File filePath = new File(path);
		try {
			if (!filePath.exists()) {
				// mkdir creates only this last level, so the parent must already exist;
				// permissions are applied whether or not the directory was created here.
				filePath.mkdir();
			}
			openPermission(filePath);
		} catch (SecurityException e) {
			Log.e(TAG, "file mkdir erorr!");
			e.printStackTrace();
		}
	}

	/**
	 * 创建新的文件
	 * @param path
	 * @return
	 */
	public static File createNewFile(String path) {
		Log.d(TAG, "createNewFile path : " + path);
		File filePath = new File(path);
		if (!filePath.exists()) {
			try {
				// An IOException is only printed, and the File is still returned, so callers may
				// get a path that does not exist.
				filePath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		openPermission(filePath);
		return filePath;
	}
	
	/**
	 * 对此目录或文件开启全局读、写及执行权限
	 * @param f  需开启的文件

	 */
	private static void openPermission(File f) {
		// Passing false for ownerOnly grants each permission to all users; only the readable
		// result is logged.
		boolean isSuccess = f.setReadable(true, false);
		Log.d(TAG, "openPermission isSuccess :" + isSuccess);
		f.setWritable(true, false);
		f.setExecutable(true, false);
	}
	
	
	/**
	 * 保存网络缓存
	 * @param in
	 * @param cacheFile
	 * @return
	 */
	public static long saveNetCache(InputStream in, String cacheFile) {
		Log.d(TAG, "saveNetCache: " + cacheFile);
		long totalSize = 0l;
		int readbytes = 0;
		FileOutputStream fo = null;
		try {
			File dstfile = FileUtils.createNewFile(cacheFile);
			fo = new FileOutputStream(dstfile);;
			byte[] b = new byte[CACHE_BUFFER];
			while (readbytes != -1 && (readbytes = in.read(b)) != -1) {
				fo.write(b, 0, readbytes);
				// totalSize sums what each read returns, so a 700000-byte stream yields 700000
				// however it is chunked.
				totalSize += readbytes;
			}
		} catch (Exception e) {
			Log.d(TAG, "saveNetCache fail -1: " + e);
			// Any exception reports 0 and deletes the partial file, so 0 means either a failure or
			// an empty stream.
			totalSize = 0l;
			new File(cacheFile).delete();
		}finally {
			try {
				// The input stream is closed here too, so the caller gives up ownership of it.
				if (in != null) {
					in.close();
				}
				if (fo != null) {
					fo.flush();
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "saveNetCache fail -2 ");
			}
		}
		Log.d(TAG, "saveNetCache over ");
		return totalSize;
	}
	
	
	/**
	 * 获取文件名yestoday.prn
	 * @param strPathName
	 * @return
	 */
	public static String getFileName(String strPathName) {
		String strFileName = "";
		if (!TextUtils.isEmpty(strPathName)) {
			// With no slash, lastIndexOf gives -1 and the whole string is returned;
			// "/sdcard/a.mp3" gives "a.mp3".
			strFileName = strPathName.substring(
					strPathName.lastIndexOf("/") + 1, strPathName.length());
		}
		
		return strFileName;
	}
}
