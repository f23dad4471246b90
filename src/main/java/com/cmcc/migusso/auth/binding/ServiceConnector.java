/*
 * Service connection contract: bind with a Context, invoke with Bundle and callback, unbind, check
 * liveness.
 */
package com.cmcc.migusso.auth.binding;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;

public interface ServiceConnector {

	void bind(Context context);

	void invoke(Bundle param, IPCCallback statusCallback);

	void unbind();

	boolean isAlive();

}
