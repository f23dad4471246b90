/*
 * Checks the user's current payment password as the first step of changing it. onCreate reads
 * passId and phoneNo from the launching intent and shows the phone number. It gives the password
 * grid a listener whose a(String) callback runs a PasswordVerifier for each string it receives. If
 * verification succeeds, the screen hands over to PasswordManageStepOneActivity in modify mode and
 * closes; if it fails, an error hint is shown. The forget link leads to one of two reset screens,
 * chosen by the stored account type, and the keyboard is raised on every resume.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.widget.PasswordVerifier;
import com.cmcc.util.InputUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.UrlUtil;
import com.jungly.gridpasswordview.GridPasswordView;

public class ModifyPasswordStepOneActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	private TextView titleView;
	private ImageView backView;
	private TextView accountView;
	private TextView forgetView;
	TextView editHintView;
	GridPasswordView passwordView;
	/**
	 * Holds the latest string passed to the grid callback; it starts empty and is overwritten
	 * before each verification.
	 */
	String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_modify_password_step_one"));
		// passId is set here, before the listener below is created, because each verification
		// reads it; the success path reads the passId extra from the intent again instead.
		passId = this.getIntent().getStringExtra("passId");
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		titleView.setText(ResourceUtil.getStringId(context, "modify_passwordstepone_title"));
		backView = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		accountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account"));
		accountView.setText(this.getIntent().getStringExtra("phoneNo"));
		editHintView = (TextView) findViewById(ResourceUtil.getId(context, "tv_edit_hint"));
		forgetView = (TextView) findViewById(ResourceUtil.getId(context, "tv_forget"));
		// INVISIBLE keeps the link's layout space while hiding it; types 1 and 3 are the only ones
		// onClick can route from the forget link.
		if (UrlUtil.getAccountType(context) != 1 && UrlUtil.getAccountType(context) != 3)
		{
			forgetView.setVisibility(View.INVISIBLE);
		}
		passwordView = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
		passwordView.a(new GridPasswordView.a()
				{

					@Override
					public void a(String psw) {
						password = psw;
						// A new verifier is built for each entry, so a later entry does not reuse
						// an earlier one's state.
						PasswordVerifier verifier = new PasswordVerifier(context, passId, password);
						verifier.verify(new PasswordVerifier.PasswordVerifyCallback() {
							
							@Override
							public void onSuccess() {
								editHintView.setVisibility(View.INVISIBLE);
								Intent intent = new Intent(context, PasswordManageStepOneActivity.class);
								intent.putExtra("passwordManageType", Constants.PASSWORD_MODIFY);
								intent.putExtra("entrance_type", 0);
								// These extras come from this screen's intent, so the next step
								// gets the same passId and phoneNo that opened this one.
								intent.putExtra("passId", getIntent().getStringExtra("passId"));
								intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
								startActivity(intent);
								// Finishing removes this check from the back stack, so pressing
								// Back on the next step does not return to it.
								finish();
							}
							
							@Override
							public void onFailure(int errorCode, String errorDescription) {
								passwordView.b();
								editHintView.setVisibility(View.VISIBLE);
								// Error code 9102 gets a fixed local message; every other code
								// shows the server's description unchanged.
								if (errorCode == 9102) {
									editHintView.setText("支付密码输入错误，请重新输入");
								}else {
									editHintView.setText(errorDescription);
								}
							}
						});
					}
					
					@Override
					public void a() {
						editHintView.setVisibility(View.INVISIBLE);
					}
				});
		backView.setOnClickListener(this);
		forgetView.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on each resume, so the keyboard also comes back when the user returns from the
		// forget-password screens.
		InputUtil.showKeyboard(passwordView);
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by name through ResourceUtil at runtime, so clicks are matched
		// against those looked-up values.
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
			finish();
		}else if (v.getId() == ResourceUtil.getId(context, "tv_forget")) {
			// For any type other than 1 or 3 the click does nothing, which matches the link being
			// hidden for those types in onCreate.
			if (UrlUtil.getAccountType(context) == 1) {
				Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
				intent.putExtra("passId", this.getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo", this.getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
			}else if (UrlUtil.getAccountType(context) == 3) {
				Intent intent = new Intent(context, PasswordByUserCenter.class);
				intent.putExtra("isSetPassword", false);
				intent.putExtra("passId", this.getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo", this.getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
			}
		}
	}

	
	String passId;
}
