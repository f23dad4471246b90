/*
 * Shows the user-agreement page, built in code with no layout file. initVariables reads the
 * agreement's string resource id from MiguUI. createContentView stacks a title bar, a centred
 * heading and a scrolling body that holds that string. initListeners uses the titleBar that
 * createContentView creates, so the content view must be built before listeners are attached.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.view.CBAlignTextView;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ViewUtil;

public class UserProtocolActivity extends BaseActivity {

    private TitleBar titleBar;
    /**
     * A string resource id from MiguUI; if it cannot be resolved, the body stays empty.
     */
    private int protocolResId;

    @Override
    protected final void initVariables() {
        protocolResId = MiguUI.getInstance().getUserProtocol();
    }

    @Override
    protected final View createContentView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBar(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtil.dpToPx(context, 41));
        titleBar.setLayoutParams(layoutParams);
        titleBar.setTitle("使用协议");
        titleBar.showDivider();

        TextView protocolTitle = new TextView(context);
        LinearLayout.LayoutParams protocolTitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        protocolTitleParams.setMargins(0, ViewUtil.dpToPx(context, 25), 0,
                ViewUtil.dpToPx(context, 25));
        protocolTitle.setLayoutParams(protocolTitleParams);

        protocolTitle.setText("《示例用户使用协议》");
        protocolTitle.setGravity(Gravity.CENTER);
        protocolTitle.setTextColor(Color.BLACK);
        protocolTitle.setTextSize(20f);

        ScrollView protocolWrap = new ScrollView(context);
        LinearLayout.LayoutParams protocoolWrapParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        protocoolWrapParams.setMargins(ViewUtil.dpToPx(context, 20), 0,
                ViewUtil.dpToPx(context, 20), 0);
        protocolWrap.setVerticalScrollBarEnabled(false);
        protocolWrap.setLayoutParams(protocoolWrapParams);

        CBAlignTextView protocoolText = new CBAlignTextView(context);
        LinearLayout.LayoutParams protocolTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        protocoolText.setLayoutParams(protocolTextParams);
        protocoolText.setTextSize(12f);
        // Adds no extra spacing and multiplies line height by 1.5.
        protocoolText.setLineSpacing(1f, 1.5f);
        try {
            // getString throws Resources.NotFoundException for an id that does not resolve; the
            // catch below logs it and leaves the body blank.
            String text = context.getResources().getString(protocolResId);
            if (!TextUtils.isEmpty(text)) {
                protocoolText.setText(text);
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
        }
        protocoolText.setTextColor(Color.parseColor("#999999"));

        protocolWrap.addView(protocoolText);

        layout.addView(titleBar);
        layout.addView(protocolTitle);
        layout.addView(protocolWrap);
        return layout;
    }

    @Override
    protected final void initViews() {
    }

    @Override
    protected final void initListeners() {
        // titleBar is assigned only in createContentView; calling this before that method runs
        // would throw a NullPointerException.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

}
