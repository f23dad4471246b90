package com.melnevo.miguqingongsdk.network.http.task;

/**
 * Callbacks for the activateApp task, with one method per outcome. Only onError carries a message.
 */
public interface OnActivateAppListener
{
	/**
	 * let your client know the activateApp task has been successfully finished
	 */
	public void onSuccess();
	/**
	 * let your client know the activateApp exception when running
	 */
	public void onError(String message);
	/**
	 * let your client know the activateApp task is canceled
	 */
	public void onCancel();
	/**
	 * let your client know the activateApp task is hasActivated
	 */
	public void onHasActivated();
}
