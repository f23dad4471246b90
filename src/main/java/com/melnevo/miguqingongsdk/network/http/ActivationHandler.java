/*
 * Takes the result of the activation request and reports it to NetworkManager's listener. It
 * clears the activating flag under activateLock so that activateApp can run again.
 */
package com.melnevo.miguqingongsdk.network.http;

import com.melnevo.miguqingongsdk.network.http.json.ApiResponse;
import com.melnevo.miguqingongsdk.network.http.json.ResponseHandler;
import com.melnevo.miguqingongsdk.network.http.task.TaskCallback;
import com.melnevo.miguqingongsdk.utils.DeviceInfo;

class ActivationHandler implements TaskCallback {
	@Override
	public void onTaskComplete(int action, ResponseHandler handler) {
		ApiResponse response;
		switch (action) {
		// network failures
		case 4097:
		case 4098:
		case 4099:
			// The flag is cleared before the listener null check, so a network failure always
			// unblocks later activation.
			synchronized (NetworkManager.activateLock) {
				NetworkManager.activating = false;
			}
			if (NetworkManager.activateListener != null)
				NetworkManager.activateListener.onError("由于网络原因，激活失败");
			break;
		default:
			// Any other action code is read as a parsed response; the cast relies on activateApp
			// passing an ApiResponse as the handler.
			response = (ApiResponse) handler;
			if (response.isSuccess() == true) {
				if (NetworkManager.activateListener != null) {
					// The active code is saved only on success, and the flag is cleared before
					// onSuccess so the listener may start a new activation.
					DeviceInfo.saveActiveCode(NetworkManager.appContext, NetworkManager.activeCode);
					synchronized (NetworkManager.activateLock) {
						NetworkManager.activating = false;
					}
					NetworkManager.activateListener.onSuccess();
				}
			} else {
				if (NetworkManager.activateListener != null) {
					synchronized (NetworkManager.activateLock) {
						NetworkManager.activating = false;
					}
					NetworkManager.activateListener.onError(response.getErrMsg());
				}
			}
		}
	}
}
