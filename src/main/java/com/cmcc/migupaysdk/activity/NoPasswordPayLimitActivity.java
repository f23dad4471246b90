/*
 * Lets the user pick a no-password payment limit of 500, 1000, 5000, 10000 or unlimited (-1) and
 * saves it through PasswordLimitTask. onCreate reads the current limit (default 500) and the
 * entrance type from the intent and marks that row without sending anything. Each row tap then
 * moves the check mark and sends the new limit. A success returns to the settings screen or the
 * set-password-success screen, chosen by entrance_type, carrying the new amount. limitAmount is
 * the shown choice; savedLimitAmount is the last confirmed one.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.util.PasswordLimitTask;
import com.cmcc.util.ResourceUtil;

public class NoPasswordPayLimitActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout amount500Layout;
    private RelativeLayout amount1000Layout;
    private RelativeLayout amount5000Layout;
    private RelativeLayout amount10000Layout;
    private RelativeLayout amountUnlimitedLayout;

    private ImageView amount500Check;
    private ImageView amount1000Check;
    private ImageView amount5000Check;
    private ImageView amount10000Check;
    private ImageView amountUnlimitedCheck;
    /**
     * -1 when the extra is absent; the code only distinguishes -1 from any other value.
     */
    int entranceType;
    int limitAmount;
    /**
     * Starts as the incoming limit and changes only when a request succeeds; a failure restores
     * the choice from it.
     */
    private int savedLimitAmount;
    private String passId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        setContentView(ResourceUtil.getLayoutId(context, "activity_no_password_pay_limit"));

        entranceType = getIntent().getIntExtra("entrance_type", -1);
        limitAmount = getIntent().getIntExtra("limitamount", 500);
        savedLimitAmount = limitAmount;
        passId = getIntent().getStringExtra("passId");

        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        titleView.setText(ResourceUtil.getStringId(context, "no_password_pay_limit_tv1"));

        backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));

        amount500Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context,
                "rl_no_password_pay_amount_500"));
        amount1000Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context,
                "rl_no_password_pay_amount_1000"));
        amount5000Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context,
                "rl_no_password_pay_amount_5000"));
        amount10000Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context,
                "rl_no_password_pay_amount_10000"));
        amountUnlimitedLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context,
                "rl_no_password_pay_amount_unlimited"));

        amount500Check = (ImageView) findViewById(ResourceUtil.getId(context,
                "iv_no_password_pay_amount_500"));
        amount1000Check = (ImageView) findViewById(ResourceUtil.getId(context,
                "iv_no_password_pay_amount_1000"));
        amount5000Check = (ImageView) findViewById(ResourceUtil.getId(context,
                "iv_no_password_pay_amount_5000"));
        amount10000Check = (ImageView) findViewById(ResourceUtil.getId(context,
                "iv_no_password_pay_amount_10000"));
        amountUnlimitedCheck = (ImageView) findViewById(ResourceUtil.getId(context,
                "iv_no_password_pay_amount_unlimited"));

        // isInit true only places the check mark; nothing is sent for the starting value.
        selectLimit(limitAmount, true);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back does not call finish. If the previous screen is already in the task,
                // CLEAR_TOP with SINGLE_TOP finishes everything above it, this screen included,
                // and hands it limitAmount, the currently shown choice.
                if (entranceType == -1) {
                    Intent intent = new Intent(context, SetNoPasswordPayActivity.class);
                    intent.putExtra("limitamount", limitAmount);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, SetPasswordSuccessActivity.class);
                    intent.putExtra("limitamount", limitAmount);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);
                }

            }
        });

        amount500Layout.setOnClickListener(this);
        amount1000Layout.setOnClickListener(this);
        amount5000Layout.setOnClickListener(this);
        amount10000Layout.setOnClickListener(this);
        amountUnlimitedLayout.setOnClickListener(this);

    }

    private void selectLimit(final int amount, boolean isInit) {

        // All five marks are hidden first, so an amount outside the five cases, such as 2000 from
        // the intent, leaves no row marked.
        amount500Check.setVisibility(View.INVISIBLE);
        amount1000Check.setVisibility(View.INVISIBLE);
        amount5000Check.setVisibility(View.INVISIBLE);
        amount10000Check.setVisibility(View.INVISIBLE);
        amountUnlimitedCheck.setVisibility(View.INVISIBLE);

        switch (amount) {
            case 500:
                amount500Check.setVisibility(View.VISIBLE);
                break;
            case 1000:
                amount1000Check.setVisibility(View.VISIBLE);
                break;
            case 5000:
                amount5000Check.setVisibility(View.VISIBLE);
                break;
            case 10000:
                amount10000Check.setVisibility(View.VISIBLE);
                break;
            case -1:
                amountUnlimitedCheck.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The check mark has already moved before this request completes. On failure a toast is
        // shown and the last saved amount is restored.
        if (!isInit) {
            // The listener captures the final parameter amount, not the field, so a later tap
            // cannot change the value onSuccess records.
            new PasswordLimitTask(context, passId, amount, "1", new PasswordLimitTask.SetLimitListener() {

                @Override
                public void onFailure() {
                    Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                    limitAmount = savedLimitAmount;
                    // Redrawing with isInit true sends no second request, so a failure cannot
                    // repeat itself in a loop.
                    selectLimit(savedLimitAmount, true);
                }

                @Override
                public void onSuccess() {
                    // Only a success moves the saved value. For example, starting at 500, a
                    // successful tap on 5000 makes 5000 the value a later failure falls back to.
                    savedLimitAmount = amount;

                    // Same routing and flags as the back button, but carrying the amount just
                    // confirmed.
                    if (entranceType == -1) {
                        Intent intent = new Intent(context, SetNoPasswordPayActivity.class);
                        intent.putExtra("limitamount", amount);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, SetPasswordSuccessActivity.class);
                        intent.putExtra("limitamount", amount);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);
                    }
                }
            }).send();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click, and a view matching none of them is ignored.
        // Tapping the row that is already marked still sends a request.
        if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_500")) {
            limitAmount = 500;
            selectLimit(limitAmount, false);
        } else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_1000")) {
            limitAmount = 1000;
            selectLimit(limitAmount, false);
        } else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_5000")) {
            limitAmount = 5000;
            selectLimit(limitAmount, false);
        } else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_10000")) {
            limitAmount = 10000;
            selectLimit(limitAmount, false);
        } else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_unlimited")) {
            limitAmount = -1;
            selectLimit(limitAmount, false);
        }
    }
}
