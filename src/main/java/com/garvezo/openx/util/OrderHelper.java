/*
 * Calls a remote subscription service to subscribe, unsubscribe and check a monthly package, and
 * to fetch payment ids, then parses each XML reply with DomManager into a bean, a map or a code.
 * Every request sends the same four arguments: the logged-in user's pass id (empty when no user),
 * a package id, and the channel and product ids kept in LoginRegisterUtil. Within this class only
 * queryOrder writes the shared sPackageInfo cache and posts an OrderEvent. order and unOrder call
 * it after any parsed reply, so the cache and its listeners follow the new state. isSubscribed and
 * needPackageOrder read the cache and the package id without any network access.
 */
package com.garvezo.openx.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.GenericActivity;

import com.garvezo.openx.bean.OrderInfo;
import com.garvezo.openx.eventbus.OrderEvent;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.fragment.FragmentFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderHelper {


    public static final String KEY_LOGIN = "KEY_LOGIN";
    public static final String VALUE_LOGIN = "VALUE_LOGIN";
    /**
     * Last package state parsed by queryOrder and read by isSubscribed; null until a check
     * succeeds, and set back to null when a check reply can't be parsed or its code is not 20000.
     */
    public static OrderInfo.QueryOrderBean sPackageInfo = null;

    
    //包月
    public static OrderInfo.OrderBean order(Context context) {
        // Subscribes the current user to the package from getPackageId; unlike the other requests
        // in this class it goes through NetManager.requestWithRawResult.
        String orderUri = "http://203.0.113.14:8081/miguInterface/api/migu/subscribe";
        Map<String, String> requestArgs = new HashMap<String, String>();
        // With no logged-in user the pass id is sent as an empty string rather than left out, so
        // the request still carries all four keys.
        requestArgs.put("passId", (LoginRegisterUtil.getUser() != null ? LoginRegisterUtil.getUser().getPassid() : ""));
        requestArgs.put("packageId", getPackageId());
        requestArgs.put("channelId", getChannelId());
        requestArgs.put("productId", getProductId());
        String xml = NetManager.requestWithRawResult(context, orderUri, requestArgs);
        System.out.println("order --------------xml : " + xml);
        // When parseData yields null the method returns null and skips the follow-up query, so the
        // cached state is left as it was.
        Element element = DomManager.parseData(xml);
        OrderInfo.OrderBean orderResult = null;
        if (element == null) {
            orderResult = null;
        } else {
            String resultCode = element.get("code");
            String resultMsg = element.get("msg");
            orderResult = new OrderInfo.OrderBean();
            orderResult.returnCode = resultCode;
            orderResult.returnMsg = resultMsg;
            // Re-checks the subscription after any parsed reply, whatever its code, so
            // sPackageInfo and the OrderEvent listeners are updated before the bean is returned;
            // this is a second network round trip on the calling thread.
            queryOrder(context);
        }
        return orderResult;
    }

    /**
     * Cancels the current package, with the same four arguments, the same null result for an
     * unparsed reply and the same re-query as order, but sent through NetManager.request.
     */
    public static OrderInfo.UnOrderBean unOrder(Context context) {
        String orderUri = "http://203.0.113.14:8081/miguInterface/api/migu/unsubscribe";
        Map<String, String> requestArgs = new HashMap<String, String>();
        requestArgs.put("passId", (LoginRegisterUtil.getUser() != null ? LoginRegisterUtil.getUser().getPassid() : ""));
        requestArgs.put("packageId", getPackageId());
        requestArgs.put("channelId", getChannelId());
        requestArgs.put("productId", getProductId());
        String xml = NetManager.request(context, orderUri, requestArgs);
        System.out.println("unOrder --------------xml : " + xml);
        Element element = DomManager.parseData(xml);
        OrderInfo.UnOrderBean unOrderResult = null;
        if (element == null) {
            unOrderResult = null;
        } else {
            String returnCode = element.get("code");
            String returnMsg = element.get("msg");
            unOrderResult = new OrderInfo.UnOrderBean();
            unOrderResult.returnCode = returnCode;
            unOrderResult.returnMsg = returnMsg;
            queryOrder(context);
        }
        return unOrderResult;
    }
    
    /**
     * Cancels a package chosen by the caller and returns the reply code as text: empty when the
     * reply can't be parsed or has no code, otherwise the code as received. Instead of
     * re-querying, it broadcasts the code.
     */
    public static String unOrderForMember(Context context, String packageId) {
        String orderUri = "http://203.0.113.14:8081/miguInterface/api/migu/unsubscribe";
        String channelId = "";
        // These two package ids are sent with a fixed channel id; every other package uses the
        // session channel id from LoginRegisterUtil.
        if ("80000000000100005937".equals(packageId)||"80000000000100005938".equals(packageId)) {
            channelId = "1320087900000";
        }else{
            channelId = LoginRegisterUtil.sChannelId;
        }
        Map<String, String> requestArgs = new HashMap<String, String>();
        requestArgs.put("passId", (LoginRegisterUtil.getUser() != null ? LoginRegisterUtil.getUser().getPassid() : ""));
        requestArgs.put("packageId", packageId);
        requestArgs.put("channelId", channelId);
        requestArgs.put("productId", getProductId());
        String xml = NetManager.request(context, orderUri, requestArgs);
        System.out.println("unOrder --------------xml : " + xml);
        Element element = DomManager.parseData(xml);
        String returnCode = "";
        if (element == null) {
            returnCode = "";
        } else {
            returnCode = element.get("code");
            element.get("msg");
            // Both branches send the same orderStateCodeChanged refresh with the code in the
            // bundle, so listeners get failure codes as well as the 20000 success code.
            if("20000".equals(returnCode)){
                Bundle b = new Bundle();
                b.putString("code", returnCode);
                // 包月结果 发送通知
                GenericActivity.sendRefresh(context.getApplicationContext(), "orderStateCodeChanged", b);
            }else{
                Bundle b = new Bundle();
                b.putString("code", returnCode);
                // 包月结果 发送通知
                GenericActivity.sendRefresh(context.getApplicationContext(), "orderStateCodeChanged", b);
            }
            // Turns a null code into an empty string, so callers can compare the result without a
            // null check.
            returnCode = TextUtils.isEmpty(returnCode)?"":returnCode;
        }
        return returnCode;
    }

    //包月订购查询
    public static OrderInfo.QueryOrderBean queryOrder(Context context) {
        // Returns the refreshed sPackageInfo only when the check reply has code 20000, and null
        // otherwise.
        OrderInfo.QueryOrderBean result = null;
        String packageId = getPackageId();
        // With no package id nothing is sent, sPackageInfo keeps its previous value and null is
        // returned.
        if (TextUtils.isEmpty(packageId)) {
        } else {
            String orderUri = "http://203.0.113.14:8081/miguInterface/api/migu/checkSubscribe";
            Map<String, String> requestArgs = new HashMap<String, String>();
            requestArgs.put("passId", (LoginRegisterUtil.getUser() != null ? LoginRegisterUtil.getUser().getPassid() : ""));
            requestArgs.put("packageId", packageId);
            requestArgs.put("channelId", getChannelId());
            requestArgs.put("productId", getProductId());
            String xml = NetManager.request(context, orderUri, requestArgs);
            System.out.println(" query order--------------xml : " + xml);
            Element response = DomManager.parseData(xml);
            if (response == null) {
                // Clearing the cache makes isSubscribed report false for this package until a
                // later check succeeds.
                sPackageInfo = null;
            } else {
                String code = response.get("code");
                if (!"20000".equals(code)) {
                    sPackageInfo = null;
                } else {
                    sPackageInfo = new OrderInfo.QueryOrderBean();
                    Element packageEle = response.find("package");
                    // The subscribe flag comes from the root of the reply, while the title, icon,
                    // description, number and price come from its package child.
                    sPackageInfo.mSubscribeState = response.get("isSubscribe");
                    sPackageInfo.orderTitle = packageEle.get("packageName");
                    sPackageInfo.iconUrl = packageEle.get("packagePic");
                    sPackageInfo.orderIntroduce = packageEle.get("packageDesc");
                    sPackageInfo.orderNumber = packageEle.get("packageNumber");
                    sPackageInfo.orderPrice = packageEle.get("packagePrice");
                    // transId and tid are set only when present and non-empty; otherwise the bean
                    // keeps its own defaults.
                    if(!TextUtils.isEmpty(response.get("transId"))){
                        sPackageInfo.setTransId(response.get("transId"));
                    }
                    if(!TextUtils.isEmpty(response.get("tid"))){
                        sPackageInfo.setTid(response.get("tid"));
                    }

                    // Each child of contentList becomes one IconHolder. The four known sub-tags
                    // fill its fields, other tags are ignored, a missing tag leaves an empty
                    // string, and a repeated tag keeps its last value.
                    Element contentList = packageEle.find("contentList");
                    if (contentList != null && !contentList.isLeaf()) {
                        List<Element> contents = contentList.getChildren();
                        for (Element contentElement : contents) {
                            OrderInfo.IconHolder contentHolder = new OrderInfo.IconHolder();
                            String contentName = "", contentUrl = "", contentCode = "", contentType = "";
                            List<Element> contentChildren = contentElement.getChildren();
                            for (Element subContent : contentChildren) {
                                String tag = subContent.getTag();
                                String subContentText = subContent.getText();
                                if ("contentName".equals(tag)) {
                                    contentName = subContentText;

                                } else if ("contentPic".equals(tag)) {
                                    contentUrl = subContentText;

                                } else if ("contentCode".equals(tag)) {
                                    contentCode = subContentText;
                                }else if ("contentType".equals(tag)) {
                                    contentType = subContentText;
                                }
                            }
                            contentHolder.name = contentName;
                            contentHolder.url = contentUrl;
                            contentHolder.contendCode = contentCode;
                            contentHolder.contentType = contentType;
                            sPackageInfo.putShot(contentHolder);
                        }
                    }
                    // isSubscribed reads the sPackageInfo just stored, so with a package id set
                    // the state is 0 only when the reply's isSubscribe is exactly "true"; "false"
                    // or a missing value gives 1.
                    final int state = isSubscribed() ? 0 : 1;
                    // 包月 订购已经变化 发送回调
                    EventBus.getDefault().post(new OrderEvent(state));
                    result = sPackageInfo;
                }
            }
        }
        return result;
    }
    
    /**
     * Fetches payment ids for a package chosen by the caller and returns them as a map. The result
     * is null when the package id is empty, the reply can't be parsed or its code is not 20000. It
     * neither touches sPackageInfo nor posts events.
     */
    public static Map<String,String> getTransIdForMemberCharge(Context context, String packageId){
        Map<String,String> result = null;
        if (TextUtils.isEmpty(packageId)) {
        } else {
            String orderUri = "http://203.0.113.14:8081/miguInterface/api/service/fetchPkgTransId";
            Map<String, String> requestArgs = new HashMap<String, String>();
            requestArgs.put("passId", (LoginRegisterUtil.getUser() != null ? LoginRegisterUtil.getUser().getPassid() : ""));
            requestArgs.put("packageId", packageId);
            requestArgs.put("channelId", getChannelId());
            requestArgs.put("productId", getProductId());
            String xml = NetManager.request(context, orderUri, requestArgs);
            Log.d("getTransId", "---------->"+xml);
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String code = response.get("code");
                if ("20000".equals(code)) {
                    result = new HashMap<String, String>();
                    String transId ="";
                    // The transId and tid keys are added only when non-empty, so callers must
                    // allow for either one being absent.
                    if(!TextUtils.isEmpty(response.get("transId"))){
                        transId = response.get("transId");
                        result.put("transId", transId);
                    }
                    String tid = "";
                    if(!TextUtils.isEmpty(response.get("tid"))){
                        tid = response.get("tid");
                        result.put("tid", tid);
                    }
                    Element packageEle = response.find("package");
                    // packageName, packagePrice and cpId are added only when the reply has a
                    // package element with children.
                    if(packageEle != null && !packageEle.isLeaf()){
                        result.put("packageName",packageEle.get("packageName"));
                        result.put("packagePrice", packageEle.get("packagePrice"));
                        result.put("cpId", packageEle.get("cpId"));
                    }
                    // In a successful map isSubscribe is always present, as an empty string when
                    // the reply lacks it.
                    result.put("isSubscribe", response.get("isSubscribe")==null?"":response.get("isSubscribe"));
                }
            }
        }
        return result;
    }

    //包月产品ID
    public static String getPackageId() {
        // Reads a static field of ExtraPackageInfo, so order, unOrder, queryOrder and isSubscribed
        // all act on whatever package id was last stored there.
        return ExtraPackageInfo.packageId;
    }
    
    public static String getChannelId() {
        return LoginRegisterUtil.sChannelId;
    }
    
    public static String getProductId() {
        return LoginRegisterUtil.sProductId;
    }

    /**
     * Returns true when no package id is set, which matches needPackageOrder returning false.
     * Otherwise it is true only when the cached reply's isSubscribe is the exact string "true". It
     * reads only the cache, so it is stale until queryOrder runs.
     */
    public static boolean isSubscribed() {
        final String packageId = getPackageId();
        if (TextUtils.isEmpty(packageId)) {
            return true;
        }
        return sPackageInfo != null && "true".equals(sPackageInfo.mSubscribeState);
    }

    /**
     * True exactly when a package id is set; the subscription state is not consulted.
     */
    public static boolean needPackageOrder() {
        final String packageId = getPackageId();
        if (TextUtils.isEmpty(packageId)) {
            return false;
        }
        return true;
    }
    
    //包月权限鉴权
    public static boolean checkAuthentication(Activity context){
        // Grants access unconditionally: returns true without looking at the activity or the
        // subscription state.
        return true;
    }

    //包月的时候跳转到详情
    public static void jumpToPackageInfo(Activity activity, DataFieldUtil.Item item){
        // Opens the package detail screen by wrapping the item in an Action of type orderQuery.
        // The title comes from ResourcesUtil.getRString, which gives an empty string for an
        // unknown name and a marked name before init.
        Action action = new Action();
        action.setType("orderQuery");
        action.setData(item);
        FragmentFactory.startFragment(activity, action, ResourcesUtil.getRString("title_package_detail"));
    }
}
