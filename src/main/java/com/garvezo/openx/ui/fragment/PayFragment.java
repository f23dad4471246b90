/*
 * Shows one product's payment screen and starts payment by one of two routes. onCreateView takes a
 * PayDetailInfo from the serialized Action, and initData fills in the icon, name, type badge and
 * price and works out cpparam and channelEXT. Four option rows each set payType and mark one
 * button as selected. The pay button opens a progress dialog; an empty payType then goes to doPay
 * and MiguSdk.pay, while any other value requests a sign through a loader and opens ConfirmPay.
 * progressDialog is shared, and whichever route finishes dismisses it; payCallback posts a
 * PayCallbackEvent on EventBus and finishes the activity.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.garvezo.openx.eventEntity.PayCallbackEvent;
import com.garvezo.openx.loader.getSignLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.ui.entity.PayDetailInfo;
import com.garvezo.openx.ui.entity.ThirdPayInfo;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.PayUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ToolsUtil;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.CommonPayInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayCallBack;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面——选择了某个商品后，可调起支付页面
 */

public class PayFragment extends BaseFragment {
    /**
     * Empty by default, so pressing pay without choosing a row takes the doPay route. Rows 2, 3
     * and 4 set it to "2", "4" and "1".
     */
    private String payType = "";
    /**
     * Set only when the action carries data, but initData reads it without a null check, so
     * callers must always pass a PayDetailInfo.
     */
    private PayDetailInfo info;
    private LinearLayout wholeView;
    private TextView tvProductName, tvShowType, tvShowPrice;
    private ImageView ivProductIcon;
    private static final String TAG = "MiguYuLe-PayFragment";
    private RelativeLayout rlPayType1, rlPayType2, rlPayType3, rlPayType4;
    private View btn1, btn2, btn3, btn4;
    public static final String GAME_TYPE = "game";
    public static final String MUSIC_TYPE = "music";
    public static final String CARTOON_TYPE = "cartoon";
    public static final String BOOK_TYPE = "book";
    public static final String VIDEO_TYPE = "video";
    /**
     * Of these constants, only PACKAGE_TYPE is compared in this class, against info.getType() in
     * initData and doPay.
     */
    public static final String PACKAGE_TYPE = "package";
    private Button btnPay;
    /**
     * Returned by getSignForCharge and reset to "" when the sign load fails.
     */
    private String mSign = "";
    private Context mContext;
    /**
     * Taken from info.getSdkPar(). It goes both into the sign parameter string and into the
     * ThirdPayInfo sent to ConfirmPay.
     */
    private String channelEXT = "";
    private ThirdPayInfo mPayInfo;
    /**
     * Non-null only between showProgressDialog and dismisProgressDialog. Dismissing sets it to
     * null, so a second dismiss does nothing.
     */
    private Dialog progressDialog = null;
    /**
     * Chosen in initData and used only as an argument to MiguSdk.pay in doPay.
     */
    private String cpparam;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        wholeView = (LinearLayout) inflater.inflate(ResourcesUtil.getLayout("layout_fragment_pay"), null);
        // The action's data must be a PayDetailInfo, or the cast below throws.
        Action action = (Action) getSerializable();
        if (action.getData() != null) {
            info = (PayDetailInfo) action.getData();
        }//end if
        ivProductIcon = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivProductIcon"));
        tvProductName = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvProductName"));
        tvShowType = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvProductType"));
        tvShowPrice = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvProductPrice"));
        rlPayType1 = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlPayType1"));
        rlPayType2 = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlPayType2"));
        rlPayType3 = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlPayType3"));
        rlPayType4 = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlPayType4"));
        btn1 = wholeView.findViewById(ResourcesUtil.getId("payType1"));
        btn2 = wholeView.findViewById(ResourcesUtil.getId("payType2"));
        btn3 = wholeView.findViewById(ResourcesUtil.getId("payType3"));
        btn4 = wholeView.findViewById(ResourcesUtil.getId("payType4"));
        btnPay = (Button) wholeView.findViewById(ResourcesUtil.getId("btnPay"));
        // Must run after the view lookups above, because initData attaches listeners to those
        // fields and fills them.
        initData();
        return wholeView;
    }

    private void initData() {
        String iconUrl;
        //图标
        if ("packageDefault".equals(info.getIcon())){
            iconUrl = "drawable://"+ResourcesUtil.getDrawableId("pay_default_package_icon");
        }else{
            iconUrl = info.getIcon();
        }
        ImageLoaderUtil.getInstance().loadImage(iconUrl, ivProductIcon);
        //名称
        tvProductName.setText(info.getName());
        //类型

        if ("50".equals(info.getType())) {
            tvShowType.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_type_book"));
        } else if ("30".equals(info.getType())) {
            tvShowType.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_type_video"));
        } else if ("41".equals(info.getType())) {
            tvShowType.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_type_cartoon"));
        } else if ("20".equals(info.getType())) {
            tvShowType.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_type_music"));
        } else if ("10".equals(info.getType())) {
            tvShowType.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_type_game"));
        }else {
            // Type codes are compared as strings. A code not matched above, including null, hides
            // the type badge.
            tvShowType.setVisibility(View.GONE);
        }//end else
/***************获取支付协议需要的params参数*****************************************/
        if (PACKAGE_TYPE.equals(info.getType())) {
            // Package items use the package param. Otherwise an isChapter of "1" selects the
            // chapter param, and anything else selects the content param.
            cpparam = info.getPackageParam();
        } else if ("1".equals(info.getIsChapter())) {
            cpparam = info.getChapterParam();
        } else {
            cpparam = info.getContentParam();
        }
/***************获取支付协议需要的params参数*****************************************/
        channelEXT = info.getSdkPar();
        // The raw price is converted by ToolsUtil.getRealPrice before the currency sign is added
        // in front.
        tvShowPrice.setText("￥" + ToolsUtil.getRealPrice(info.getPrice()));//price
        rlPayType1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty payType sends the pay button down the doPay route.
                payType = "";
                btn1.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_selected"));
                // When the price is the string "0", this row only marks itself and leaves the
                // other three buttons as they are.
                if (!"0".equals(info.getPrice())) {
                    btn2.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                    btn3.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                    btn4.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                }//end if
            }
        });
        rlPayType2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = "2";
                btn1.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                btn2.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_selected"));
                btn3.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                btn4.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
            }
        });
        rlPayType3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "4" is the only payType value the pay button checks against isWXAppInstalled
                // before requesting a sign.
                payType = "4";
                btn3.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_selected"));
                btn2.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                btn1.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                btn4.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
            }
        });
        rlPayType4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = "1";
                btn4.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_selected"));
                btn2.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                btn3.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
                btn1.setBackgroundDrawable(ResourcesUtil.getDrawable("pay_unselect"));
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog opens before the route is chosen. Each route must close it: the
                // missing-app branch here, the sign loader callbacks, or payCallback after doPay.
                showProgressDialog();
                /**
                 * @type 50 书籍，30 视频，41 漫画，20 音乐，10 游戏
                 * @payType 空为咪咕计费，4 微信
                 */
                if (TextUtils.isEmpty(payType)) {// 咪咕
                    doPay();
                } else {//第三方支付
                    // If the app that payType "4" needs is not installed, a toast is shown, the
                    // dialog is closed and no sign is requested.
                    if ("4".equals(payType) && !MainActivity.api.isWXAppInstalled()) {
                        ToastManager.showShort(getActivity(), ResourcesUtil.getRString("app_wechat_uninstall"));
                        dismisProgressDialog();
                    } else {
                        // The sign request is built from the transaction id, name, price, payType
                        // and channelEXT. Its result arrives later in the loader callbacks, not
                        // through the return value.
                        String signParam = PayUtil.getPaySignParam(info.getTransId(), info.getName(), info.getPrice(), payType, channelEXT);
                        getSignForCharge(signParam);
                    }//end else
                }//end else
            }
        });
    }//end method

    private void doPay() {
        String channelIds;
        // Package items send pCpsChannel; every other type sends cpsChannel.
        if (PACKAGE_TYPE.equals(info.getType())) {
            channelIds = LoginRegisterUtil.pCpsChannel;
        } else {
            channelIds = LoginRegisterUtil.cpsChannel;

        }//end else
        String cType = "0";
        String memberType = "";
        // The number is read only for the log line at the end of doPay.
        String tel = LoginRegisterUtil.getMsisdn();//手机号码
        //-----------------------------------------------------------------
        CommonInfo mCInfo = new CommonInfo();
        mCInfo.setcType(cType);
        mCInfo.setMemberType(memberType);
        mCInfo.setOrderId(info.getTransId());
        mCInfo.setPrice(info.getPrice());
        //************************************************************************
        String[] channelId = new String[]{channelIds};
        String[] contentId = new String[]{info.getContentId()};
        String[] cpId = new String[]{info.getCpId()};
        String[] productID = new String[]{info.getItemId()};
        String[] mOrderId = new String[]{info.getTransId()};
        String[] mPrice = new String[]{info.getPrice()};
        String[] mDesc = new String[]{info.getName()};
        CommonPayInfo[] mcpInfos = new CommonPayInfo[channelId.length];

        for (int i = 0; i < channelId.length; i++) {
            mcpInfos[i] = new CommonPayInfo();
            mcpInfos[i].setOrderId(mOrderId[i].trim());
            mcpInfos[i].setPrice(mPrice[i].trim());
            mcpInfos[i].setChannelId(channelId[i].trim());
            mcpInfos[i].setCpId(cpId[i].trim());
            mcpInfos[i].setProductId(productID[i].trim());
            mcpInfos[i].setContentId(contentId[i].trim());
            mcpInfos[i].setDescription(mDesc[i].trim());
            // The whole mcpInfos array is passed inside the loop, so with one element it is
            // already complete at this point. The result comes back through payCallback.
            MiguSdk.pay(mContext, mCInfo, mcpInfos, cpparam, "", payCallback);
        }//end for
        OpenUtil.log(TAG, " cType=0 desc=" + info.getName() + " tel=" + tel + " orderId= " + info.getTransId() +
                " channelId=" + channelIds + " contentId=" + info.getContentId() + " cpId = " + info.getCpId() +
                "  productId=" + info.getItemId() + "  price=" + info.getPrice());
    }//end doPay

    private void showProgressDialog() {
        progressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    private void dismisProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Returns mSign at once; the signed result arrives later in onLoadSuccess, which starts the
     * payment itself. Loader id 0 with restartLoader replaces any earlier sign request.
     */
    private String getSignForCharge(final String param) {
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int i, Bundle bundle) {
                return new getSignLoader(getActivity(), param);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String s, boolean b) {
                dismisProgressDialog();
                // A missing loader or an empty sign string is handled the same way as a failed
                // load.
                if (loader == null || TextUtils.isEmpty(s)) {
                    onLoadFailure(loader,null,b);
                } else {
                    mPayInfo = new ThirdPayInfo();
                    // The count is fixed at one, so the total price is just the item price.
                    mPayInfo.setCount("1");
                    mPayInfo.setChannelEXT(channelEXT);
                    mPayInfo.setPayType(payType);
                    mPayInfo.setProducatInfo(info.getName());
                    mPayInfo.setTotalPrice(info.getPrice());
                    mPayInfo.setTransactionId(info.getTransId());
                    mPayInfo.setSign(s);
                    try {
                        String paramXml = PayUtil.getMiguPayXml(mPayInfo);
                        // The pay host is the "migupay.host" system property if it is set,
                        // otherwise PayUtil.URL_HOST.
                        ConfirmPay cfp = new ConfirmPay(getActivity(), System.getProperty("migupay.host", PayUtil.URL_HOST), paramXml, false);
                        cfp.goToPay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }//end catch
                }//end else
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean b) {
                dismisProgressDialog();
                mSign = "";
            }
        });
        return mSign;
    }//end method

    /**
     * Builds a map of fixed keys from info and the current payType, with constant companyID, type
     * and count, and fixed return and notify addresses.
     */
    private Map<String, String> getSignMap() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("companyID", "08");//companyId
        paramsMap.put("transactionId", info.getTransId());
        paramsMap.put("type", "2");
        paramsMap.put("producatInfo", info.getName());
        paramsMap.put("count", "1");
        paramsMap.put("totalPrice", info.getPrice());
        paramsMap.put("idEXT", payType);
        paramsMap.put("returnUrl", "http://203.0.113.14:8081/miguInterface/api/migu/getBackXml");
        paramsMap.put("notifyUrl", "http://203.0.113.11:8060/acms/ThridPayNotifyServlet");
        return paramsMap;
    }

    /**
     * The Migu SDK result maps to a PayCallbackEvent: 1 is success, 2 is failed, 3 and any other
     * code are cancel. The activity, if still attached, is finished in every case.
     */
    PayCallBack.IPayCallback payCallback = new PayCallBack.IPayCallback() {

        @Override
        public void onResult(int resultCode, String statusCode, String message) {
            // Closes the dialog opened by the pay button before the doPay route began.
            dismisProgressDialog();
            String result;
            switch (resultCode) {
                case 1:
                    result = "购买道具成功！resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + message;
                    // Sent on the default EventBus, so every subscriber registered for
                    // PayCallbackEvent receives the result string.
                    EventBus.getDefault().post(new PayCallbackEvent("success"));
                    OpenUtil.log(TAG,result);
                    break;

                case 2:
                    result = "购买道具失败！resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + message;
                    EventBus.getDefault().post(new PayCallbackEvent("failed"));
                    break;

                case 3:
                    result = "购买道具取消！resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + message;
                    EventBus.getDefault().post(new PayCallbackEvent("cancel"));
                    break;

                default:
                    result = "购买道具"
                            + "取消！resultCode：" + resultCode + "statusCode：" + statusCode + "message：" + message;
                    EventBus.getDefault().post(new PayCallbackEvent("cancel"));
                    break;
            }//end switch
            OpenUtil.log(TAG, "计费result:" + result);
            // getActivity() is null if the fragment has been detached before the callback arrives;
            // the check avoids calling finish on null.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

}//end class
