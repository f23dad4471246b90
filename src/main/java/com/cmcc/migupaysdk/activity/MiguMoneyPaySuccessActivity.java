/*
 * Confirms a completed coin payment, showing the amount taken, and reports success through
 * PayResultDispatcher when the user presses confirm. The request and ask-response params arrive as
 * intent extras in onCreate and feed both the displayed amount and the result sent out. Back is
 * ignored, so confirm is the only control wired.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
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
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.ResourceUtil;

public class MiguMoneyPaySuccessActivity extends BaseActivity {
    private Button confirmButton;
    private ImageView backView;
    Context context;
    PayRequestParams payRequestParams;
    PayAskResponseParams payAskResponseParams;
    private TextView titleView, payNumberView;

    public MiguMoneyPaySuccessActivity() {
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_success"));
        // Both extras must be present under these keys; a missing bundle or a wrong type fails
        // here in onCreate rather than when confirm is pressed.
        payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        payAskResponseParams = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");
        backView = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        payNumberView = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_number"));
        confirmButton = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        backView.setVisibility(View.INVISIBLE);
        titleView.setText(ResourceUtil.getStringId(context, "pay_success_title"));

        // The label is the localized prefix, then the total price parsed as a long and formatted,
        // then the unit; Long.parseLong throws NumberFormatException if the price string is null
        // or not an integer, such as "1.5".
        payNumberView.setText(getString(ResourceUtil.getStringId(context, "pay_migu_money_number")) +
                AmountFormatter.format(Long.parseLong(payRequestParams.getTotalPrice())) + getString(ResourceUtil.getStringId(context, "migu_money_unit")));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the failure screen's cancel report but with orderResult 1, code 200 and
                // a success message; ids, bizEXT and prices come from the same two extras, with
                // the total price also used as otherPrice.
                PayResultXmlParams payResultXmlParams = new PayResultXmlParams();
                payResultXmlParams.setOrderId(payAskResponseParams.getOrderId());
                payResultXmlParams.setTransactionID(payRequestParams.getTransactionId());
                payResultXmlParams.setOrderResult("1");
                payResultXmlParams.setCode("200");
                payResultXmlParams.setMessage("支付成功");
                payResultXmlParams.setOtherType("6");
                payResultXmlParams.setBizEXT(payRequestParams.getBizEXT());
                payResultXmlParams.setTotalPrice(payRequestParams.getTotalPrice());
                payResultXmlParams.setOtherPrice(payRequestParams.getTotalPrice());
                PayResultDispatcher.getInstance();
                PayResultDispatcher.sendPayResult(context, payResultXmlParams);
            }
        });
    }

    /**
     * Empty, so Back is swallowed and the result is reported only through confirm.
     */
    public void onBackPressed() {

    }
}
