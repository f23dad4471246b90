/*
 * Screen shown after a failed MiGu coin recharge. The back icon is hidden and the back key does
 * nothing, so the user leaves only through cancel or continue. A BalanceQuery for passId runs in
 * onCreate, and its callback fills the charged, total and donated balances and stores them for the
 * cancel button. Cancel returns to MyMiGuActivity when entrance type is 0 and otherwise to
 * PayTypeActivity; continue returns to ChargeMiguMoneyActivity.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.util.BalanceQuery;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.UrlUtil;

/**
 * 咪咕币充值失败后展示的界面
 */
@SuppressLint("HandlerLeak")
public class MiGuChargePayFailActivity extends BaseActivity implements OnClickListener {

    Context context;

    private TextView chargeAccountText;

    private String passId;

    private Button cancelButton;
    private Button continueButton;

    /**
     * Charged balance taken from the balance callback; it stays 0 until that callback arrives.
     */
    long chargeMiguNum;

    long availableBalance;
    long availableSend;

    TextView availableText;
    TextView availableSendText;
    TextView availableChargeText;

    Intent navIntent; // 导航意图

    int entranceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_fail"));
        passId = getIntent().getStringExtra("passId");
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        ImageView backIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        backIcon.setVisibility(View.INVISIBLE);
        TextView titleText = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        titleText.setText("充值失败");
        chargeAccountText = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_account"));
        chargeAccountText.setText(UrlUtil.getAccountName(context));
        availableChargeText = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_charge"));
        availableText = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available"));
        availableSendText = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_send"));
        cancelButton = (Button) findViewById(ResourceUtil.getId(context, "btn_cancel"));
        continueButton = (Button) findViewById(ResourceUtil.getId(context, "btn_continue_charge"));

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entrance type 0 returns to MyMiGuActivity; any other value returns to
                // PayTypeActivity with entrance_type 5 and the charged balance minus
                // UrlUtil.getInitPayMigu, so a charged balance of 50 with an initial amount of 30
                // sends 20.
                if (entranceType == 0) {
                    navIntent = new Intent(context, MyMiGuActivity.class);
                } else {
                    navIntent = new Intent(context, PayTypeActivity.class);
                    navIntent.putExtra("entrance_type", 5);
                    navIntent.putExtra("chargeMiguNum", chargeMiguNum - UrlUtil.getInitPayMigu(context));
                }
                // SINGLE_TOP together with CLEAR_TOP brings back an instance of the target already
                // in the task and clears the activities above it, including this one.
                navIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });

        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                navIntent = new Intent(context, ChargeMiguMoneyActivity.class);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(navIntent);
            }
        });
        // The query is asynchronous, so the three balance views stay unset until onBalance runs or
        // onFailure shows a toast.
        BalanceQuery balanceQuery = new BalanceQuery(context, passId);
        balanceQuery.queryBalance(new BalanceQuery.BalanceCallback() {

            @Override
            public void onBalance(Long total, Long charged, Long donated, Long expired) {
                // The boxed Long arguments are unboxed into long fields, which throws
                // NullPointerException if any of them is null.
                chargeMiguNum = charged;
                availableBalance = total;
                availableSend = donated;

                availableChargeText.setText(String.valueOf(chargeMiguNum));
                availableText.setText(String.valueOf(availableBalance));
                availableSendText.setText(String.valueOf(availableSend));
            }

            @Override
            public void onFailure() {
                Toast.makeText(context, "账户余额查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The back key is ignored so the screen can be left only through its two buttons.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    @Override
    public void onClick(View v) {

    }
}
