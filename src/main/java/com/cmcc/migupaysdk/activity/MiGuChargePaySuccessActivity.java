/*
 * Shows the result of a successful top-up: the amount paid, the coins it bought at 110 per unit of
 * chargeAmount, and the account balance fetched fresh through BalanceQuery. onCreate reads the
 * passId, chargeAmount and entrance_type extras, fills the fixed text, wires the two exits and
 * starts the balance query. The query's callbacks write the three balance labels on the UI thread.
 * Back is swallowed, so the user leaves either through confirm, which goes to MyMiGuActivity or
 * PayTypeActivity depending on entrance_type, or through the continue link, which reopens
 * ChargeMiguMoneyActivity.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceQuery;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.UrlUtil;

@SuppressLint("HandlerLeak")
public class MiGuChargePaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView accountText;
    TextView accountAvailableChargeText, accountAvailableSendText, accountAvailableText;
    private TextView chargeMiguMoneyText, chargeMiguNumText;
    private TextView continueChargeView;
    private Button confirmButton;
    private int miguNum;
    private Double chargeAmount;
    private String passId;
    Context context;
    /**
     * Last balance figures received from BalanceQuery, copied here alongside the labels; they stay
     * 0 until onBalance runs, and onFailure leaves them untouched.
     */
    long migucoinBalance, amountSent, rechargeTotal;

    /**
     * Chooses where confirm leads: 0, which is also the default when the extra is missing, goes to
     * MyMiGuActivity, and any other value goes to PayTypeActivity.
     */
    int entranceType;

    /**
     * Shared by both click handlers and rebuilt on each click, so it only ever holds the most
     * recent navigation intent.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_success"));

        passId = getIntent().getStringExtra("passId");
        // Throws NullPointerException if the chargeAmount extra is missing and
        // NumberFormatException if it is not a number, so callers must always supply it as a
        // numeric string.
        chargeAmount = Double.parseDouble(getIntent().getStringExtra("chargeAmount"));
        // BigDecimal.valueOf uses the double's shortest decimal form, so 19.9 becomes 19.9 × 110 =
        // 2189 exactly rather than a binary approximation; intValue then drops any fraction, so
        // 0.015 × 110 = 1.65 gives 1.
        miguNum = BigDecimal.valueOf(chargeAmount).multiply(BigDecimal.valueOf(110)).intValue();
        entranceType = getIntent().getIntExtra("entrance_type", 0);


        //设置标题
        //隐藏返回键
        ImageView backImageView = (ImageView) this
                .findViewById(ResourceUtil.getId(context, "iv_title_back"));
        // The back arrow is hidden and onBackPressed is empty, so the user cannot step back into
        // the screens that led here.
        backImageView.setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(ResourceUtil.getId(context, "tv_title_name")))
                .setText("充值成功");
        accountText = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_charge_account"));
        accountText.setText(UrlUtil.getAccountName(context));
        accountAvailableChargeText = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_account_available_charge"));
        accountAvailableText = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_account_available"));
        accountAvailableSendText = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_account_available_send"));
        continueChargeView = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_continue_charge"));

        chargeMiguMoneyText = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_charge_migu_money"));
        chargeMiguMoneyText.setText(AmountFormatter.format(chargeAmount));
        chargeMiguNumText = (TextView) this.findViewById(ResourceUtil.getId(context,
                "tv_charge_migu_num"));
        chargeMiguNumText.setText(AmountFormatter.format(miguNum));
        confirmButton = (Button) this.findViewById(ResourceUtil.getId(context, "btn_confirm_pay"));

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entranceType == 0) {
                    intent = new Intent(context, MyMiGuActivity.class);
                } else {
                    intent = new Intent(context, PayTypeActivity.class);
                    // The coins this top-up bought, for the pay screen to add if its own balance
                    // query fails.
                    intent.putExtra("chargeMiguNum", (long) miguNum);
                    intent.putExtra("entrance_type", 5);
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in this
                // task, delivering the intent to its onNewIntent and finishing everything above
                // it, this screen included; if no instance exists, a new one starts and this
                // screen stays on the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        continueChargeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same flag pair as confirm, so an earlier ChargeMiguMoneyActivity in the
                // task is brought back instead of stacked again.
                intent = new Intent(context, ChargeMiguMoneyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        //更新余额
        BalanceQuery balanceQuery = new BalanceQuery(context, passId);
        // Both callbacks post their view updates through runOnUiThread, which runs them at once on
        // the main thread and queues them otherwise, so the query may call back from any thread.
        balanceQuery.queryBalance(new BalanceQuery.BalanceCallback() {

            @Override
            public void onBalance(final Long migucoinBalance, final Long rechargeTotal, final Long amountSent, Long expired) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fields and the labels get the same three values (balance, recharge
                        // total and sent amount), each label formatted by AmountFormatter.
                        MiGuChargePaySuccessActivity.this.migucoinBalance = migucoinBalance;
                        MiGuChargePaySuccessActivity.this.amountSent = amountSent;
                        MiGuChargePaySuccessActivity.this.rechargeTotal = rechargeTotal;
                        accountAvailableText.setText(AmountFormatter.format(
                                migucoinBalance));
                        accountAvailableChargeText.setText(AmountFormatter.format(
                                rechargeTotal));
                        accountAvailableSendText.setText(AmountFormatter.format(amountSent));
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On failure all three labels show N.A, while the long fields keep their
                        // previous values, which are 0 on a first failure.
                        accountAvailableChargeText.setText("N.A");
                        accountAvailableText.setText("N.A");
                        accountAvailableSendText.setText("N.A");
                    }

                });

            }
        });
    }


    /**
     * Left empty; the confirm button and the continue link register their own anonymous listeners
     * instead of this one.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        //禁止点击返回
    }
}
