/*
 * Shown after a password has been set; it starts with password-free payment on at a 500 limit and
 * lets the user toggle it or change the limit. Switch touches and switch clicks both call
 * toggleNoPasswordPay, which enables with type "1" and the current limit or disables with type "2"
 * and 500. The local state flips only when PasswordLimitTask reports success. Back, the title icon
 * and confirm all go through returnToPrevious, which uses the "entrance_type" extra to choose the
 * screen to return to.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.widget.SlideSwitch;
import com.cmcc.util.PasswordLimitTask;
import com.cmcc.util.PasswordLimitTask.SetLimitListener;
import com.cmcc.util.ResourceUtil;

public class SetPasswordSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	private TextView titleText;

	private ImageView titleBackIcon;

	private SlideSwitch slideSwitch;

	private RelativeLayout limitLayout;

	private TextView amountText;

	private TextView hintText;

	private View marginView;

	private Button confirmButton;

	/** 是否开通 */
	boolean isPasswordFree;

	/** 额度 */
	int limitAmount;

	/** 入口类型,为1时返回支付方式页面 */
	private int entranceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(ResourceUtil.getLayoutId(this.context,
				"activity_set_password_success"));
		// The starting state is set here as on with a 500 limit; no server query is made.
		this.isPasswordFree = true;
		this.limitAmount = 500;

		this.entranceType = getIntent().getIntExtra("entrance_type", -1);

		this.titleText = ((TextView) findViewById(ResourceUtil.getId(this.context,
				"tv_title_name")));
		this.titleBackIcon = ((ImageView) findViewById(ResourceUtil.getId(this.context,
				"iv_title_back")));
		this.marginView = findViewById(ResourceUtil.getId(this.context,
				"v_no_password_pay_margin"));
		this.slideSwitch = ((SlideSwitch) findViewById(ResourceUtil.getId(this.context,
				"switchbutton")));
		this.limitLayout = ((RelativeLayout) findViewById(ResourceUtil.getId(this.context,
				"rl_no_password_pay_limit")));
		this.amountText = ((TextView) findViewById(ResourceUtil.getId(this.context,
				"tv_no_password_pay_amount")));
		this.hintText = ((TextView) findViewById(ResourceUtil.getId(this.context,
				"tv_no_password_pay_hint")));
		this.confirmButton = ((Button) findViewById(ResourceUtil.getId(this.context,
				"btn_confirm")));

		// Hides the spacer that this layout shows in other uses.
		this.marginView.setVisibility(View.GONE);
		this.titleText.setText(ResourceUtil.getStringId(this.context, "setpassword_title"));
		this.slideSwitch.setSwitchState(!this.isPasswordFree);// 传false,就是开通

		this.hintText.setText(ResourceUtil.getStringId(this.context,
				"setnopasswordpay_tv3"));

		// The limit row starts visible, with the 500 text matching limitAmount.
		this.limitLayout.setVisibility(View.VISIBLE);

		this.amountText.setText(ResourceUtil.getStringId(this.context,
				"no_password_pay_amount_500"));

		this.slideSwitch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// UP is consumed, other non-DOWN actions pass through, and DOWN toggles the
				// setting but returns false.
				if (action == MotionEvent.ACTION_UP) {
					return true;
				}
				if (action != MotionEvent.ACTION_DOWN) {
					return false;
				}
				if (!SetPasswordSuccessActivity.this.isPasswordFree) {
					SetPasswordSuccessActivity.this
							.toggleNoPasswordPay(SetPasswordSuccessActivity.this
									.getIntent().getStringExtra("passId"),
									SetPasswordSuccessActivity.this.limitAmount,"1");

				} else {
					// Disabling always sends 500, whatever limitAmount holds.
					SetPasswordSuccessActivity.this
							.toggleNoPasswordPay(SetPasswordSuccessActivity.this
							.getIntent().getStringExtra("passId"),500,"2");
				}
				return false;
			}
		});

		this.limitLayout.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.titleBackIcon.setOnClickListener(this);
		// The switch is also a click target, and its clicks are handled in onClick with the same
		// toggle rule.
		this.slideSwitch.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra falls back to 500, and values outside the five listed cases leave the
		// text unchanged.
		this.limitAmount = intent.getIntExtra("limitamount", 500);
		switch (this.limitAmount) {
		case 500:
			this.amountText.setText(ResourceUtil.getStringId(this.context,
					"no_password_pay_amount_500"));
			break;
		case 1000:
			this.amountText.setText(ResourceUtil.getStringId(this.context,
					"no_password_pay_amount_1000"));
			break;
		case 5000:
			this.amountText.setText(ResourceUtil.getStringId(this.context,
					"no_password_pay_amount_5000"));
			break;
		case 10000:
			this.amountText.setText(ResourceUtil.getStringId(this.context,
					"no_password_pay_amount_10000"));
			break;
		case -1:
			this.amountText.setText(ResourceUtil.getStringId(this.context,
					"no_password_pay_amount_unlimited"));
			break;
		default:
			break;
		}
	}

	/**
	 * System back follows the same route as the back icon and confirm button.
	 */
	public void onBackPressed() {
		returnToPrevious();
	}

	public void onClick(View v) {
		if ((v.getId() == ResourceUtil.getId(this.context, "btn_confirm"))
		 || (v.getId() == ResourceUtil.getId(this.context, "iv_title_back"))) {
			returnToPrevious();
			return;
		}
		if (v.getId() == ResourceUtil.getId(this.context,
				"rl_no_password_pay_limit")) {
			Intent limitIntent = new Intent(this.context,
					NoPasswordPayLimitActivity.class);
			// The entry type is forwarded so the limit screen knows where this flow started.
			limitIntent.putExtra("entrance_type", this.entranceType);
			limitIntent.putExtra("passId", getIntent()
					.getStringExtra("passId"));
			limitIntent.putExtra("limitamount", this.limitAmount);
			startActivity(limitIntent);
		} else {
			if (v.getId() == ResourceUtil.getId(this.context, "switchbutton")) {
				if (!this.isPasswordFree) {
					toggleNoPasswordPay(getIntent().getStringExtra("passId"),
							this.limitAmount,"1");

					return;
				}
			toggleNoPasswordPay(getIntent().getStringExtra("passId"),
			500,"2");
			}
		}
	}

	/** 开通或关闭免密支付 */
	final void toggleNoPasswordPay(String passID, final int limitAmount,String setType) {
		
		// On success the flag flips and the switch, limit row and hint are redrawn; on failure
		// nothing changes except a fixed toast.
		new PasswordLimitTask(SetPasswordSuccessActivity.this.context, passID, limitAmount, setType,
				new SetLimitListener() {
					@Override
					public void onSuccess() {
						SetPasswordSuccessActivity.this.isPasswordFree = (!SetPasswordSuccessActivity.this.isPasswordFree);
						SetPasswordSuccessActivity.this.slideSwitch.setSwitchState(!SetPasswordSuccessActivity.this.isPasswordFree);
						if (SetPasswordSuccessActivity.this.isPasswordFree) {

							SetPasswordSuccessActivity.this.limitLayout.setVisibility(View.VISIBLE);
							SetPasswordSuccessActivity.this.hintText.setText(ResourceUtil.getStringId(SetPasswordSuccessActivity.this.context, "setnopasswordpay_tv3"));

						} else {

							SetPasswordSuccessActivity.this.limitLayout.setVisibility(View.GONE);
							SetPasswordSuccessActivity.this.hintText.setText(ResourceUtil.getStringId(SetPasswordSuccessActivity.this.context, "setnopasswordpay_tv1"));
						}
					}

					@Override
					public void onFailure() {
						Toast.makeText(SetPasswordSuccessActivity.this.context,"验签失败", Toast.LENGTH_SHORT).show();
					}
				}).send();
	}

	/** 返回前一个界面 */
	private void returnToPrevious() {
		// Entry type 1 returns to PayTypeActivity with setresult true and entrance_type 3. If the
		// feature is on, it sends paytype false and the current limit, for example 1000; if it is
		// off, it sends paytype true and limit 0.
		if (this.entranceType == 1) {
			Intent intent = new Intent(this.context, PayTypeActivity.class);
			intent.putExtra("setresult", true);
			if (this.isPasswordFree) {
				intent.putExtra("paytype", false);
				intent.putExtra("limitamount", this.limitAmount);
			} else {
				intent.putExtra("limitamount", 0);
				intent.putExtra("paytype", true);
			}
			intent.putExtra("entrance_type", 3);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and delivers
			// this intent to it, closing the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this.context, MyMiGuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
