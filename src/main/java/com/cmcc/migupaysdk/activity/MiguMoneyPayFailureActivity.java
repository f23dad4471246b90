/*
 * Shows that a coin payment failed and offers two ways out. Retry returns to PayTypeActivity with
 * entrance_type 6 and finishes this screen. Cancel reports a cancelled result through
 * PayResultDispatcher. The cancel report is built from the payRequestParams and
 * payAskResponseParams extras that onCreate pulls, so both must be present for that button to
 * work.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.util.ResourceUtil;

public class MiguMoneyPayFailureActivity extends BaseActivity {
    // migu money pay failure
    private Button againButton;
    private Button cancelButton;
    private ImageView backView;
    Context context;
    PayRequestParams payRequestParams;
    PayAskResponseParams payAskResponseParams;
    private TextView titleView;

    public MiguMoneyPayFailureActivity() {
        // Runs before onCreate; the Activity is itself the Context, and ResourceUtil is only
        // called with it from onCreate onward.
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature has to be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_failure"));
        // getExtras() is null when the intent carries no extras at all, and the casts fail if the
        // stored objects are of another type, so callers must put both params under these exact
        // keys.
        payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        payAskResponseParams = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");
        backView = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        cancelButton = (Button) findViewById(ResourceUtil.getId(context, "btn_pay_cancel"));
        againButton = (Button) findViewById(ResourceUtil.getId(context, "btn_pay_again"));
        backView.setVisibility(View.INVISIBLE);
        titleView.setText(ResourceUtil.getStringId(context, "pay_failure_title"));
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PayTypeActivity.class);
                intent.putExtra("entrance_type", 6);
                // CLEAR_TOP plus SINGLE_TOP brings an existing PayTypeActivity forward and removes
                // the screens above it; finish() also drops this screen when no such instance
                // exists.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports orderResult 2 with code 6001, taking orderId from the ask response and
                // the transaction id, bizEXT and price from the request; the total price fills
                // otherPrice too. otherType 6 matches the success screen's report, so the two
                // results are told apart by orderResult and code.
                PayResultXmlParams payResultXmlParams1 = new PayResultXmlParams();
                payResultXmlParams1.setOrderId(payAskResponseParams.getOrderId());
                payResultXmlParams1.setTransactionID(payRequestParams.getTransactionId());
                payResultXmlParams1.setOrderResult("2");
                payResultXmlParams1.setCode("6001");
                payResultXmlParams1.setMessage("用户中途取消");
                payResultXmlParams1.setOtherType("6");
                payResultXmlParams1.setBizEXT(payRequestParams.getBizEXT());
                payResultXmlParams1.setTotalPrice(payRequestParams.getTotalPrice());
                payResultXmlParams1.setOtherPrice(payRequestParams.getTotalPrice());
                PayResultDispatcher.getInstance();
                PayResultDispatcher.sendPayResult(context, payResultXmlParams1);
            }
        });
    }

    /**
     * Empty, so Back does nothing and the user must pick retry or cancel.
     */
    public void onBackPressed() {
    }
}
