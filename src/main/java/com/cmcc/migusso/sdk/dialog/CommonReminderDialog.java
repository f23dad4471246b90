/*
 * One-button notice: a title, a message and a themed confirm row, laid out in code on the
 * BaseDialog white panel. The two text constructors fill the title and message after the super
 * constructor has built the views, and pick the message alignment from its length. Tapping confirm
 * closes the dialog and, unless the byte-flag constructor was used, also finishes the context. The
 * click handler casts that context to Activity, so it must be one.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.ViewUtil;

/**
 * 提示对话框
 */
public class CommonReminderDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    /**
     * Its initializer runs after the super constructor, so the flag is true when every constructor
     * body starts; only the byte-flag constructor clears it.
     */
    private boolean finishOnConfirm = true;

    /**
     * Leaves the title and message empty, as createContentView set them, and keeps finishOnConfirm
     * true.
     */
    public CommonReminderDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonReminderDialog(Context context, String title, String message) {
        super(context);
        // The views exist here because the BaseDialog constructor has already called
        // createContentView.
        titleView.setText(title);
        messageView.setText(message);
        // Longer messages are left-aligned and shorter ones centered. For example, a 20-character
        // message gets LEFT|CENTER_VERTICAL, while a 16-character one stays centered.
        if (messageView.getText().length() > 16) {
            messageView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The byte parameter is never read. Only its type tells this overload apart from the
     * two-string one, and choosing it keeps the Activity open on confirm.
     */
    public CommonReminderDialog(Context context, String title, String message, @SuppressWarnings("unused") byte notFinishActivityOnConfirm) {
        super(context);
        finishOnConfirm = false;
        titleView.setText(title);
        messageView.setText(message);
        if (messageView.getText().length() > 16) {
            messageView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected final View createContentView() {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setBackgroundDrawable(createBackgroundDrawable());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.width = ViewUtil.dpToPx(context, 325);
        contentView.setLayoutParams(params);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // 标题
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47));
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(17);
        titleView.setText("");

        TextView titleDivider = new TextView(context);
        LinearLayout.LayoutParams titleDividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 1));
        titleDivider.setLayoutParams(titleDividerParams);
        titleDivider.setBackgroundColor(Color.LTGRAY);

        // 提示信息
        messageView = new TextView(context);
        // The message area is a fixed 74dp high whatever the text length. The 15dp side padding
        // keeps left-aligned text off the panel edges.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 74));
        messageView.setLayoutParams(messageParams);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(17);
        messageView.setText("");
        messageView.setPadding(ViewUtil.dpToPx(context, 15), 0, ViewUtil.dpToPx(context, 15), 0);

        TextView messageDivider = new TextView(context);
        LinearLayout.LayoutParams messageDividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 1));
        messageDivider.setLayoutParams(messageDividerParams);
        // The divider above the confirm row and the confirm text use the theme color, while the
        // title divider stays light gray.
        messageDivider.setBackgroundColor(themeColor);

        // 确定
        confirmView = new TextView(context);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47));
        confirmView.setLayoutParams(confirmParams);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setTextColor(themeColor);
        confirmView.setTextSize(17);
        confirmView.setText("确定");

        contentView.addView(titleView);
        contentView.addView(titleDivider);
        contentView.addView(messageView);
        contentView.addView(messageDivider);
        contentView.addView(confirmView);

        LinearLayout rootView = new LinearLayout(context);
        rootView.addView(contentView);

        return rootView;
    }

    @Override
    protected final void bindEvents() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (CommonReminderDialog.this != null
                        && CommonReminderDialog.this.isShowing()) {
                    CommonReminderDialog.this.dismiss();
                }
                // finish is skipped when the Activity is already finishing or when finishOnConfirm
                // was cleared.
                if(!((Activity)context).isFinishing() && finishOnConfirm) {
                    ((Activity)context).finish();
                }
            }
        });
    }
    

}
