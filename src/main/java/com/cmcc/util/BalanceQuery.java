/*
 * Sends an asynchronous balance query and reports the result through BalanceCallback. queryBalance
 * fills a request bean with an AES-encrypted user ID, a fresh 20-character nonce and a signature
 * over the bean's fields, serialises it to XML and posts it with HttpUtil, passing the handler as
 * the reply target. The handler parses the XML reply and calls onBalance only when the code is
 * 200, the echoed nonce matches and the signature verifies; every other handled path ends in
 * onFailure, mostly after a toast. The nonce and callback fields are written by queryBalance and
 * read by the handler, so replies make sense only after a query has started.
 */
package com.cmcc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.MiguMoneyRemainingRequestParams;
import com.cmcc.migupaysdk.exception.SdkException;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/***
 * 查询余额类
 * 
 */
public final class BalanceQuery {
    private Context context;
    /**
     * Regenerated by each queryBalance call and compared with the reply's nonce; a second query
     * before the first reply arrives overwrites it, so the first reply then fails the comparison.
     */
    private String nonce;
    private String userId;
    private final String actionName = "getmigu";
    // 成功的时候的标志
    private final int successWhat = 0;

    /**
     * Set by queryBalance and read by the handler when the reply arrives; the catch blocks in
     * queryBalance use the parameter instead.
     */
    private BalanceCallback callback;

    /***
     * 查询余额回调接口
     * 
     */
    public interface BalanceCallback {
        /**
         * total and used come straight from miguTotalCount and miguMoneyCount, surplus is their
         * difference and activeCount carries expireTotal; for example 100 and 30 give a surplus of
         * 70.
         */
        void onBalance(Long total, Long used, Long surplus, Long activeCount);
        void onFailure();
    }

    /**
     * 初始化资源存储对象
     */
    public BalanceQuery(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * 请求查询余额
     * 
     * @param callback
     *            回调接口，成功返回总共的，已经使用用户以及剩余的值
     */
    public void queryBalance(BalanceCallback callback) {
        try {
            this.callback = callback;
            MiguMoneyRemainingRequestParams params = new MiguMoneyRemainingRequestParams();

            // 摘要信息
            params.setDigestAlg("MD5");
            // 加密用户id
            params.setIDValue(AesUtil.encryptEcbHex(userId.getBytes(),
                            KeyProvider.getAesKey()));
            // 随机字符串
            nonce = RandomUtil.randomString(20);
            // The digest algorithm, encrypted ID and nonce are all set before signing, because the
            // signature is computed from beanToMap of the bean at that moment; anything set later
            // would not be covered.
            params.setNonce(nonce);
            // 生成数字签名
            params.setSign(SignUtil.sign(ParamsUtil.beanToMap(params),
                    KeyProvider.getSignKey()));
            // 转化为xml数据
            String xmlData = "xml="
                    + BeanXmlSerializer.toXml(params);
            // 发送请求
            HttpUtil.asyncRequest(xmlData, UrlUtil.getUrlHost(context)
                    + "/query/queryBalanceAvailableNew.do", successWhat, handler);
        } catch (SdkException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        }  catch (IOException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            callback.onFailure();
        }
    }

    // 用于处理异步请求
    private Handler handler = new Handler() {
        // Runs on the Looper of the thread that constructed this object, since the no-argument
        // Handler binds to it; message what values other than 0, 9999 and 9998 are ignored without
        // any callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 成功的时候
            if (msg.what == successWhat) {
                // 获取到的数据
                String data = (String) msg.obj;
                try {
                    // 将xml转化为键值对
                    Map<String, String> params = SignUtil
                            .parseXmlToMap(data);

                    // 查看状态值
                    String code = params.get("code");
                    if ("200".equals(code)) {
                        // 服务器的随机字符串
                        String responseNonce = params.get("nonce");

                        // A reply without a nonce gives null, which never equals the stored nonce,
                        // so it fails like a mismatched one.
                        if (nonce.equals(responseNonce)) {
                            // 验签
                            boolean isSignOk = SignUtil.verify(params,
                                    KeyProvider.getSignKey());

                            // The signature is checked over every parsed field of the reply, using
                            // the same key that signed the request.
                            if (isSignOk) {
                                Long miguTotalCount = Long.parseLong(params
                                        .get("miguTotalCount"));
                                Long miguMoneyCount = Long.parseLong(params
                                        .get("miguMoneyCount"));
                                // 剩余
                                Long availableCount = miguTotalCount
                                        - miguMoneyCount;

                                Long expireTotalCount = Long.parseLong(params
                                        .get("expireTotal"));

                                callback.onBalance(miguTotalCount,
                                        miguMoneyCount, availableCount,
                                        expireTotalCount);
                            } else {
                                Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT)
                                        .show();
                                callback.onFailure();
                            }
                        } else {
                            // A nonce mismatch shows the same toast as a failed signature.
                            Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT)
                                    .show();
                            callback.onFailure();
                        }
                    } else {
                        // Non-200 replies show the server's message field as the toast text.
                        Toast.makeText(context, params.get("message"),
                                Toast.LENGTH_SHORT).show();
                        callback.onFailure();
                    }
                } catch (XmlPullParserException e) {
                    Toast.makeText(context, "xml解析错误", Toast.LENGTH_SHORT).show();
                    callback.onFailure();
                } catch (IOException e) {
                    Toast.makeText(context, "xml解析错误", Toast.LENGTH_SHORT).show();
                    callback.onFailure();
                }
            } else if (msg.what == 9999) {
                // what 9999 shows the net_error string resource, while 9998 below shows a fixed
                // system-error text.
                Toast.makeText(context,
                        ResourceUtil.getStringId(context, "net_error"),
                        Toast.LENGTH_SHORT).show();
                callback.onFailure();
            } else if (msg.what == 9998) {
                Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                callback.onFailure();
            }
        }
    };
}
