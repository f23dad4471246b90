/*
 * Builds and shows membership dialogs on one Dialog that each helper creates once and reuses. Both
 * working public methods inflate the same generic layout, show or fill its sections from a result
 * code or a package status, then centre the window at 90% of screen width and show it. The
 * unsubscribe buttons call OrderHelper.unOrderForMember on a worker thread and post a message to
 * mHandler. mHandler runs on the thread that built the helper, closes any progress dialog, and
 * dismisses the shared dialog. Because the dialog is shared, each later show replaces the content
 * of the one before.
 */
package com.garvezo.openx.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.ui.entity.MemberPackageInfo;

public class MemberDialogHelper {
	private Context context;
	/**
	 * Reused by every show call, so setContentView replaces whatever an earlier call put in it.
	 */
	private Dialog dialog;
	/**
	 * Non-null only while a progress dialog from showProgressDialog is open; dismisProgressDialog
	 * sets it back to null.
	 */
	private Dialog progressDialog = null;
	public MemberDialogHelper(Context context){
		this.context=context;
		dialog = new Dialog(context,ResourcesUtil.getStyle("dialog"));
	}
	public void showUpGradeDialog(final Context context, final String code, String packageId){
		
	}
	
	/**
	 * The code picks which block fills the layout; a code other than "20001" to "20004" leaves the
	 * inflated layout unchanged. packageInfo is read only for "20002" and "20003".
	 */
	public void showUpGradeDialog(final Context context, final String code, final MemberPackageInfo packageInfo){
		
		View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("package_order_generic_dialog"), null);
		TextView tvTitle  = (TextView) view.findViewById(ResourcesUtil.getId("tvDialogTitle"));
		TextView tvShowContent= (TextView) view.findViewById(ResourcesUtil.getId("tvDialogShowContent"));
		TextView tvFailTip= (TextView) view.findViewById(ResourcesUtil.getId("tvDialogShowFailedTip"));
		TextView tvTipCenter= (TextView) view.findViewById(ResourcesUtil.getId("tvShowSimpleTipCenter"));
		View vLine = (View) view.findViewById(ResourcesUtil.getId("simpleLine"));
		TextView tvTipBottom= (TextView) view.findViewById(ResourcesUtil.getId("tvShowSimpleBottom"));
		LinearLayout llCharge= (LinearLayout) view.findViewById(ResourcesUtil.getId("llShowDialogBtn"));
		Button btnCancle= (Button) view.findViewById(ResourcesUtil.getId("btnCancle"));
		Button btnSure= (Button) view.findViewById(ResourcesUtil.getId("btnSure"));
		ImageView dismiss = (ImageView) view.findViewById(ResourcesUtil.getId("dialog_dismiss"));
		// Closing only dismisses the dialog, so the same instance can be shown again later.
		dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if ("20001".equals(code)) {
			tvTipCenter.setVisibility(View.VISIBLE);
			tvTipCenter.setText(ResourcesUtil.getRString("member_tip_uplevel_repeat"));
			vLine.setVisibility(View.VISIBLE);
			tvTitle.setText(ResourcesUtil.getRString("member_level_upgrade"));
			tvTipBottom.setVisibility(View.VISIBLE);
			tvTipBottom.setText(ResourcesUtil.getRString("member_tip_uplevel_repeat_info"));
			
		}else if ("20002".equals(code)) {
			tvTipCenter.setVisibility(View.VISIBLE);
			tvTipCenter.setText(ResourcesUtil.getRString("member_tip_highest_level"));
			vLine.setVisibility(View.VISIBLE);
			tvTitle.setText(ResourcesUtil.getRString("member_level_upgrade"));
			tvTipBottom.setVisibility(View.VISIBLE);
			String tipFormat = ResourcesUtil.getRString("member_tip_highest_level_info");
			// The format string takes the package name for its placeholder.
			String tip = String.format(tipFormat, packageInfo.getPackageName());
			tvTipBottom.setText(tip);
		}else if ("20003".equals(code)) {
			tvTitle.setText(ResourcesUtil.getRString("member_level_upgrade"));
			tvShowContent.setVisibility(View.VISIBLE);
			tvShowContent.setText(ResourcesUtil.getRString("member_unorder_content")+packageInfo.getPackageName());
			tvFailTip.setVisibility(View.VISIBLE);
			String tipFormat = ResourcesUtil.getRString("member_order_silver_unorder");
			String tip = String.format(tipFormat, packageInfo.getPackageName());
			tvFailTip.setText(tip);
			llCharge.setVisibility(View.VISIBLE);
			btnCancle.setText(ResourcesUtil.getRString("member_order_btn_unorder"));
			// In this layout the cancel button is relabelled as the unsubscribe action, and the
			// sure button keeps the user subscribed by just closing.
			btnCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Only a result of "20000" posts what=1, which makes the handler
							// dismiss the dialog; any other result leaves the dialog as it is.
							String s = OrderHelper.unOrderForMember(context, packageInfo.getPackageId());
							if ("20000".equals(s)) {
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			});
			
