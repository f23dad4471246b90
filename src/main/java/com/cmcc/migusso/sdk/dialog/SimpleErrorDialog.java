/*
 * Error notice inflated from the layout resource named sso_dialog_simpe_err. The constructor
 * stores the message. onCreate, which runs on first show, sets up the window, shows the message
 * and passes this dialog to an ErrorOkClickListener on the OK view.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;

/**
 * 错误提示对话框
 */
public final class SimpleErrorDialog extends Dialog {

    /**
     * 业务相关上下文
     */
    private Context context;
    /**
     * 错误提示信息
     */
    private TextView errorTextView;
    /**
     * 错误提示信息
     */
    private String message;
    /**
     * 确定按钮
     */
    private TextView okButton;

    /**
     * @param context
     *            业务相关上下文
     * @param message
     *            错误提示信息
     */
    public SimpleErrorDialog(Context context, String message) {
        super(context);
        this.context = context;
        // The message is only stored here; the text view is found and filled in onCreate.
        this.message = message;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 显示UI
        setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_simpe_err"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置屏幕居中显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Full-width, centered window. The back key closes it but outside touches do not.
        params.width = LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // 点击屏幕外不关闭对话框，返回键可关闭
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // The view is looked up by resource name through ResourceUtil. The lookup must follow
        // setContentView, or findViewById has nothing to search.
        this.errorTextView = (TextView) this 
                .findViewById(ResourceUtil.getId(this.context, "sso_errortip_tv"));
        this.errorTextView.setText(this.message);

        this.okButton = (TextView) this.findViewById(ResourceUtil.getId(this.context, "sso_errorok_btn"));
        this.okButton.setOnClickListener(new ErrorOkClickListener(this));
    }
}
