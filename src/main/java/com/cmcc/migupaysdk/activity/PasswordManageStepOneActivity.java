/*
 * First step of a pay-password set, modify or reset flow. It reads the operation type and pass id
 * from the launching intent, picks the title and tip strings for that type, and collects a
 * password in the grid input. When a password reaches the one-argument listener callback, it is
 * sent to step two with the type, entrance type, pass id and phone number, started for result with
 * request code 0. When step two returns result 1 (set when the repeated password differs), this
 * screen shows the hint view again; every returned result calls passwordView.b().
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.util.InputUtil;
import com.cmcc.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordManageStepOneActivity extends BaseActivity implements View.OnClickListener {
	final Context context = this;
	private TextView titleView;
	private TextView  tipView;
	TextView hintView;
	private	GridPasswordView passwordView;
	private String title;
	private String tip;//操作提示

	/**
	 * Operation type from the "passwordManageType" extra. It selects the strings here and is
	 * passed on unchanged to step two.
	 */
	int passwordManageType;
	String passId;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_manage"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		tipView=(TextView)findViewById(ResourceUtil.getId(context, "tv_tip"));
		hintView=(TextView)findViewById(ResourceUtil.getId(context, "tv_password_hint"));
		passwordView=(GridPasswordView)findViewById(ResourceUtil.getId(context, "password_view"));
		// The extra defaults to 0 when absent. A value that matches none of the three cases only
		// logs, so title and tip keep their earlier values (null on first creation).
		passwordManageType=getIntent().getIntExtra("passwordManageType",0);
		passId=getIntent().getStringExtra("passId");
		switch (passwordManageType)
		{
			case Constants.PASSWORD_SET:
				title=getString(ResourceUtil.getStringId(context, "migusdk_setpassword_title"));
				tip=getString(ResourceUtil.getStringId(context, "migusdk_setpassword_step_one_tip"));

				break;
			case Constants.PASSWORD_MODIFY:
				title=getString(ResourceUtil.getStringId(context, "migusdk_modifypassword_title"));
				tip=getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_one_tip"));

				break;			
			case Constants.PASSWORD_RESET:
				title=getString(ResourceUtil.getStringId(context, "migusdk_resetpassword_title"));
				tip=getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_one_tip"));

				break;		
						
		

			default:
				Log.e("entranceType", "error");
				break;

		}
		titleView.setText(title);
		tipView.setText(tip);
		ImageView iv_title_back = (ImageView) findViewById(ResourceUtil.getId(this, "iv_title_back"));
		iv_title_back.setOnClickListener(this);
		passwordView.a(new GridPasswordView.a() {
		    @Override
		    public void a() {
		    	// Hides the mismatch hint, so a hint shown after a failed repeat goes away once
		    	// this callback runs.
		    	hintView.setVisibility(View.INVISIBLE);
		    }
			@Override
			public void a(String password) {

				Intent intent=new Intent(context,PasswordManageStepTwoActivity.class);
				intent.putExtra("passwordManageType",passwordManageType);
				// The entrance type is relayed with a default of -1. Step two compares it with 1
				// to choose where to go after its result dialog.
				intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", -1));
				intent.putExtra("passId",passId);
				intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
				intent.putExtra("psw", password);
				// Request code 0 matters: onActivityResult only shows the hint for request code 0
				// together with result code 1.
				startActivityForResult(intent,0);



			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the soft keyboard on every resume, including the return from step two.
		InputUtil.showSoftInput(passwordView);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Step two sets result 1 only on a password mismatch. Any other outcome, such as leaving
		// step two with the back icon, skips the hint.
		if(requestCode==0&&resultCode==1)
		{
			passwordView.b();
			hintView.setVisibility(View.VISIBLE);
		}
		else
		{
			passwordView.b();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "iv_title_back")) {
			finish();

		
		}
		
		
		
	}
	

}
