/*
 * Checks a login token with the server and, if it is accepted, opens MyMiGuActivity for that user.
 * goToMyMigu builds a signed request with a fresh nonce and the AES-encrypted user id and posts it
 * to checkToken.do on urlHost. The reply comes back to the handler built in the constructor, which
 * checks code, nonce and signature in that order. Each failure is reported as a toast or, when an
 * ErrorCallback was given, as a serialized ResultBean passed to handleErrorInfo.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MyMiGuActivity;
import com.cmcc.migupaysdk.bean.ResultBean;
import com.cmcc.migupaysdk.bean.TokenValidateParams;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.util.AesUtil;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.SignUtil;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Description： 外部调用，校验token后打开我的咪咕页面
 */
public class InvokeMyMigu {

    private Context context;
    /**
     * Null when the six-argument constructor is used; errors are then shown as toasts.
     */
    private ErrorCallback errorCallback;
    private String token;
    /**
     * Sent encrypted as IDValue and passed to MyMiGuActivity as passId.
     */
    private String userId;
    private String accountName;
    private int accountType;
    /**
     * Base of the check request, also passed on to MyMiGuActivity.
     */
    private String urlHost;

    private LoadingDialog loadingDialog;

    /**
     * Created in the constructor, so it runs on the constructing thread's Looper.
     */
    private Handler handler;

    /**
     * Set by each goToMyMigu call and echoed by the reply; a second call before the first reply
     * arrives makes that earlier reply fail the check.
     */
    private String nonce;

    /**
     * Message what for the server reply; 9998 and 9999 are the error messages handled beside it.
     */
    private final int successCode = 0;

    private final String tokenValidateTag = "tokenValidate";

    /**
     * Creating the Handler here requires a thread with a Looper; every message first dismisses the
     * loading dialog.
     */
    @SuppressLint("HandlerLeak")
    public InvokeMyMigu(Context context, String token, String userId, String accountName, int accountType, String urlHost) {
        this.context = context;
        this.token = token;
        this.userId = userId;
        this.accountName = accountName;
        this.accountType = accountType;
        this.urlHost = urlHost;
        loadingDialog = new LoadingDialog(this.context);
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadingDialog.dismiss();
                if (msg.what == successCode) {//0
                    String result = (String) msg.obj;
                    try {
                        Map<String, String> params = SignUtil.parseXml(result);
                        String code = params.get("code");
                        // The order of checks decides the error: a non-200 code forwards the
                        // server's own code and message, while a nonce or signature mismatch
                        // reports 9104.
                        if ("200".equals(code)) {
                            // Compared before the signature, so a reply with a wrong or missing
                            // nonce is rejected without verifying it.
                            if(nonce.equals(params.get("nonce"))){
                                if (SignUtil.verify(params, KeyProvider.getSignKey())) {
                                    // userId is passed as passId; the token is not passed on.
                                    context.startActivity(new Intent(context, MyMiGuActivity.class).putExtra("passId", InvokeMyMigu.this.userId).putExtra("accountName", InvokeMyMigu.this.accountName).putExtra("accountType", InvokeMyMigu.this.accountType).putExtra("urlHost", InvokeMyMigu.this.urlHost));
                                }else{
                                    if (errorCallback==null) {
                                        Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
                                    }else{
                                        errorCallback.handleErrorInfo(BeanXmlSerializer.toXml(new ResultBean("9104","验证支付信息失败")));
                                    }
                                }
                            }else{
                                if (errorCallback==null) {
                                    Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
                                }else{
                                    errorCallback.handleErrorInfo(BeanXmlSerializer.toXml(new ResultBean("9104","验证支付信息失败")));
                                }
                            }
                        } else {
                            if (errorCallback==null) {
                                Toast.makeText(context, params.get("message"), Toast.LENGTH_SHORT).show();
                            }else{
                                errorCallback.handleErrorInfo(BeanXmlSerializer.toXml(new ResultBean(params.get("code"),params.get("message"))));
                            }
                        }
                    }catch (XmlPullParserException e){
                        showParseError(e);
                    } catch (IOException e) {
                        showParseError(e);
                    }
                } else if (msg.what == 9999) {
                    if (errorCallback==null) {
                        Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT).show();
                    }else{
                        errorCallback.handleErrorInfo(BeanXmlSerializer.toXml(new ResultBean("7002", "网络连接出错")));
                    }
                } else if (msg.what == 9998) {
                    if (errorCallback==null) {
                        Toast.makeText(context, "系统内部错误", Toast.LENGTH_SHORT).show();
                    }else{
                        errorCallback.handleErrorInfo(BeanXmlSerializer.toXml(new ResultBean("9000", "系统内部错误")));
                    }
                }
            }
        };
    }

    /**
     * The callback is set after this(...) returns, but the handler reads errorCallback only when a
     * message arrives, so it sees the callback for replies to any later goToMyMigu call.
     */
    public InvokeMyMigu(Context context, ErrorCallback callback, String token, String userId, String accountName, int accountType, String urlHost) {
        this(context,token,userId,accountName,accountType,urlHost);
        this.errorCallback = callback;
    }

    /**
     * The loading dialog is shown before the request is built, so the 9998 path relies on the
     * handler to dismiss it.
     */
    public void goToMyMigu() {
        try {
            loadingDialog.show("正在加载...");
            TokenValidateParams requestBean = new TokenValidateParams();
            requestBean.setDigestAlg("MD5");
            // Twenty random characters, kept in the field for the reply check.
            nonce = RandomUtil.randomString(20);
            requestBean.setNonce(nonce);
            requestBean.setIDValue(AesUtil.encryptEcbHex(userId.getBytes(), KeyProvider.getAesKey()));
            requestBean.setToken(token);
            String params = ParamsUtil.toParamString(requestBean);
            String sign = SignUtil.sign(params, KeyProvider.getSignKey());
            // The sign is set after the parameter string is built, so it is not part of the signed
            // string.
            requestBean.setSign(sign);
            String xml = "xml=" + BeanXmlSerializer.toXml(requestBean);
            HttpUtil.asyncRequest(xml, urlHost+"/user/checkToken.do", successCode, handler);
        } catch (SdkException e) {
            Log.e("InvokeMyMigu", e.getLocalizedMessage(), e);
            // Both catches behave alike: the error is posted as 9998, which dismisses the dialog
            // and reports system error 9000.
            handler.sendEmptyMessage(9998);
        } catch (Exception e) {
            Log.e("InvokeMyMigu", e.getLocalizedMessage(), e);
            handler.sendEmptyMessage(9998);
        }
    }

    /**
     * Handles XML parse and IO failures of the reply; the callback gets code 9007.
     */
    private void showParseError(Exception e){
        Log.e("InvokeMyMigu", e.getLocalizedMessage(), e);
        if (errorCallback==null) {
            Toast.makeText(context, "xml解析错误", Toast.LENGTH_SHORT).show();
        }else{
            errorCallback.handleErrorInfo(BeanXmlSerializer.toXml(new ResultBean("9007", "解析XML错误")));
        }
    }

    /**
     * Receives errors as ResultBean XML; for example, a network failure arrives as the XML form of
     * ResultBean with code 7002 and message 网络连接出错.
     */
    public interface ErrorCallback{
        public void handleErrorInfo(String errorInfo);
    }
}