			btnSure.setText(ResourcesUtil.getRString("member_order_btn_continue"));
			btnSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else if("20004".equals(code)){
			tvTipCenter.setVisibility(View.VISIBLE);
			tvTipCenter.setText(ResourcesUtil.getRString("no_useful_package"));
			vLine.setVisibility(View.VISIBLE);
			tvTitle.setText(ResourcesUtil.getRString("member_level_upgrade"));
			tvTipBottom.setVisibility(View.VISIBLE);
			tvTipBottom.setText(ResourcesUtil.getRString("no_useful_package_info"));
		}
		// requestWindowFeature must run before content is set. A null decor view means the window
		// has not been built yet, which is true only on the first show. On later reuse the call is
		// skipped, since requesting a feature after content has been added throws an exception.
		if (dialog.getWindow().peekDecorView() == null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		}
		dialog.setContentView(view);
		Window dialogwindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogwindow.getAttributes();
		dialogwindow.setGravity(Gravity.CENTER);
		// Width is 90% of the display width, truncated to int: for example, 1080 px gives 972 px.
		p.width = (int) (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.9);
		dialogwindow.setAttributes(p);
		dialog.show();
	
	}
	
	
	private  void showProgressDialog(){
		// Keeps the returned dialog so the handler can close it when the worker thread reports
		// back.
		progressDialog = DialogManager.showProgressDialog(context, "提示","正在退订...", null,
				null, false, true);
	}
	
	/**
	 * Does nothing when no progress dialog is open, and clears the field so repeat calls are also
	 * no-ops.
	 */
	private void dismisProgressDialog(){
		if (null!=progressDialog) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs this
	 * helper, so messages from the worker threads run there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed for every message, including an unknown what value,
			// before the switch runs.
			dismisProgressDialog(); 
			switch (msg.what) {
			case 1:
				if (null!=dialog) {
					dialog.dismiss();
				}
				
				break;
            
			// what=2 marks a failed unsubscribe: the dialog closes and a short toast is shown.
			case 2:
				if (null!=dialog) {
					dialog.dismiss();
				}
				ToastManager.showShort(context,"退订失败！");
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Status "0" shows the unsubscribe and keep buttons with a formatted tip. Status "1" shows
	 * only the repeat-unsubscribe tip. Any other status shows the title and content with the
	 * fail-tip view visible but left with its layout text.
	 */
	public void unOrderMember(final MemberPackageInfo info){
		View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("package_order_generic_dialog"), null);
		TextView tvTitle  = (TextView) view.findViewById(ResourcesUtil.getId("tvDialogTitle"));
		TextView tvShowContent= (TextView) view.findViewById(ResourcesUtil.getId("tvDialogShowContent"));
		TextView tvFailTip= (TextView) view.findViewById(ResourcesUtil.getId("tvDialogShowFailedTip"));
		LinearLayout llCharge= (LinearLayout) view.findViewById(ResourcesUtil.getId("llShowDialogBtn"));
		Button btnCancle= (Button) view.findViewById(ResourcesUtil.getId("btnCancle"));
		Button btnSure= (Button) view.findViewById(ResourcesUtil.getId("btnSure"));
		ImageView dismiss = (ImageView) view.findViewById(ResourcesUtil.getId("dialog_dismiss"));
		dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		tvTitle.setText(ResourcesUtil.getRString("unorder_migu_member"));
		tvShowContent.setVisibility(View.VISIBLE);
		tvShowContent.setText(ResourcesUtil.getRString("member_unorder_content")+info.getPackageName());
		tvFailTip.setVisibility(View.VISIBLE);
		if ("0".equals(info.getPackageStatus())) {
			llCharge.setVisibility(View.VISIBLE);
			btnCancle.setText(ResourcesUtil.getRString("member_order_btn_unorder"));
			btnCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The progress dialog opens before the thread starts, so it is in place by the
					// time the handler tries to close it.
					showProgressDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Every result is posted: "20000" sends what=1 (dismiss), and anything
							// else sends what=2 (dismiss and failure toast).
							String s = OrderHelper.unOrderForMember(context, info.getPackageId());
							if ("20000".equals(s)) {
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								mHandler.sendMessage(msg);

							}else {
									Message msg = mHandler.obtainMessage();
									msg.what =2;
									mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			});
			
			btnSure.setText(ResourcesUtil.getRString("member_order_btn_continue"));
			btnSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// The fail tip names the package through the format placeholder.
			String failTipFormat = ResourcesUtil.getRString("member_unorder_bronze_info");
			String failTip = String.format(failTipFormat, info.getPackageName());
			tvFailTip.setText(failTip);
		}else if ("1".equals(info.getPackageStatus())) {
			tvFailTip.setText(ResourcesUtil.getRString("member_tip_unorder_repeat"));
		}
		
		if (dialog.getWindow().peekDecorView() == null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		}
		dialog.setContentView(view);
		Window dialogwindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogwindow.getAttributes();
		dialogwindow.setGravity(Gravity.CENTER);
		p.width = (int) (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.9);
		dialogwindow.setAttributes(p);
		dialog.show();
	
	}
}
