/*
 * Payment-method chooser for a MiGu coin recharge. onCreate reads the amount string, order id,
 * passId and entrance type from the intent, shows the formatted amount and preselects Alipay. One
 * shared listener handles the three option rows, the back icon and the pay button by view id.
 * Option rows keep selectedPayType and the selected state of the three icons in step, and the pay
 * button hands the order to the charge class that matches the chosen type. The back icon and the
 * back key both open a confirm dialog that closes the screen only on choice 1.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.callback.IntCallback;
import com.cmcc.migupaysdk.chargemigu.AlipayCharge;
import com.cmcc.migupaysdk.chargemigu.CmccCharge;
import com.cmcc.migupaysdk.chargemigu.WechatCharge;
import com.cmcc.migupaysdk.widget.ChooseDialog;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.UrlUtil;

/**
 * 咪咕币充值使用的支付界面
 */
public class MiGuChargePayActivity extends BaseActivity {

    /** 支付选项布局 */
    private RelativeLayout alipayLayout;
    private RelativeLayout cmPayLayout;
    private RelativeLayout wechatPayLayout;

    private Button payButton;

    private ImageView alipayIcon;
    private ImageView cmPayIcon;
    private ImageView wechatPayIcon;

    /**
     * Parsed from the "chargeAmount" string extra; Double.parseDouble throws if that extra is
     * missing or not numeric. It is passed on as String.valueOf, so an extra of "10" reaches the
     * charge classes as "10.0".
     */
    private double chargeAmount;

    /**
     * Holds "alipay", "cmpay" or "wechatpay"; onCreate replaces the initial empty value with
     * "alipay".
     */
    private String selectedPayType = "";
    protected static final String TAG = PayTypeActivity.class.getSimpleName();

    private TextView titleText;

    private ImageView backIcon;

    private Context context = this;

    private String orderId;
    private String passId;

    private int entranceType;

    private TextView paySumText;
    private TextView accountNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_pay"));
        // 获取充值资费
        String chargeMoney = getIntent().getStringExtra("chargeAmount");
        chargeAmount = Double.parseDouble(chargeMoney);
        orderId = getIntent().getStringExtra("orderId");
        passId = getIntent().getStringExtra("passId");
        // Defaults to 0 when no entrance_type extra is present, and is forwarded unchanged to
        // whichever charge class is used.
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        accountNameText = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_name"));
        accountNameText.setText(UrlUtil.getAccountName(context));
        titleText = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        titleText.setText("咪咕币充值");
        paySumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_sum"));
        paySumText.setText(AmountFormatter.format(Double.valueOf(chargeAmount)));
        alipayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_alipay"));
        cmPayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_cmccpay"));
        wechatPayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_wechatpay"));
        backIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        alipayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_alipay"));
        cmPayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_cmpay"));
        wechatPayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_wechatpay"));
        payButton = (Button) findViewById(ResourceUtil.getId(context, "bt_goToPay"));

        // 默认显示支持支付宝支付
        alipayIcon.setSelected(true);
        selectedPayType = "alipay";

        // A single listener instance serves all five views and tells them apart by comparing view
        // ids.
        PayOptionClickListener payOptionClickListener = new PayOptionClickListener();
        alipayLayout.setOnClickListener(payOptionClickListener);
        cmPayLayout.setOnClickListener(payOptionClickListener);
        wechatPayLayout.setOnClickListener(payOptionClickListener);
        backIcon.setOnClickListener(payOptionClickListener);
        payButton.setOnClickListener(payOptionClickListener);
    }

    /**
     * 用户选择了不同的支付方式所做的事件处理
     */
    final class PayOptionClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceUtil.getId(context, "ll_alipay")) {
                selectedPayType = "alipay";
                // All three icons are cleared before the chosen one is selected, so exactly one
                // icon shows as selected after any tap.
                alipayIcon.setSelected(false);
                cmPayIcon.setSelected(false);
                wechatPayIcon.setSelected(false);
                alipayIcon.setSelected(true);
                return;
            }

            if (v.getId() == ResourceUtil.getId(context, "ll_cmccpay")) {
                selectedPayType = "cmpay";
                alipayIcon.setSelected(false);
                cmPayIcon.setSelected(false);
                wechatPayIcon.setSelected(false);
                cmPayIcon.setSelected(true);
                return;
            }

            if (v.getId() == ResourceUtil.getId(context, "ll_wechatpay")) {
                selectedPayType = "wechatpay";
                alipayIcon.setSelected(false);
                cmPayIcon.setSelected(false);
                wechatPayIcon.setSelected(false);
                wechatPayIcon.setSelected(true);
                return;
            }

            if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
                showExitDialog();
                return;
            }

            if (v.getId() == ResourceUtil.getId(context, "bt_goToPay")) {
                // Each charge receives the activity, passId, its own type string, orderId, the
                // amount string and entranceType, then submits the order itself; this screen does
                // nothing more after submitOrder.
                if (!selectedPayType.isEmpty()) {
                    if ("alipay".equals(selectedPayType)) {
                        new AlipayCharge(MiGuChargePayActivity.this, passId, "alipay", orderId, String.valueOf(chargeAmount), entranceType)
                                .submitOrder();
                    } else if ("cmpay".equals(selectedPayType)) {
                        CmccCharge cmccCharge = new CmccCharge(MiGuChargePayActivity.this, passId, "cmpay", orderId, String
                                .valueOf(chargeAmount), entranceType);
                        cmccCharge.submitOrder();
                    } else if ("wechatpay".equals(selectedPayType)) {
                        new WechatCharge(MiGuChargePayActivity.this, passId, "wechatpay", orderId, String.valueOf(chargeAmount),
                                entranceType).submitOrder();
                    }
                }

            }
        }
    }

    /**
     * The back key goes through the same confirm dialog as the title-bar back icon instead of
     * closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // Only which == 1 finishes the activity; any other value leaves the payment screen open.
        ChooseDialog dialog = new ChooseDialog(context, new IntCallback() {
            @Override
            public void onResult(int which) {
                if (which == 1) {
                    finish();
                }
            }
        });
        // The confirm, cancel and title texts are set after show().
        dialog.show();
        dialog.setConfirmText(ResourceUtil.getStringId(context, "migusdk_dialog_confirm"));
        dialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_dialog_cancel"));
        dialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_up"));
        dialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_down"));
    }
}
