/*
 * Base of the recharge payment flows: submitOrder sends a signed confirm request, and
 * resultHandler receives every reply and drives the next step on the thread that built the object.
 * A verified reply with code 200 passes its sdkAddr to the subclass's startPay together with
 * resultHandler, so a subclass can post message 1 (let the user confirm a WeChat payment) or 5
 * (WeChat could not be opened) back here. The confirm dialog sends a result query whose reply,
 * message 98, goes to handleConfirmResult, which checks it against the nonce stored for that
 * query. Every outcome ends in a toast or in onPayFinished opening the success or failure page.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.SdkConfig;
import com.cmcc.migupaysdk.activity.MiGuChargePayFailActivity;
import com.cmcc.migupaysdk.activity.MiGuChargePaySuccessActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.ChargeConfirmPayParams;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.migupaysdk.widget.WechatPayConfirmDialog;
import com.cmcc.util.AesUtil;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Description：充值支付的基类
 */
public abstract class ChargeBase {
    /**
     * Plain account id; submitOrder sends it AES-encrypted, while result pages receive it as is.
     */
    protected String passId;
    private String orderId;
    /**
     * Used for dialogs, toasts and starting activities; AlipayCharge and message 5 cast it to
     * Activity, so it must be one there.
     */
    Context context;
    /**
     * Set from a verified confirm reply and passed to startPay; each subclass reads it
     * differently, as an order string, a page url or a view uri.
     */
    private String sdkAddr;
    private String action;
    /**
     * Sent in the confirm request and passed on as the chargeAmount extra to result pages.
     */
    protected String amount;
    /**
     * Passed on as the entrance_type extra to result and payment pages.
     */
    int entranceType;
    /**
     * Rebuilt on each submitOrder call.
     */
    private ChargeConfirmPayParams orderRequest;
    /**
     * Shown before each network request and dismissed first thing for every message resultHandler
     * handles, or in the catch block when a request cannot be started.
     */
    private LoadingDialog loadingDialog;

    private String confirmTag = "tagChargeConfirm";
    /**
     * Message what for the confirm reply; as a final int with a constant value it can serve as a
     * case label, and it must stay distinct from 1, 5, 98, 9998 and 9999 in the same switch.
     */
    private final int confirmCode = 99;
    private String wechatResultTag = "tagGetWeChatResult";
    /**
     * Message what for the WeChat result query reply, which is routed to handleConfirmResult.
     */
    private final int wechatResultCode = 98;

    /**
     * 查询微信支付结果时使用的随机串
     */
    private Object nonce;

