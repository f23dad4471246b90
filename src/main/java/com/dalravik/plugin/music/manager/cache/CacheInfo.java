/*
 * Holds the file name of the current cache job and whether a job is running, as FREE or BUSY.
 */
package com.dalravik.plugin.music.manager.cache;

class CacheInfo {
	public interface Status {
		public static final int FREE = 1;
		public static final int BUSY = 2;
	}
	public String file;
	public int isRunning = Status.FREE;
	@Override
	public String toString() {
		return "file="+file+";isRunning="+isRunning;
	}
}
