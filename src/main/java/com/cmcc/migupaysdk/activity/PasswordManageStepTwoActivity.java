/*
 * Second step of the set, modify or reset flow: the user repeats the password, which is compared
 * with the "psw" extra from step one. A match enables the button. A mismatch hides the keyboard,
 * returns result 1 and finishes, so step one shows its hint. The button sends a SetPwdRequest. For
 * the set type, success is followed by a PasswordLimitTask, and success of both opens
 * SetPasswordSuccessActivity. Any failure, and success of modify or reset, goes to showDialog,
 * whose listener routes by type and entrance type to PayTypeActivity, the password management
 * screen or modify step one, or just dismisses the dialog.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.widget.SetPasswordResultDialog;
import com.cmcc.util.InputUtil;
import com.cmcc.util.PasswordLimitTask;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SetPwdRequest;
import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordManageStepTwoActivity extends BaseActivity implements View.OnClickListener {
	final Context context = this;
	private TextView titleView;
	private TextView  tipView;
	private	GridPasswordView passwordView;
	private String title;
	private String tip;//操作提示
	Button nextButton;
	private String buttonText;
	/**
	 * Holds the most recently shown dialog so the listener can dismiss it.
	 */
	private SetPasswordResultDialog dialog;
	int passwordManageType;
	/**
	 * First entry from step one. It is compared with the repeated entry and is the value sent in
	 * SetPwdRequest.
	 */
	String password;
	private String passId;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_manage"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		tipView=(TextView)findViewById(ResourceUtil.getId(context, "tv_tip"));
		nextButton=(Button)findViewById(ResourceUtil.getId(context, "bt_next"));
		passwordView=(GridPasswordView)findViewById(ResourceUtil.getId(context, "password_view"));

		passwordManageType=getIntent().getIntExtra("passwordManageType",0);
		password=getIntent().getStringExtra("psw");
		passId=getIntent().getStringExtra("passId");
		// Step one shares this layout but never touches this button, so it is made visible only
		// here.
		nextButton.setVisibility(View.VISIBLE);
		switch (passwordManageType)
		{
			case Constants.PASSWORD_SET:
				title=getString(ResourceUtil.getStringId(context, "migusdk_setpassword_title"));
				tip=getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_two_tip"));
				// Only the set type labels the button "next", because a success screen follows.
				// Modify and reset use "confirm".
				buttonText=getString(ResourceUtil.getStringId(context, "migusdk_next"));
				break;
			case Constants.PASSWORD_MODIFY:
				title=getString(ResourceUtil.getStringId(context, "migusdk_modifypassword_title"));
				tip=getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_two_tip"));
				buttonText=getString(ResourceUtil.getStringId(context, "migusdk_confirm"));
				break;			
			case Constants.PASSWORD_RESET:
				title=getString(ResourceUtil.getStringId(context, "migusdk_resetpassword_title"));
				tip=getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_two_tip"));
				buttonText=getString(ResourceUtil.getStringId(context, "migusdk_confirm"));
				break;		
						
		

			default:
				Log.e("entranceType", "error");
				break;

		}
		titleView.setText(title);
		tipView.setText(tip);
		nextButton.setText(buttonText);
		ImageView iv_title_back = (ImageView) findViewById(ResourceUtil.getId(this, "iv_title_back"));
		iv_title_back.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		passwordView.a(new GridPasswordView.a() {
		    @Override
		    public void a() {
		    	// Disables the button, so it stays off until a matching repeat enables it again in
		    	// the other callback.
		    	nextButton.setEnabled(false);
		    }
			@Override
			public void a(String repeatedPassword) {

				 InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

				 // toggleSoftInput hides the keyboard when it is showing, before either outcome
				 // below.
				 imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				 // Exact string equality: for example, 123456 against 123465 fails and returns to
				 // step one.
				 if(password.equals(repeatedPassword))
				 {
					 nextButton.setEnabled(true);
				 }
				 else
				 {

					// Result code 1 is the value step one checks, together with request code 0, to
					// show its mismatch hint.
					setResult(1);
					finish();
				 }


			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		InputUtil.showSoftInput(passwordView);
	}
	public final void showDialog(final boolean success)
	{
		// A new dialog is built on every call and stored in the field that the listener's dismiss
		// uses.
		dialog = new SetPasswordResultDialog(context,success,true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setListener(new SetPasswordResultDialog.ResultListener() {

				@Override
				public void onResult(boolean success) {
					// With entrance type 1, every type returns to PayTypeActivity with "setresult"
					// and the clear-top and single-top flags. Set sends entrance type 3; modify
					// and reset send 2.
					switch (passwordManageType) {
					case Constants.PASSWORD_SET:
						if(getIntent().getIntExtra("entrance_type", -1) == 1)
						{
							Intent intent = new Intent(PasswordManageStepTwoActivity.this, PayTypeActivity.class);
							intent.putExtra("setresult", success);
							intent.putExtra("entrance_type", 3);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}
						else
						{
							// For set with any other entrance type, the dialog is only dismissed
							// and this screen stays open.
							dialog.dismiss();
						}
						break;
					
					case Constants.PASSWORD_MODIFY:
						if(getIntent().getIntExtra("entrance_type", -1) == 1)
						{
							Intent intent = new Intent(PasswordManageStepTwoActivity.this, PayTypeActivity.class);
							intent.putExtra("setresult", success);
							intent.putExtra("entrance_type", 2);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}
						else
						{
							// On success the user goes to the password management screen, on
							// failure back to modify step one. Both carry passId and phoneNo from
							// this intent. Reset below follows the same routing.
							if(success)
							{
								Intent intent = new Intent(context, PayPasswordManageActivity.class).putExtra("passId",getIntent().getStringExtra("passId"));
								intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
								launchAndFinish(intent);
							}
							else
							{
								Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class).putExtra("passId",getIntent().getStringExtra("passId"));
								intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
								launchAndFinish(intent);
							}
						}

						break;
					case Constants.PASSWORD_RESET:
						if(getIntent().getIntExtra("entrance_type", -1) == 1)
						{
							Intent intent = new Intent(PasswordManageStepTwoActivity.this, PayTypeActivity.class);
							intent.putExtra("setresult", success);
							intent.putExtra("entrance_type", 2);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}
						else
						{
							if(success)
							{
								Intent intent = new Intent(context, PayPasswordManageActivity.class).putExtra("passId",getIntent().getStringExtra("passId"));
								intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
								launchAndFinish(intent);
							}
							else
							{
								Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class).putExtra("passId",getIntent().getStringExtra("passId"));
								intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
								launchAndFinish(intent);
							}
						}

						break;


					}


				}
			});

        // Touching outside cannot close the dialog, so only the listener's routing ends it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP: if the target is already in the task, the activities above it are
	 * removed and that instance gets the intent through onNewIntent instead of being recreated.
	 * This screen then finishes.
	 */
	private void launchAndFinish(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "iv_title_back")) {
			finish();

		
		}
		else if(v.getId() == ResourceUtil.getId(this, "bt_next"))
		{
			// Reached only after the button was enabled by a matching repeat, so password is the
			// value both entries agreed on.
			new SetPwdRequest(context, passId, password,

					new SetPwdRequest.SetPwdCallback() {
						@Override
						public void onSuccess() {
							// Only the set type follows a successful password request with the
							// limit task. Its failure shows the failure dialog, so a password
							// request that succeeded can still end in that dialog.
							if (passwordManageType == Constants.PASSWORD_SET) {
								//限额
								new PasswordLimitTask(context, passId, 500, "1",
										new PasswordLimitTask.SetLimitListener() {

											@Override
											public void onFailure() {
												showDialog(false);

											}

											@Override
											public void onSuccess() {
												if (passwordManageType == Constants.PASSWORD_SET) {

													// The success screen receives setresult true and the
													// relayed entrance type. Unlike the dialog routes,
													// this path does not call finish().
													Intent intent = new Intent(context, SetPasswordSuccessActivity.class);
													intent.putExtra("setresult", true);
													intent.putExtra("passId", getIntent().getStringExtra("passId"));
													intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", -1));
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(intent);
												} else {
													showDialog(true);
												}

											}
										}).send();
							} else {
								showDialog(true);
							}
						}

						@Override
						public void onFailure() {
							showDialog(false);

						}
					}).send();
		}
		
		
		
	}
	

}
