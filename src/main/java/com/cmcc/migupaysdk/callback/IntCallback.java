/*
 * Callback interface that hands a single int result to its implementer.
 */
package com.cmcc.migupaysdk.callback;

public interface IntCallback {
	/**
	 * 返回int数据
	 */
	public void onResult(int val);
}
