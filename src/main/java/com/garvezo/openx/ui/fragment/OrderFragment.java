/*
 * Builds a subscription order screen that starts with a loading view, loads the order through
 * OrderLoader, and then fills in the title, price, icon and privilege icons. It also sets the
 * submit button to subscribe or unsubscribe. The load result is kept in the static currentQuery
 * and copied into fields such as transId, tid, price and cpparam, which the click handlers read
 * later, so a click only works as intended after a successful load. Subscribing asks for
 * confirmation and then calls the SDK pay method with a URL-encoded cpparam built from hashed
 * device identifiers and site-local IP addresses. Unsubscribing runs a background task that
 * updates currentQuery and redraws the button.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.bean.OrderInfo;
import com.garvezo.openx.loader.OrderLoader;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.CommonPayInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayCallBack;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class OrderFragment extends BaseFragment {
    private final static String TAG = "MiguYuLe-OrderFragment";

    private TextView mSubmit;
    private LinearLayout mViewPage;
    private TextView orderNumbers, orderDescription, orderPrice, orderTitle;
    private ImageView orderIcon;
    private View detailOrder;

    /**
     * Copied from the loaded order; initCpparam embeds both, and the pay call uses transId as the
     * order id, so both must be set before either runs.
     */
    private String transId;
    private String tid;
    private String yuan;

    private String oTitle;
    private String oIntroduce;
    /**
     * Raw orderPrice string from the server, in hundredths (it is divided by 100 for display),
     * passed unchanged to CommonInfo.setPrice.
     */
    private String price;
    private float money;
    private String contentType;
    private String contentCode;
    /**
     * URL-encoded parameter string rebuilt on every successful load and passed as-is to the pay
     * call.
     */
    private String cpparam;

    private static String policy = "";
    /**
     * Static, so it is shared by every instance of this fragment; the unsubscribe task flips its
     * mSubscribeState and re-renders the button from it.
     */
    private static OrderInfo.QueryOrderBean currentQuery;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returned at once holding only the loading view; the loader callbacks later replace its
        // single child with either the failure view or detailOrder.
        final LinearLayout wrapper = new LinearLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        // Inflated without a parent, so it has no layout params until the MATCH_PARENT params are
        // set before it is added to wrapper.
        detailOrder = inflater.inflate(ResourcesUtil.getLayout("layout_order"), null);

        mSubmit = (TextView) detailOrder.findViewById(ResourcesUtil.getId("order_submit"));
        mViewPage = (LinearLayout) detailOrder.findViewById(ResourcesUtil.getId("order_viewpage"));
        orderTitle = (TextView) detailOrder.findViewById(ResourcesUtil.getId("order_title"));
        orderNumbers = (TextView) detailOrder.findViewById(ResourcesUtil.getId("order_number"));
        orderPrice = (TextView) detailOrder.findViewById(ResourcesUtil.getId("order_price"));
        orderIcon = (ImageView) detailOrder.findViewById(ResourcesUtil.getId("order_icon"));
        orderDescription = (TextView) detailOrder.findViewById(ResourcesUtil.getId("order_introduce"));

        // Loader id 0; the OrderLoader result arrives in onLoadSuccess, or in onLoadFailure on
        // error.
        getLoaderManager().initLoader(0, null, new BaseLoaderCallbacks<OrderInfo.QueryOrderBean>() {
            @Override
            public Loader<LoaderResult<OrderInfo.QueryOrderBean>> onCreateLoader(int id, Bundle args) {
                return new OrderLoader(getActivity());
            }

            // Also called directly from onLoadSuccess when the result is null, with a null
            // exception.
            protected void onLoadFailure(Loader<LoaderResult<OrderInfo.QueryOrderBean>> loader,
            Exception exception, boolean fromCache){
                wrapper.removeAllViews();
                wrapper.addView(createFailedView());
            }
            @Override
            protected void onLoadSuccess(Loader<LoaderResult<OrderInfo.QueryOrderBean>> loader,
            OrderInfo.QueryOrderBean info, boolean fromCache) {
                // Assigned before the null check, so a null result also clears the shared
                // currentQuery.
                currentQuery = info;
                if (info == null) {
                    onLoadFailure(loader, null, fromCache);
                } else {
                    transId = info.transId;
                    tid = info.tid;
                    String iconUrl = info.iconUrl;
                    // Must follow the two assignments above, because initCpparam reads transId and
                    // tid.
                    cpparam = initCpparam();
                    ImageLoaderUtil.getInstance().loadImage(iconUrl, orderIcon);

                    oTitle =info.orderTitle;
                    oIntroduce = info.orderIntroduce;
                    orderDescription.setText(oIntroduce);
                    List<OrderInfo.IconHolder> holders = info.iconHolders;
                    orderTitle.setText(oTitle);
                    yuan = String.format(ResourcesUtil.getRString("yuan"), info.orderPrice);
                    // orderPrice is parsed as a count of hundredths, so "500" shows as 5.0. A
                    // non-numeric or null price makes Float.parseFloat throw.
                    money = Float.parseFloat(info.orderPrice)/ 100;
                    orderPrice.setText("价格:" + money);
                    price = info.orderPrice;
                    updateSubmitStatus(info);

                    // Appends one item per holder to mViewPage without clearing it first.
                    setPriviliages(getActivity(), mViewPage, holders);
                    detailOrder.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    wrapper.removeAllViews();
                    wrapper.addView(detailOrder);
                    // Centered gravity suited the loading spinner; the detail view is pinned to
                    // the top-left instead.
                    wrapper.setGravity(Gravity.TOP | Gravity.LEFT);
                }
            }
        });
        return wrapper;
    }

    private String getAddress(){
        StringBuilder IPStringBuilder = new StringBuilder();
        try{
            Enumeration<NetworkInterface> networkInterfaceEnumeration =
                    NetworkInterface.getNetworkInterfaces() ;
            while(networkInterfaceEnumeration.hasMoreElements()){
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement() ;
                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
                while(inetAddressEnumeration.hasMoreElements()){
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();
                    if(!inetAddress.isLoopbackAddress() // 去除回环接口，回环接口为127.0.0.1
                            && !inetAddress.isLinkLocalAddress() // 去除链路本地地址
                            && inetAddress.isSiteLocalAddress()){ // 仅保留站点本地（私有）地址
                        IPStringBuilder.append(inetAddress.getHostAddress().toString() + "\n") ;
                    }
                }
            }
        }catch(SocketException e){

        }
        String IP = IPStringBuilder.toString();
        OpenUtil.log("TAG", IP);
        return IP ;
    }
    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; both checked exceptions
     * are rethrown unchecked.
     */
    public static String md5(String string){
        byte[] hash;
        try
        {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash)
        {
            // Integer.toHexString drops the leading zero, so the byte 0x0a would become "a"; this
            // pads it to "0a" and keeps every byte at two characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Builds semicolon-terminated key:value pairs in a fixed order, logs the plain text, and
     * returns it URL-encoded in UTF-8. It also stores the result in the cpparam field. If encoding
     * throws, the unencoded text is returned.
     */
    private String initCpparam(){
        String address = getAddress();
        String s0 = "0";
        String s1 = "|";
        String s2 = "";
        String s3 = ";";
        String packageId = OrderHelper.getPackageId();

        // IMEI and IMSI are sent only as MD5 hex digests, never in raw form.
        s2 = md5(TelephonyMgr.getIMEI(this.getActivity()));
        String imei = s2 + s3;
        s2 = md5(TelephonyMgr.getIMSI(this.getActivity()));
        String imsi = s2 + s3;
        String osId = "1" + s3;
        String netinfo = "GPRS" + s3;
        s2 = transId;
        String SubsId = s2 + s3;
        s2 = tid;
        String seqid = s2 + s3;
        // The last field has the form "0|<packageId>|" and carries no trailing semicolon.
        String chapterid = s0 + s1+ packageId + s1;
        String UserType = "1" + s3;
        StringBuffer sb = new StringBuffer();
        sb.append("Send_Addr:").append(address+s3)
                .append("UserType:").append(UserType)
                .append("IMEI:").append(imei)
                .append("IMSI:").append(imsi)
                .append("OSID:").append(osId)
                .append("NetInfo:").append(netinfo)
                .append("SubsID:").append(SubsId)
                .append("seqid:").append(seqid)
                .append("charpterid:").append(chapterid);
        cpparam = sb.toString().trim();
        OpenUtil.log("TAG", cpparam);
        try {
            cpparam = URLEncoder.encode(cpparam, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return cpparam;
    }

    /**
     * Returns early when the views are missing. For a logged-in user it shows the order count,
     * sets the button text from mSubscribeState, and attaches a listener that captures that state.
     * Otherwise it shows the not-logged-in text and leaves the listener null.
     */
    private void updateSubmitStatus(OrderInfo.QueryOrderBean info){
        if(orderNumbers == null || mSubmit == null){
            return;
        }

        CustomOrderClickListener listener = null;
        if(LoginRegisterUtil.user != null) {
            String isSubscribe = info.mSubscribeState;
            listener = new CustomOrderClickListener(getActivity(),
                    isSubscribe);
            String num = String.format(ResourcesUtil.getRString("order_number"),
                    info.orderNumber);
            orderNumbers.setText(num);
            // Only the exact strings "true" and "false" change the text; any other state leaves
            // the previous button text but still attaches a listener whose onClick does nothing.
            if ("true".equals(isSubscribe)) {
                mSubmit.setText(ResourcesUtil.getRString("unOrder"));
            } else if ("false".equals(isSubscribe)) {
                String priceInfo = info.orderPrice;
                // This local shadows the money field; 1990 hundredths gives "19.9" as the price
                // text.
                float money =Float.parseFloat(priceInfo) / 100;
                List<TextBean> fragments = composeSubmitText(getActivity(), info.mSubscribeState, money + "");
                parseTextView(getActivity(), mSubmit, fragments);
            }
        }else {
            mSubmit.setText(ResourcesUtil.getRString("no_login"));
        }
        // Passing null when logged out removes any click handler left from an earlier render.
        mSubmit.setOnClickListener(listener);
    }

    /**
     * Adds one inflated item per holder. Returns without change for a null or empty list.
     */
    private void setPriviliages(Context context, LinearLayout pageView,
                                List<OrderInfo.IconHolder> holders) {
        if(holders == null || holders.size() == 0){
            return;
        }

        // A single params object with 11dp side margins is shared by every added item.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.leftMargin = DensityUtil.dip2px(getActivity(), 11);
        layout.rightMargin = DensityUtil.dip2px(getActivity(), 11);
        for(OrderInfo.IconHolder holder : holders){
            View v = LayoutInflater.from(context).inflate(
                    ResourcesUtil.getLayout("layout_order_item"), null);
            ImageView iv = (ImageView) v.findViewById(ResourcesUtil.getId("order_item_icon"));
            TextView name = (TextView) v.findViewById(ResourcesUtil.getId("order_item_name"));
            String uri = holder.url == null ? "" : holder.url;
            if(!TextUtils.isEmpty(uri)) {
                if (uri.startsWith("http://")) {
                    ImageLoaderUtil.getInstance().loadImage(uri, iv);
                }else if(TextUtils.isDigitsOnly(uri)){
                    iv.setImageResource(Integer.parseInt(uri));
                }
            }
            name.setText(holder.name);
            pageView.addView(v, layout);
        }
    }

    private String getServiceType(String contentType){
        String serviceType = "";
        if("10".equals(contentType)){
            serviceType = "3";
        }else if("20".equals(contentType)){
            serviceType = "1";
        }else if("21".equals(contentType)){
            serviceType = "1";
        }else if("30".equals(contentType)){
            serviceType = "5";
        }else if("40".equals(contentType)){
            serviceType = "4";
        }else if("41".equals(contentType)){
            serviceType = "4";
        }else if("50".equals(contentType)){
            serviceType = "2";
        }
        return serviceType;
    }

    /**
     * For "false" it returns three beans: the order label at 24dp, two spaces with size 0 (no size
     * span), and the formatted monthly price at 18dp. For "true" it returns the unsubscribe label
     * alone, and for any other state an empty list.
     */
    private List<TextBean> composeSubmitText(Context context, String isSubscribe, String price) {
        List<TextBean> textBeans = new ArrayList<>();
        if (isSubscribe.equals("false")) {
            TextBean bean1 = new TextBean();
            bean1.text = ResourcesUtil.getRString("want_order");
            bean1.color = getResources().getColor(android.R.color.white);
            bean1.size = DensityUtil.dip2px(context, 24);

            TextBean bean2 = new TextBean();
            bean2.text = "  ";

            TextBean bean3 = new TextBean();
            String sPrice = ResourcesUtil.getRString("money_per_month");
            sPrice = String.format(sPrice, price);
            bean3.text = sPrice;
            bean3.color = getResources().getColor(android.R.color.white);
            bean3.size = DensityUtil.dip2px(context, 18);

            textBeans.add(bean1);
            textBeans.add(bean2);
            textBeans.add(bean3);
        }else if(isSubscribe.equals("true")){
            TextBean bean1 = new TextBean();
            bean1.text = ResourcesUtil.getRString("unOrder");
            bean1.color = getResources().getColor(android.R.color.white);
            bean1.size = DensityUtil.dip2px(context, 24);

            textBeans.add(bean1);
        }
        return textBeans;
    }

    /**
     * Holds the subscription state from the time it was created; updateSubmitStatus creates a new
     * listener on every render, so the state matches the current button text.
     */
    private class CustomOrderClickListener implements View.OnClickListener {

        private Context mContext;
        private String isSubscribe;

        CustomOrderClickListener(Context context, String isSubscribe) {
            this.isSubscribe = isSubscribe;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // Unsubscribing runs UnOrderTask directly, without a confirmation dialog.
            if ("true".equals(isSubscribe)) {
                String promptMsg = ResourcesUtil.getRString("sure_unOrder");
                AsyncTask<Integer, Integer, String> task = new UnOrderTask(mContext);
                task.execute();
            } else if ("false".equals(isSubscribe)) {
                {
                    String promptMsg = ResourcesUtil.getRString("sure_order");
                    DialogManager.showAlertDialog(mContext,
                            ResourcesUtil.getRString("prompt"),
                            promptMsg,
                            new String[]{ResourcesUtil.getRString("sure"),
                                    ResourcesUtil.getRString("cancel")},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 is the value of DialogInterface.BUTTON_POSITIVE; any
                                    // other button only dismisses the dialog.
                                    if (-1 == which) {
                                        PayCallBack.IPayCallback mPayCallback = new PayCallBack.IPayCallback() {
                                            @Override
                                            public void onResult(int resultCode,
                                                                 String statusCode, String result) {
                                                // Result code 1 builds a success message, 2 a
                                                // failure message, and 3 or any other code a cancel
                                                // message. Each message appends the code, the status
                                                // code and the SDK message.
                                                switch (resultCode) {
                                                    case 1:
                                                        result = "购买道具成功！" + "resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + result;
                                                        break;
                                                    case 2:
                                                        result = "购买道具失败！" + "resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + result;
                                                        break;
                                                    case 3:
                                                        result = "购买道具取消！" + "resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + result;
                                                        break;
                                                    default:
                                                        result = "购买道具取消！" + "resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + result;
                                                        break;
                                                }
                                                OpenUtil.log(TAG, "计费result:" + result);
                                                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                                            }
                                        };
                                        String cType = "0";
                                        String memberType = "";
                                        CommonInfo commonInfoMiGu = new CommonInfo();
                                        commonInfoMiGu.setcType(cType);
                                        commonInfoMiGu.setMemberType(memberType);
                                        commonInfoMiGu.setOrderId(transId);
                                        commonInfoMiGu.setPrice(price);

                                        String chId = LoginRegisterUtil.sChannelId;

                                        // Parallel one-element arrays indexed by j; each must be
                                        // at least as long as channelId, and every entry is
                                        // trimmed, so none may be null.
                                        String[] channelId = {chId};
                                        String[] contentId = {""};
                                        String[] cpId = {""};
                                        String[] productId = {OrderHelper.getPackageId()};
                                        String[] orderId = {transId};
                                        String[] destructure = {OrderHelper.getProductId()};
                                        //支付接口的调用
                                        CommonPayInfo[] commonPayInfos = new CommonPayInfo[
                                                channelId.length];
                                        for (int j = 0; j < channelId.length; j++) {
                                            commonPayInfos[j] = new CommonPayInfo();
                                            commonPayInfos[j].setOrderId(orderId[j].trim());
                                            commonPayInfos[j].setChannelId(channelId[j].trim());
                                            commonPayInfos[j].setCpId(cpId[j].trim());
                                            commonPayInfos[j].setProductId(productId[j].trim());
                                            commonPayInfos[j].setContentId(contentId[j].trim());
                                            commonPayInfos[j].setDescription(destructure[j].trim());
                                            // Called inside the loop once per channel entry; with
                                            // one-element arrays the payment is requested exactly
                                            // once.
                                            MiguSdk.pay(mContext, commonInfoMiGu, commonPayInfos, cpparam, "", mPayCallback);
                                        }
                                    }
                                    // Reached for every button, so the dialog always closes after
                                    // a choice.
                                    dialog.dismiss();
                                }
                            }, true, true);
                }
            }
        }
    }

    /**
     * Shows a progress dialog, runs OrderHelper.unOrder off the main thread, and reports its
     * returnCode. A null bean gives "" and counts as failure.
     */
    private class UnOrderTask extends AsyncTask<Integer, Integer, String> {
        private Context context;
        private Dialog mProgressDialog;

        public UnOrderTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogManager.showProgressDialog(context,
                    ResourcesUtil.getRString("prompt"), ResourcesUtil
                            .getRString("operating"), null, null, false,
                    true);
        }

        @Override
        protected String doInBackground(Integer... params) {
            OrderInfo.UnOrderBean bean = OrderHelper.unOrder(context);
            if(bean != null){
                return bean.returnCode;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            String msg = ResourcesUtil.getRString("unOrder_failt");
            // Only "0" or "20000" count as success. On success the shared query is marked
            // unsubscribed and the button is redrawn to the subscribe text and price.
            if(result.equals("0")
                    || result.equals("20000")){
                msg = ResourcesUtil.getRString("unOrder_success");
                if(currentQuery != null) {
                    currentQuery.mSubscribeState = "false";
                    updateSubmitStatus(currentQuery);
                }
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    private class OrderTask extends AsyncTask<Integer, Integer, String> {
        private Dialog mProgressDialog;
        private Context context;

        public OrderTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogManager.showProgressDialog(getActivity(),
                    ResourcesUtil.getRString("prompt"), ResourcesUtil
                            .getRString("operating"), null, null, false,
                    true);
        }

        @Override
        protected String doInBackground(Integer... params) {
            OrderInfo.OrderBean bean = OrderHelper.order(context);
            if(bean != null){
                return bean.returnCode;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            String msg = ResourcesUtil.getRString("order_failt");
            if(result.equals("0")
                    || result.equals("200000" )) {
                msg = ResourcesUtil.getRString("order_success");
                if(currentQuery != null) {
                    currentQuery.mSubscribeState = "true";
                    updateSubmitStatus(currentQuery);
                }
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A size of 0 means no size span is applied; color defaults to white.
     */
    public static class TextBean {
        public String text;
        public int size = 0;
        public int color = Color.WHITE;
    }

    public static class DensityUtil {

        /**
         * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
         */
        public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel, so 11dp at density 2.75
            // gives 30.25 + 0.5 = 30.75, which becomes 30, and 24dp at density 1.5 gives 36.5,
            // which becomes 36.
            return (int) (dpValue * scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        public static int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in reverse: 45px at density 1.5 gives 30 + 0.5, which becomes 30.
            return (int) (pxValue / scale + 0.5f);
        }
    }

    /**
     * Concatenates all bean texts, then walks the beans again with a running offset. Each bean's
     * span covers [start, start + length), and the offset then moves past its text.
     */
    public static void parseTextView(Context context, TextView textView, List<TextBean> textBeans) {
        if (textView == null) {
            throw new UnsupportedOperationException("param  'textView' can't be null.");
        }

        if (textBeans == null) {
            throw new UnsupportedOperationException("param  'textBeans' can't be null.");
        }

        StringBuilder sbuilder = new StringBuilder();
        for (TextBean textBean1 : textBeans) {
            sbuilder.append(textBean1.text);
        }

        SpannableStringBuilder spannBuilder = new SpannableStringBuilder();
        spannBuilder.append(sbuilder);

        int postion = 0;
        for (TextBean textBean : textBeans) {
            int fontSize = textBean.size;
            int textLength = textBean.text.length();
            int fontColor = textBean.color;
            // The size is in pixels, because the beans already hold dip2px output.
            if (fontSize > 0) {
                spannBuilder.setSpan(new AbsoluteSizeSpan(fontSize), postion, postion + textLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // Color.WHITE equals -1 as an int, so white beans get no ForegroundColorSpan and keep
            // the TextView's own color.
            if (fontColor != -1) {
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end inherit its style.
                // For example, with a ten-character label followed by "  ", the price span starts
                // at offset 12.
                spannBuilder.setSpan(new ForegroundColorSpan(fontColor), postion, postion + textLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            postion += textLength;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannBuilder);
    }

}
