/*
 * Modal busy indicator built entirely in code: a spinning image above a short text on a
 * translucent black rounded panel. Both constructors store the text and build the view tree at
 * once, so the rotation starts at construction. onCreate, which runs on first show, makes the
 * window titleless, centered, 80% opaque and not cancelable, then installs the prebuilt view. Only
 * a dismiss call from code can close it.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.ViewUtil;

/**
 * loading界面
 */
public final class LoadingDialog extends Dialog {

    /**
     * 业务相关上下文
     */
    private Context context;
    /**
     * 根控件
     */
    private View rootView;
    /**
     * loading图片
     */
    private ImageView loadingImage;
    /**
     * 提示控件
     */
    private TextView loadingText;
    /**
     * 提示文字
     */
    private String text;

    /**
     * 构造函数
     * 
     * @param context
     *            业务相关上下文
     */
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        // Default prompt used when no text is given.
        this.text = "处理中";
        this.rootView = createLoadingView();
    }

    /**
     * 构造函数
     * 
     * @param context
     *            业务相关上下文
     * @param text
     *            提示文字
     */
    public LoadingDialog(Context context, String text) {
        super(context);
        this.context = context;
        // Stored before createLoadingView, which passes it to the TextView. Reassigning the field
        // later does not change what is displayed.
        this.text = text;
        this.rootView = createLoadingView();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 设置屏幕居中显示,不透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window alpha combines with the panel's own translucent color, so the panel looks
        // more transparent than either value gives alone.
        params.alpha = 0.8f;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // 对话框不受返回键和Touch屏幕外关闭
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it, so the owner must call dismiss when
        // the work ends.
        setCancelable(false);
        // 显示UI
        setContentView(this.rootView);

    }

    /**
     * 创建loading控件
     * 
     * @return loading控件
     */
    private View createLoadingView() {
        LinearLayout contentView = new LinearLayout(this.context);
        // The WRAP_CONTENT height lets the panel grow to fit the image, the text and their
        // margins.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 创建背景
        float r = ViewUtil.dpToPx(this.context, 5);
        // Eight equal radii round all four corners by 5dp, and the null inner shapes give a filled
        // panel.
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable backgroundDrawable = new ShapeDrawable(
                roundRectShape);
        // 设置背景透明度

        backgroundDrawable.getPaint()
                .setColor(0xBB000000);
        contentView.setBackgroundDrawable(backgroundDrawable);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // loading图片
        this.loadingImage = new ImageView(this.context);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                ViewUtil.dpToPx(this.context, 26),
                ViewUtil.dpToPx(this.context, 26));
        loadingParams.setMargins(0, ViewUtil.dpToPx(this.context, 12), 0,
                ViewUtil.dpToPx(this.context, 10));
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingImage.setLayoutParams(loadingParams);
        // The image is loaded from assets by name through ViewUtil and set as the background, so
        // it stretches to fill the 26dp square.
        loadingImage.setBackgroundDrawable(ViewUtil.loadAssetDrawable(
                this.context, "sso_loading"));
        // Pivots at the image center (0.5 of its own width and height). It makes one full turn
        // every 1500ms with a linear interpolator and restarts without end, which gives a steady
        // spin; fillAfter keeps the last frame.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1500);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        loadingImage.startAnimation(animation);

        // loading提示信息
        this.loadingText = new TextView(this.context);
        LinearLayout.LayoutParams progressTVParams = new LinearLayout.LayoutParams(
                ViewUtil.dpToPx(this.context, 141),
                ViewUtil.dpToPx(this.context, 25));
        // The 12dp bottom margin matches the 12dp top margin above the image, so the content has
        // even padding at top and bottom.
        progressTVParams.bottomMargin = ViewUtil.dpToPx(this.context,
                12);
        loadingText.setLayoutParams(progressTVParams);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(13);
        loadingText.setText(this.text);

        contentView.addView(loadingImage);
        contentView.addView(loadingText);
        return contentView;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

}
