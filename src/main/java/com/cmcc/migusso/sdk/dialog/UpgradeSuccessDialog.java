/*
 * Shows a centered dialog from a layout looked up by name, with no title and a transparent window,
 * and runs an optional callback when its OK text is tapped. setCallBack may be called at any time
 * before the tap, because the click handler reads the field only when it fires. onCreate builds
 * the window and wires the handler, which first dismisses the dialog and then calls the callback.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.util.ResourceUtil;

public final class UpgradeSuccessDialog extends Dialog {
    private Context context;
    /**
     * Package-visible and read at click time; when it is null, a tap only dismisses the dialog.
     */
    ICallBack callBack;
    private TextView okTextView;
    public UpgradeSuccessDialog(final Context paramContext) {
        super(paramContext);
        context = paramContext;
    }
    public final void setCallBack(final ICallBack cb) {
        callBack = cb;
    }
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // With outside touches and the back key both disabled, the user can close the dialog only
        // through the OK view.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_upgrade_success"));
        // findViewById finds the view only after setContentView has inflated the layout, so this
        // order must stay.
        okTextView = (TextView) this.findViewById(ResourceUtil.getId(context, "sso_upgrade_success_dg_ok_tv"));
        okTextView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.callback();
                }
            }
        });

    }
}
