/*
 * Menu screen for payment password management. It sets the title, then handles clicks on the back
 * icon, the modify-password row and the no-password row. Both rows pass on the passId and phoneNo
 * extras this screen was started with, so those extras must be in its own launching intent. Step
 * two returns here with them after a successful modify or reset outside the pay-type entrance.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;

public class PayPasswordManageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate before any lookup. onClick relies on it, which holds because clicks
	 * arrive only after onCreate.
	 */
	private Context context;
	private TextView titleView;
	private ImageView backButton;
	private RelativeLayout modifyPasswordLayout;
	private RelativeLayout noPasswordLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_management"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		// Passes the resolved string resource id, so TextView loads the text from resources.
		titleView.setText(ResourceUtil.getStringId(context,"password_manager_title"));
		backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		modifyPasswordLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_modify_password"));
		noPasswordLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_set_no_password"));
		backButton.setOnClickListener(this);
		modifyPasswordLayout.setOnClickListener(this);
		noPasswordLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name through ResourceUtil on every click rather than through
		// generated constants.
		if(v.getId()==ResourceUtil.getId(context,"iv_title_back"))
		{
			finish();
		}
		else if (v.getId()==ResourceUtil.getId(context,"rl_modify_password"))
		{
			Intent intent=new Intent(context,ModifyPasswordStepOneActivity.class).putExtra("passId",getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			// Plain startActivity without finish, so pressing back in the next screen returns
			// here.
			startActivity(intent);
		}
		else if (v.getId()==ResourceUtil.getId(context,"rl_set_no_password"))
		{
			Intent intent=new Intent(context,SetNoPasswordPayActivity.class).putExtra("passId",getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			startActivity(intent);
		}
	}
}
