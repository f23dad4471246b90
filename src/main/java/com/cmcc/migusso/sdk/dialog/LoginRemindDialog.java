/*
 * Login failure notice inflated from the layout resource named sso_dialog_login_remind, which
 * ResourceUtil looks up by name at runtime. The constructor only stores the context, the account
 * and the message. onCreate, which runs on first show, sets up the window, fills in the error text
 * and attaches listeners to the forget-password and try-again views. The forget-password view is
 * hidden when the entered account is a phone number.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ResourceUtil;

/**
 * 登录提醒对话框
 */
public final class LoginRemindDialog extends Dialog {

    /**
     * 输入账号
     */
    String account;
    /**
     * 业务相关上下文
     */
    Context context;
    /**
     * 错误提示信息
     */
    private TextView errorTextView;
    /**
     * 忘记密码按钮
     */
    private TextView forgetPwdView;
    /**
     * 再试一遍按钮
     */
    private TextView tryAgainView;
    /**
     * 错误提示信息
     */
    private String message;

    /**
     * @param account
     *            输入的账号
     * @param context
     *            业务相关上下文
     * @param message
     *            错误提示信息
     */
    public LoginRemindDialog(Context context, String account, String message) {
        super(context);
        this.context = context;
        this.message = message;
        // Nothing is inflated yet; the views are found in onCreate, so they do not exist before
        // the dialog is first shown.
        this.account = account;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 显示UI
        setContentView(ResourceUtil.getLayoutId(context,
                "sso_dialog_login_remind"));
        // The window settings come after setContentView here, but requestWindowFeature above must
        // still come before it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置屏幕居中显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The window spans the full width, and the inflated layout decides how much of that width
        // is drawn.
        params.width = LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // 点击屏幕外不关闭对话框，返回键可关闭
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        this.errorTextView = (TextView) findViewById(ResourceUtil.getId(
                this.context, "sso_errortip_tv"));
        this.errorTextView.setText(this.message);

        this.forgetPwdView = (TextView) findViewById(ResourceUtil.getId(
                this.context, "sso_forgetpwd_tv"));
        this.tryAgainView = (TextView) findViewById(ResourceUtil.getId(
                this.context, "sso_tryagain_tv"));

        // A null account skips the check and leaves the forget-password view visible. So does any
        // account that PhoneUtil does not accept as a phone number.
        if (this.account != null) {
            // 判断输入的账号是否是手机号
            if (PhoneUtil.isPhoneNumber(this.account)) {
                this.forgetPwdView.setVisibility(View.GONE);
            }
        }
        // Both listeners receive this dialog instance.
        this.forgetPwdView.setOnClickListener(new ForgetPasswordClickListener(LoginRemindDialog.this));
        this.tryAgainView.setOnClickListener(new TryAgainClickListener(LoginRemindDialog.this));
    }

}
