/*
 * Changes a user's payment limit with one signed request. The constructor builds the whole request
 * bean (encrypted user ID, type, limit or unlimited flag, digest algorithm, nonce) and signs it
 * once; send serialises the bean with that signature and posts it with HttpUtil, and the handler
 * parses the reply and calls SetLimitListener. Because the nonce and signature are fixed at
 * construction, each send of one instance repeats them. The handler is created with the object, so
 * construction must happen on a thread with a Looper.
 */
package com.cmcc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.ResetPayTypeParams;
import com.cmcc.migupaysdk.exception.SdkException;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 修改支付限制
 * 
 */
public final class PasswordLimitTask {
    private Context context;
    private String requestUrl;
    private String sign;
    private String nonce;
    private ResetPayTypeParams request;
    private SetLimitListener callback;

    private final String actionName = "resetPayType";
    /**
     * Used as a case label in the handler's switch, so it must stay a final field with a constant
     * value.
     */
    private final int successWhat = 2;

    /**
     * 修改设置的回调接口
     * 
     */
    public interface SetLimitListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * 构造方法完成初始化的资源存储
     * 
     * @param limit
     *            限额，-1 表示不限额
     */
    public PasswordLimitTask(Context context, String userId, int limit,
            String type, SetLimitListener callback) {
        this.context = context;
        this.callback = callback;
        requestUrl = UrlUtil.getUrlHost(context) + "/query/setFreeLimit.do";
        request = new ResetPayTypeParams();
        try {
            // If encryption throws, the error is only logged and construction continues without
            // setting IDValue.
            request.setIDValue(AesUtil.encryptEcbHex(userId.getBytes(),
                            KeyProvider.getAesKey()));
        } catch (Exception e1) {
            LogUtil.logError(e1.getLocalizedMessage(), e1);
        }
        request.setType(type);

        // -1 sets isInfinite to true and leaves limitAmount unset; 500 gives isInfinite false and
        // limitAmount 500.
        if (-1 == limit) {
            request.setIsInfinite("true");
        } else {
            request.setIsInfinite("false");
            request.setLimitAmount(String.valueOf(limit));
        }
        // 摘要算法
        request.setDigestAlg("MD5");
        // 随机校验字符串
        nonce = RandomUtil.randomString(20);
        request.setNonce(nonce);

        // The map is taken after every setter so the signature covers all fields; the signature is
        // not put on the bean but passed to toXml alongside it.
        Map<String, String> params = ParamsUtil.beanToMap(request);

        // 生成加密信息
        sign = SignUtil.sign(params, KeyProvider.getSignKey());
    }

    /**
     * 请求远程请求额
     */
    public void send() {
        try {
            new StringBuilder("send to ").append(requestUrl);
            BeanXmlSerializer.toXml(request, sign);
            String xmlData = "xml="
                    + BeanXmlSerializer.toXml(request, sign);
            // 发送请求
            HttpUtil.asyncRequest(xmlData, requestUrl, successWhat, handler);
        } catch (SdkException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        }
    }

    // 用于处理异步请求
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // what 9999 and 9998 show a resource string and fail, 2 carries the XML reply in obj,
            // and other values are ignored.
            switch (msg.what) {
            // 网络错误
            case 9999:
                Toast.makeText(context,
                        ResourceUtil.getStringId(context, "net_error"), Toast.LENGTH_SHORT)
                        .show();
                callback.onFailure();
                return;
            // 系统错误
            case 9998:
                Toast.makeText(context,
                        ResourceUtil.getStringId(context, "system_error"), Toast.LENGTH_SHORT)
                        .show();
                callback.onFailure();
                return;
            case successWhat:
                // 接受到的数据
                String data = (String) msg.obj;
                try {
                    // xml转化为键值对
                    Map<String, String> params = SignUtil
                            .parseXmlToMap(data);

                    // 返回的状态
                    String code = params.get("code");
                    // A non-200 code fails without a toast, so the server's message is not shown.
                    if (!"200".equals(code)) {
                        callback.onFailure();
                        return;
                    }

                    // 服务器返回的nonce
                    String responseNonce = params.get("nonce");
                    // 判断nonce是否一致，一致进行验签
                    if (nonce.equals(responseNonce)) {
                        // Verification runs only once the reply echoes the nonce sent; a missing
                        // nonce fails the equals check.
                        if (SignUtil.verify(params,
                                KeyProvider.getSignKey())) {
                            callback.onSuccess();
                        } else {
                            //验签失败
                            callback.onFailure();
                        }
                    } else {
                        //nonce没有通过
                        callback.onFailure();
                    }
                } catch (XmlPullParserException e) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                    callback.onFailure();
                } catch (IOException e) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                    callback.onFailure();
                }
                return;
            default:
                return;
            }
        }
    };

}
