/*
 * Two-button prompt inflated from the layout resource sso_dialog_upgrade_remind, with its views
 * and listeners set in onCreate on first show. Cancel closes it and shows an UpgradeFailDialog on
 * the same context. OK closes it and starts UpgradeUserActivity, passing the stored user name
 * under the extra key USER_NAME.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.util.ResourceUtil;

/**
 * 升级提醒对话框
 */
public class UpgradeRemindDialog extends Dialog {

    /**
     * 业务相关上下文
     */
    Context context;

    /**
     * 取消按钮
     */
    private TextView cancelView;

    /**
     * 确认按钮
     */
    private TextView okView;

    
    /**
     * Passed to UpgradeUserActivity as the USER_NAME extra when OK is tapped.
     */
    String userName;
    
    public UpgradeRemindDialog(Context context, String userName) {
        super(context);
        this.context = context;
        this.userName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 设置屏幕居中显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // 点击屏幕外不关闭对话框，返回键可关闭
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // 显示UI
        setContentView(ResourceUtil.getLayoutId(context ,
                "sso_dialog_upgrade_remind"));
        cancelView = (TextView) findViewById(ResourceUtil.getId(context, "sso_upgraderemind_dg_cacel_tv"));
        okView = (TextView) findViewById(ResourceUtil.getId(context, "sso_upgraderemind_dg_ok_tv"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fail dialog is shown whether or not this dialog was still showing.
                if (UpgradeRemindDialog.this != null && UpgradeRemindDialog.this.isShowing()) {
                    UpgradeRemindDialog.this.dismiss();
                }
                UpgradeFailDialog upgradeFailDialog = new UpgradeFailDialog(UpgradeRemindDialog.this.context);
                upgradeFailDialog.show();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts only inside the isShowing branch, so a click that arrives
                // after the dialog has been dismissed starts nothing.
                if (UpgradeRemindDialog.this != null && UpgradeRemindDialog.this.isShowing()) {
                    UpgradeRemindDialog.this.dismiss();
                    // Uses the same context the dialog was created with to start the activity.
                    Intent intent = new Intent(context, UpgradeUserActivity.class);
                    intent.putExtra("USER_NAME", userName);
                    context.startActivity(intent);
                }
            }
        });
    }

}