    /**
     * The resultHandler field initializer runs as part of construction, so the object must be
     * built on a thread with a Looper; that thread then receives every reply.
     */
    public ChargeBase(Context context, String passId, String action, String orderId, String rechargeAmount, int entranceType) {
        this.passId = passId;
        this.context = context;
        this.action = action;
        this.orderId = orderId;
        this.amount = rechargeAmount;
        this.entranceType = entranceType;
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Failures while building, encrypting or signing the request only show an internal-error
     * toast; a failure to start the request also dismisses the loading dialog and opens the
     * failure page.
     */
    public final void submitOrder() {
        try {
            orderRequest = new ChargeConfirmPayParams();
            orderRequest.setNav("sdk");
            orderRequest.setAction(action);
            orderRequest.setOrderId(orderId);
            orderRequest.setAmount(amount);
            // Only the account id is encrypted; the other fields are sent in clear.
            orderRequest.setPassid(AesUtil.encryptEcbHex(passId.getBytes(), KeyProvider.getAesKey()));
            orderRequest.setDigestAlg("MD5");
            String params = ParamsUtil.toParamString(orderRequest);

            //签名
            String sign = SignUtil.sign(params, KeyProvider.getSignKey());
            // The sign is set after the parameter string is built, so the signed string does not
            // contain it.
            orderRequest.setSign(sign);

            // The body is form-style: the serialized XML follows an xml= key.
            String xml = "xml=" + BeanXmlSerializer.toXml(orderRequest);
            try {
                loadingDialog.show("请求中...");
                // resultHandler receives the reply with what equal to confirmCode, 99.
                HttpUtil.asyncRequest(xml, UrlUtil.getUrlHost(context) + "/recharge/confirm.html", confirmCode, resultHandler);
            } catch (Exception e) {
                loadingDialog.dismiss();
                LogUtil.error(e.getLocalizedMessage(), e);
                onPayFinished(false);
            }
        } catch (Exception e) {
            LogUtil.error(e.getLocalizedMessage(), e);
            Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信支付结果查询的返回处理
     *
     * @param toParse 待解析的xml
     */
    protected final void handleConfirmResult(String toParse) {
        Map<String, String> value;
        String code;
        try {
            value = (HashMap<String, String>) SignUtil.parseXml(toParse);
            code = value.get("code");
            // Stored in the shared SdkConfig.resultMessage before any check, so it changes even
            // when the reply is later rejected.
            SdkConfig.resultMessage = value.get("message");
            // The reply must echo the nonce sent with the latest query, which is set when the
            // confirm dialog acts; a mismatch or a missing nonce opens the failure page.
            if(nonce.equals(value.get("nonce"))){
                // The signature over the parsed fields is checked with the sign key before the
                // code is trusted.
                if (SignUtil.verify(value, KeyProvider.getSignKey())) {
                //验签成功
	                if ("200".equals(code)) {
	                    //订单成功
	                    onPayFinished(true);
	                } else if ("500".equals(code)) {
	                    // For example, code 500 with message 未支付 leaves the user on the current
	                    // screen, while code 500 with any other message, or any code besides 200
	                    // and 500, opens the failure page.
	                    if ("未支付".equals(SdkConfig.resultMessage)) {
	                        //未支付时只提示取消，不跳转结果页
	                        Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
	                    } else {
	                        //订单失败
	                        onPayFinished(false);
	                    }
	                } else {
	                    //订单失败
	                    onPayFinished(false);
	                }
	            } else {
	                //订单失败
	                onPayFinished(false);
	            }
            } else {
                //订单失败
                	onPayFinished(false);
            }
        } catch (XmlPullParserException e) {
            // A reply that cannot be parsed as XML is treated as a failed payment.
            LogUtil.error(e.getLocalizedMessage(), e);
            onPayFinished(false);
        } catch (IOException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
            onPayFinished(false);
        }
    }

    /**
     * Every branch first dismisses the loading dialog, whether or not one was shown for that
     * message.
     */
    @SuppressLint("HandlerLeak")
    private final Handler resultHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
        	loadingDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case confirmCode://获取到服务器的返回值
                    String toParse = (String) msg.obj;
                    Map<String, String> value;
                    try {
                        value = SignUtil.parseXml(toParse);
                        String code = value.get("code");
                        if ("200".equals(code)) { //code 为200表示成功
                            // Only a verified reply yields sdkAddr; passing resultHandler lets the
                            // subclass report back with message 1 or 5.
                            if (SignUtil.verify(value, KeyProvider.getSignKey())) {
                                sdkAddr = value.get("sdkAddr");
                                if ("wechatpay".equals(action)) {
                                    startPay(sdkAddr, resultHandler);
                                } else {
                                    startPay(sdkAddr, resultHandler);
                                }
                            } else {
                                //验签失败
                            	onPayFinished(false);
                            }
                        } else if ("9106".equals(code)) {
                            // Code 9106 and any other non-200 code open the failure page.
                            onPayFinished(false);
                        } else {
                            onPayFinished(false);
                        }
                    } catch (Exception e) {
                        LogUtil.error(e.getLocalizedMessage(), e);
                        onPayFinished(false);
                    }
                    break;
                // Reply to the WeChat result query sent from the case 1 dialog.
                case wechatResultCode:
                    String result = (String) msg.obj;
                    handleConfirmResult(result);
                    break;
                // Posted by WechatCharge about two seconds after it opened the payment uri; the
                // dialog lets the user start a status query.
                case 1:
                    //获取用户微信支付结果
                    final WechatPayConfirmDialog dialog = new WechatPayConfirmDialog(context);
                    dialog.setListener(new WechatPayConfirmDialog.ActionListener() {
                        @Override
                        public void onAction() {
                            //去服务器查询订单状态
                            SdkConfig.baseUrl = UrlUtil.getUrlHost(context);
                            // Stored in the field before sending because handleConfirmResult
                            // compares the reply's nonce with it; a second tap replaces it, so a
                            // reply to the earlier query then fails that check.
                            nonce = RandomUtil.randomString(20);
                            // The signed string is nonce=…&orderid=… followed by the sign key,
                            // independent of the order of the parameters in the URL.
                            String url = SdkConfig.baseUrl + "/pay/wxsafe/query_result.xml" + "?orderid=" + orderId + "&nonce=" + nonce +"&digestAlg=MD5" + "&sign=" + SignUtil.encode(
                                    "nonce=" + nonce + "&orderid=" + orderId + KeyProvider.getSignKey());
                            try {
                                loadingDialog.show("请求中...");
                                // The reply arrives as wechatResultCode; a failure to start only
                                // dismisses the dialog and logs, with no result page.
                                HttpUtil.asyncRequestWithContext(context,0,null,url,wechatResultCode, resultHandler);
                            } catch (SdkException e) {
                                loadingDialog.dismiss();
                                LogUtil.error(e.getLocalizedMessage(), e);
                            }
                        }
                    });
                    dialog.show();
                    break;
                // Posted by WechatCharge when no activity could open the payment uri.
                case 5:
                    Toast.makeText(context,
                            ResourceUtil.getStringId(context, "sdk_install_wechat"),
                            Toast.LENGTH_LONG)
                            .show();
                    // The progress dialog is closed only when the context is a PayTypeActivity.
                    if (((Activity) context) instanceof PayTypeActivity) {
                        ((PayTypeActivity) context).dismissProgressDialog();
                    }
                    break;
                // Messages 9999 and 9998 only show toasts; no result page opens.
                case 9999:
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;
                case 9998:
                    Toast.makeText(context, "系统错误", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Called on the handler's thread with the sdkAddr of a verified confirm reply and with
     * resultHandler.
     */
    public abstract void startPay(String url, Handler handler);

    /**
     * 支付结果处理
     */
    protected final void onPayFinished(boolean succ) {
        Intent intent;
        if (succ) {
            //跳转到支付成功页面，传递参数：passId, chargeAmount, entrance_type
            intent = new Intent(context, MiGuChargePaySuccessActivity.class);
        } else {
            //跳转到支付失败页面，传递参数：passId, chargeAmount, entrance_type
            intent = new Intent(context, MiGuChargePayFailActivity.class);
        }
        // The three extras are the same for both pages; only the target class depends on succ.
        intent.putExtra("passId", passId);
        intent.putExtra("chargeAmount", amount);
        intent.putExtra("entrance_type", entranceType);
        context.startActivity(intent);
    }
}
