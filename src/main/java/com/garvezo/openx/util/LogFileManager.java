/*
 * Stores text in files under a fixed folder on external storage or in the app's cache directory,
 * and reads them back as strings. One shared instance is reached through getInstance. Writes to
 * external storage go through saveString2SdcardFile, which creates the base folder when the file
 * is missing and trims the file from the top, one line at a time, until its size in whole
 * kilobytes is at most MAX_LOG_SIZE. Trimming rewrites the rest of the file through that same save
 * method, so saving and trimming call each other. Reads give null when storage is not mounted, the
 * file is absent or reading fails.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class LogFileManager {

	private static final String TAG = "LogFileManager";
	
	/**
	 * Built eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static LogFileManager logFileManager = new LogFileManager();
	private LogFileManager() {
		
	}
	
	public static LogFileManager getInstance() {
		return logFileManager;
	}
	
	/**
	 * Relative to the external storage root; every external-storage file path is appended to it.
	 */
	public static final String LOG_DATA_PATH = "Download/data/com.garvezo.openx/log/";
	public static final String LOG_FILE_NAME = "log.dat";
	/**
	 * Kilobytes, compared with getCurrentFileSize, which rounds up.
	 */
	public static final int MAX_LOG_SIZE = 2;
	
	public boolean isSdcardReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public String getSdcardPath() {
		// Ends with a separator, so callers pass a bare name such as LOG_FILE_NAME.
		return Environment.getExternalStorageDirectory().toString()+ File.separator + LOG_DATA_PATH;
	}
	
	public String getRomCachePath(Context context) {
		return context.getCacheDir()+File.separator;
	}

	public boolean isSdcardFileExist(String filePath) {
		File file = new File(getSdcardPath()+filePath);
		return file.exists();
	}
	
	public boolean delSdcardFile(String filePath) {
		boolean isDeleted = false;
		File file = new File(getSdcardPath()+filePath);
		if(file.exists()) {
			// Gives false both when the file is missing and when the delete fails.
			isDeleted = file.delete();
		}
		return isDeleted;
	}
	
	public boolean isRomCacheFileExist(Context context, String filePath) {
		String cachePath = getRomCachePath(context);
		File file = new File(cachePath+filePath);
		return file.exists();
	}
	
	public String mkSdcardFileDirs(String  path) {
		String rsPath = getSdcardPath()+path;
		File file = new File(rsPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return rsPath;
	}
	
	public String mkSdcardFileDirs() {
		String rsPath = getSdcardPath();
		File file = new File(rsPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return rsPath;
	}
	
	public String mkRomCacheDirs(Context context, String  path) {
		String cachePath = getRomCachePath(context);
		String rsPath = cachePath + path;
		File file = new File(rsPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return rsPath;
	}
	
	public String readStringFile(File file) {
		String fileStr = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			fileStr = readString(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fileStr;
	}
	
	public String readStringFromPackage(Class<?> showCls, String packagePath, String fileName) {
		String resultStr = null;
		try {
			// The path and name are joined with no separator added, so packagePath must end with
			// one.
			InputStream strIps = showCls.getResourceAsStream(packagePath+fileName);
			resultStr = readString(strIps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and closes it, so callers must not reuse the
	 * stream.
	 */
	private String readString(InputStream callFis) {
		
		ByteArrayOutputStream baos = null;
		String resultStr = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int r = 0;
			while ((r = callFis.read(b)) != -1) {
				baos.write(b, 0, r);
			}
			// Decodes with the platform default charset.
			resultStr = baos.toString();
		} catch (Exception e) {
			Log.e(TAG, "readStringFromPackage fail as "+e.getMessage());
		}finally {
			try {
				if(baos!=null) {
					baos.close();
				}
				callFis.close();
			} catch (IOException e) {
			}
		}
		return resultStr;
	}
	
	public synchronized String readStringFileFromSdcard(String filePath) {
		String resultStr = null;
		if(!isSdcardReady()) {
			Log.e(TAG, " error as sdCard not exist");
		}else if(isSdcardFileExist(filePath)) {
			File file = new File(getSdcardPath()+filePath);
			resultStr = readStringFile(file);
		}
		
		return resultStr;
	}
	
	public int getCurrentFileSize(String filePath) {
		int fileSize = 0;
		if(!isSdcardReady()) {
			Log.e(TAG, " error as sdCard not exist");
		}else if(isSdcardFileExist(filePath)) {
			File file = new File(getSdcardPath()+filePath);
			// Rounds up to whole kilobytes: 2049 bytes gives ceil(2.0009) = 3, so a file counts as
			// over the limit of 2 only once it passes 2048 bytes.
			fileSize = (int)Math.ceil((double)file.length()/1024);
		}
		return fileSize;
	}
	
	public int getCurrentLogSize(String filePath) {
		int logSize = 0;
		if(!isSdcardReady()) {
			Log.e(TAG, " error as sdCard not exist");
		}else if(isSdcardFileExist(filePath)) {
			File file = new File(getSdcardPath()+filePath);
			String logStr = readStringFile(file);
			if(!TextUtils.isEmpty(logStr)) {
				// split drops trailing empty strings, so a final newline does not add to the
				// count.
				logSize = logStr.split("\n").length;
			}
		}
		return logSize;
	}
	
	public boolean deleteFirstLine(String filePath) {  
	    boolean isDeleted = false;
		if(!isSdcardFileExist(filePath)) {
			return isDeleted;
		}
		
		try {  
	        BufferedReader reader = new BufferedReader(new FileReader(getSdcardPath()+filePath));  
	  
	        int deleteLine = 1;  
	        int currentLine = 0;  
	        StringBuffer stringBuffer = new StringBuffer();  
	  
	        String line;  
	        // readLine strips line endings and every kept line is written back with "\n", so
	        // "\r\n" endings become "\n" and a last line without a newline gains one.
	        while ((line = reader.readLine()) != null) {  
	            currentLine += 1;  
	            if (currentLine != deleteLine) {  
	                stringBuffer.append(line).append("\n");  
	            }  
	        }  
	  
	        reader.close(); 
	        
	        // Overwrites rather than appends; because this goes through saveString2SdcardFile, a
	        // successful rewrite runs checkLocalLog again.
	        isDeleted = saveString2SdcardFile(filePath, stringBuffer.toString(), false);
	        
	    } catch (FileNotFoundException e) {  
	    	isDeleted = false;
	        e.printStackTrace();  
	    } catch (IOException e) {  
	    	isDeleted = false;
	        e.printStackTrace();  
	    }
		return isDeleted;
	}  
	
	public String readStringFileFromRomCache(Context context, String filePath) {
		String cachePath = getRomCachePath(context);
		
		File file = new File(cachePath+filePath);
		return readStringFile(file);
	}
	
	public boolean saveString2File(String fullFilePath, String content, boolean isAdd) {
		boolean isSaveOk = false;
		
		File file = new File(fullFilePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, isAdd);
			// Encodes with the platform default charset.
			fos.write(content.getBytes());
			isSaveOk = true;
		} catch (IOException e) {
			Log.e(TAG, "saveData fail as "+e.getMessage());
		}finally {
			try {
				// Close errors are ignored, so the result reflects only the write.
				if(fos!=null) fos.close();
			} catch (IOException e) {
			}
		}
		return isSaveOk;
	}
	
	public boolean saveStringFile2RomCache(Context context, String filePath, String content, boolean isAdd) {
		String cachePath = getRomCachePath(context);
		return saveString2File(cachePath+filePath, content, isAdd);
	}
	
	public boolean saveString2SdcardFile(String filePath, String content, boolean isAdd) {
		boolean isSaveOk = false;
		
		if(!isSdcardReady()) {
			Log.e(TAG, "saveString2SdcardFile error as sdCard not exist");
			return isSaveOk;
		}
		
		// Creates only the base folder, not any subfolders named inside filePath.
		if(!isSdcardFileExist(filePath)) {
			mkSdcardFileDirs();
		}
		
		if(isAdd) {
			// Trims before appending so the new text lands on a file already within the limit.
			checkLocalLog(filePath);
		}
		isSaveOk = saveString2File(getSdcardPath()+filePath, content, isAdd);
		if(isSaveOk) {
			// Trims again because the write itself may push the file over the limit.
			checkLocalLog(filePath);
		}
		return isSaveOk;
	}
	
	// Drops the oldest lines while the file is larger than MAX_LOG_SIZE KB
	private void checkLocalLog(String filePath) {
		while(getCurrentFileSize(filePath) > MAX_LOG_SIZE) {
			try {
				// Stops when no line could be removed, so the loop cannot spin forever on a file
				// it cannot read or rewrite.
				if(!deleteFirstLine(filePath)) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
