package com.dalravik.plugin.music.manager.cache;

import com.dalravik.plugin.music.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What a music request answered: the status, the text (getResponse) or, for a cached download
 * (getCacheResponse), the body written to the cache file, and the length the server gave.
 */
public class MHttpResponse {

	private int status;
	private String content;
	private long length;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/** Writes the body into the music cache folder under the file name and closes the stream. */
	public void setInputStream(InputStream in, String file) throws IOException {
		File target = new File(FileUtils.CACHE_PATH + file);
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			target.delete();
			throw e;
		} finally {
			out.close();
			in.close();
		}
	}
}
