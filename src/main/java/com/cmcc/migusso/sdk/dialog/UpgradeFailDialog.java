/*
 * Fixed-text notice inflated from the layout resource sso_dialog_upgrade_fail. onCreate sets up a
 * centered window that the back key can close, then attaches an UpgradeFailOkClickListener, given
 * this dialog, to the OK view.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;

/**
 * 升级失败提醒对话框
 */
public final class UpgradeFailDialog extends Dialog {

    /**
     * 业务相关上下文
     */
    private Context context;
    /**
     * 确认按钮
     */
    private TextView okView;

    /**
     * 构造函数
     * 
     * @param context
     *            业务相关上下文
     */
    public UpgradeFailDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView; the other window settings may be
        // applied before it, as here.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 设置屏幕居中显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // 点击屏幕外不关闭对话框，返回键可关闭
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // 显示UI
        setContentView(ResourceUtil.getLayoutId(this.context,
                "sso_dialog_upgrade_fail"));
        // The view exists only after setContentView above, so this lookup must stay below it.
        okView = (TextView) this.findViewById(ResourceUtil.getId(this.context,
                "sso_upgrade_fail_dg_ok_tv"));
        okView.setOnClickListener(new UpgradeFailOkClickListener(this));
    }
}
