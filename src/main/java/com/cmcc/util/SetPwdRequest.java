/*
 * Sets a user's payment password on the server. The constructor prepares the whole request: the
 * URL, a 20-character nonce, the AES-encrypted ID, the salted and hashed password and the
 * signature. send turns the bean and signature into an "xml=" body and posts it asynchronously
 * through HttpUtil. The handler checks the reply and calls onSuccess or onFailure. Because
 * everything is fixed at construction, every send call reuses the same nonce and signature.
 */
package com.cmcc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.SetPasswdParams;
import com.cmcc.migupaysdk.exception.SdkException;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class SetPwdRequest {

    /**
     * Matches case 1 in the handler, which is where HttpUtil delivers the reply body on success.
     */
    private final int requestType = 1;
    private SetPasswdParams request;
    /**
     * The signature is kept apart from the bean and given to BeanXmlSerializer.toXml with it,
     * instead of being set on the bean.
     */
    private String sign;
    private Context context;
    private String nonce;
    private String url;
    private SetPwdCallback callback;
    
    public interface SetPwdCallback {
        
        public void onSuccess();
        public void onFailure();
    }
    
    /**
     * Receives the result of the async http request
     */
    private Handler handler = new Handler() {
        // Message code 1 carries the reply body, 9999 a connection or read failure, and 9998 an
        // HTTP status other than 200. Other codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 1:
	            	String result = (String) msg.obj;
	                try {
	                    // onSuccess needs a non-null reply with code "200", the nonce sent, and a
	                    // valid signature. Every failed check calls onFailure without a toast.
	                    if (null != result) {
	                        if ("200".equals(SignUtil.parseResult(result).get("code"))) {
	                            Map<String, String> responseMap = SignUtil.parseResult(result);
	                            String aNonce = responseMap.get("nonce");
	                            if (nonce.equals(aNonce)) {
	                                boolean verifyResult = SignUtil.verify(responseMap,
	                                                                       KeyProvider.getSignKey());
	                                if (verifyResult) {
	                                    callback.onSuccess();
	                                } else {
	                                    callback.onFailure();
	                                }
	                            } else {
	                                callback.onFailure();
	                            }
	                        } else {
	                            callback.onFailure();
	                        }
	                    } else {
	                        callback.onFailure();
	                    }
	                } catch (XmlPullParserException e) {
	                    LogUtil.logError(e.getLocalizedMessage(), e);
	                    callback.onFailure();
	                } catch (IOException e) {
	                    LogUtil.logError(e.getLocalizedMessage(), e);
	                    callback.onFailure();
	                }
	            	break;
	            case 9999:
	            	Toast.makeText(context, 
	                        ResourceUtil.getStringId(context, "net_error"), 
	                        Toast.LENGTH_SHORT).show();
	            	callback.onFailure();
	            	break;
	            case 9998:
	            	Toast.makeText(context, 
                        ResourceUtil.getStringId(context, "system_error"), 
                        Toast.LENGTH_SHORT).show();
	            	callback.onFailure();
	            	break;
	            default:
	            	break;
            }
        }
    };
    

    /**
     * set up the Http Request to server
     */
    public SetPwdRequest(Context activity, String idValue, String passwd,
            SetPwdCallback cb) {
        context = activity;
        callback = cb;
        // The URL is built once here from the host UrlUtil returns for this context.
        url = UrlUtil.getUrlHost(activity) + "/usercenter/userSetPwdNew.do";
        this.request = new SetPasswdParams();

        this.request.setDigestAlg("MD5");

        nonce = RandomUtil.generateRandomString(20);
        this.request.setNonce(nonce);

        // 加密cardno
        try {
            // If encryption throws, the error is only logged. The ID stays unset, and the request
            // is still signed and can be sent.
            this.request.setIDValue(AesUtil.encryptEcbHex(idValue.getBytes(),
                    KeyProvider.getAesKey()));
        } catch (Exception e1) {
        	LogUtil.logError(e1.getLocalizedMessage(), e1); 
        }

        // 加密password
        this.request.setPassword(SignUtil.md5(SignUtil.md5(passwd)
                + KeyProvider.getPasswdSalt()));

        // 签名
        Map<String, String> signParams = ParamsUtil.beanToMap(this.request);
        // The password field is set above to md5(md5(passwd) + salt), so the map signed here holds
        // that hash and not the plain password.
        this.sign = SignUtil.sign(signParams,
                                  KeyProvider.getSignKey());

    }
    
    /**
     * Send the request to server
     */
    public final void send() {
        // If building the XML or starting the request throws SdkException, onFailure is called at
        // once on the calling thread.
        try {
            String requestBody = "xml=" + BeanXmlSerializer.toXml(this.request, this.sign);

            HttpUtil.asyncRequest(requestBody, url, requestType, handler);
            
        } catch (SdkException e) {
        	LogUtil.logError(e.getLocalizedMessage(), e); 
        	callback.onFailure();
        }

    }
}
