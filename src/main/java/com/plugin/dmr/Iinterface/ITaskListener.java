/*
 * Callbacks a task reports: stop, an error code, and a changed size.
 */
package com.plugin.dmr.Iinterface;

public interface ITaskListener {
	public void onStop();
	public void onError(int errorCode);
	public void onProgressChanged(int size);
}
