/*
 * Asks the server whether the user behind a card number has a payment password, and reports the
 * answer to a callback. query builds a bean with the MD5 digest algorithm, a fresh 20-character
 * nonce and an AES-encrypted ID, then signs it. It sends the bean as an "xml=" form body through
 * HttpUtil.asyncRequest, passing the handler field. The handler gets the reply later and checks
 * the result code, the echoed nonce and the signature before calling onPayTypeResult or onFailure.
 * The nonce field links the two steps, so query must run before a reply can be checked.
 */
package com.cmcc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.QueryPayUserInfo;
import com.cmcc.migupaysdk.exception.SdkException;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class QueryPayTypeRequest {

    /**
     * Used as the message code for a successful reply. HttpUtil instead sends 9998 for an HTTP
     * status other than 200 and 9999 when the connection or read fails.
     */
    private final int requestType = 1;
    private final String payTypeMethod = "getUserPayType";
    private Context context;
    private String idValue;
    private String nonce;

    /**
     * Set from the reply's "type" value: "1" gives false and "2" gives true. Any other value
     * leaves the previous setting unchanged.
     */
    private boolean typeFlag;
    private boolean passwdExists;
    private QueryPayTypeCallback callback;

    public QueryPayTypeRequest(Context activity, String cardNum) {
        this.context = activity;
        this.idValue = cardNum;
    }

    /**
     * Query the pay type from the server
     */
    public final void query(QueryPayTypeCallback cb) {
        try {
            this.callback = cb;
            QueryPayUserInfo payUserInfo = new QueryPayUserInfo();

            payUserInfo.setDigestAlg("MD5");

            // The nonce is kept in a field so the handler can compare it with the nonce the server
            // echoes. A reply carrying any other nonce is rejected.
            this.nonce = RandomUtil.generateRandomString(20);
            payUserInfo.setNonce(nonce);
            // The ID is encrypted (AES in ECB mode, hex output) before signing, so the signature
            // covers the encrypted value that is actually sent.
            payUserInfo.setIDValue(AesUtil.encryptEcbHex(this.idValue.getBytes(),
            							KeyProvider.getAesKey()));

            // The signature is computed after all other fields are set. Changing a field after
            // this step would make the signature disagree with the values sent.
            String sign = SignUtil.sign(ParamsUtil.beanToMap(payUserInfo), KeyProvider.getSignKey());
            payUserInfo.setSign(sign);

            String requestBody = "xml=" + BeanXmlSerializer.toXml(payUserInfo);

            // asyncRequest always opens a POST connection. Its result comes back later as a
            // message to the handler, not through this method.
            HttpUtil.asyncRequest(requestBody, 
            		UrlUtil.getUrlHost(context) + "/query/queryNewPayInfo.do", 
            		requestType,
            		handler);
        } catch (SdkException e) {
            // If building or sending the request throws, onFailure is called at once on the
            // calling thread and no reply will arrive.
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        } catch (IOException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        }

    }

    public interface QueryPayTypeCallback {
        void onPayTypeResult(boolean passwdExists);
        void onFailure();
    }
    
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * object. The callbacks and toasts therefore run on that thread.
     */
    private Handler handler = new Handler() {
        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == requestType) {
                String result = (String) msg.obj;
                try {
                	
                	// Only code "200" goes on to the nonce and signature checks. Any other code
                	// calls onFailure without showing a toast. Each parseResult call parses the
                	// reply string again.
                	if ("200".equals(SignUtil.parseResult(result).get("code"))) {
		                    Map<String, String> responseMap = SignUtil.parseResult(result);
		                    String aNonce = responseMap.get("nonce");
		                    // If the reply has no nonce, aNonce is null and equals returns false,
		                    // so the reply is treated as a mismatch.
		                    if (nonce.equals(aNonce)) {
		                        boolean verifyResult = SignUtil
		                                .verify(responseMap, KeyProvider.getSignKey());
		                        if (verifyResult) {
		                            if ("1".equals(SignUtil.parseResult(result).get("type"))) {
		                                typeFlag = false;
		                            } else if ("2".equals(SignUtil.parseResult(result).get("type"))) {
		                                typeFlag = true;
		                            }
		                            // Only "0" means no password. Any other value, including a
		                            // missing key, is reported as a password that exists.
		                            if ("0".equals(responseMap.get("PasswdIsExist"))) {
		                                passwdExists = false;
		                            } else {
		                                passwdExists = true;
		                            }
		                            callback.onPayTypeResult(passwdExists);
		                        } else {
		                            // The same toast is shown for a failed signature check and for
		                            // a nonce mismatch.
		                            Toast.makeText(context, "验签失败",
		                                           Toast.LENGTH_SHORT).show();
		                            callback.onFailure();
		                        }
		                    } else {
		                        Toast.makeText(context, "验签失败",
		                                       Toast.LENGTH_SHORT).show();
		                        callback.onFailure();
		                    }
                		}else {
                    	callback.onFailure();
                    }
                } catch (XmlPullParserException e) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                    callback.onFailure();
                } catch (IOException e) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                    callback.onFailure();
                } 
            } else if (msg.what == 9999) {
                Toast.makeText(context, ResourceUtil.getStringId(context, "net_error"), 
                		Toast.LENGTH_SHORT).show();
                callback.onFailure();
            } else if (msg.what == 9998) {
                Toast.makeText(context, "系统错误",
                               Toast.LENGTH_SHORT).show();
                callback.onFailure();
            }
        }
    };

}
