/*
 * Callback for an HTTP response: an untyped payload on success, or an error code plus a message on
 * failure.
 */
package com.garvezo.openx.callback;

public interface IHttpRsp {

    void onSuccess(Object data);

    void onFailure(String errorCode, String errMsg);

}
