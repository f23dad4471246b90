/*
 * Base for dialogs whose views are built in code. Each constructor first picks a theme color from
 * the app id that MiguUI reports, then asks the subclass to build its view tree with
 * createContentView, so subclasses can read themeColor while building. The first onCreate, which
 * runs on first show, makes the window titleless, centered and transparent, sets the cancel rules,
 * installs the prebuilt view and then calls bindEvents. createBackgroundDrawable gives subclasses
 * a shared white rounded panel.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.util.ViewUtil;

/**
 * 对话框基类，以白色圆角为背景的样式
 */

public abstract class BaseDialog extends Dialog {

    /**
     * 业务相关上下文
     */
    protected Context context;

    /**
     * 根控件
     */
    protected View contentView;

    /**
     * 默认主题色
     */
    protected int themeColor;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // 获取第三方的appId
        String appId = MiguUI.getInstance().getAppid();
        // Must run before createContentView, which reads themeColor.
        applyThemeColor(appId);

        // createContentView runs inside this super constructor, before subclass field
        // initializers. A subclass field it assigns must therefore have no initializer, or the
        // initializer would overwrite the assigned value.
        contentView = createContentView();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // 获取第三方的appId
        String appId = MiguUI.getInstance().getAppid();
        applyThemeColor(appId);

        contentView = createContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏对话框标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the rounded corners of the panel from
        // createBackgroundDrawable show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 设置屏幕居中显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // 点击屏幕外不关闭对话框，返回键可关闭
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // 显示UI
        setContentView(contentView);

        // Runs after setContentView, and once for each onCreate, so subclasses wire listeners onto
        // views that are already installed.
        bindEvents();

    }

    /**
     * 创建控件，子类必须实现<br>
     * 内部其它控件由子类实现，本抽象类不对其它控件提供统一规范定制<br>
     * 最外层实例为LinearLayout
     */
    protected abstract View createContentView();

    /**
     * 对子控件注册事件，子类必须实现
     */
    protected abstract void bindEvents();
    
    /**
     * 创建统一的background
     */
    protected final Drawable createBackgroundDrawable() {
        // The 5dp corner radius is converted to pixels. The eight values are x/y radius pairs for
        // the four corners, and the null inset and inner radii give a filled shape.
        float r = ViewUtil.dpToPx(context, 5);
        float[] outerR = new float[] {r, r, r, r, r, r, r, r};
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable backgroundDrawable = new ShapeDrawable(roundRectShape);

        backgroundDrawable.getPaint().setColor(Color.WHITE);
 
        return backgroundDrawable;
    }
    
    /**
     * 根据appId选择主题色，未匹配时使用MiguUI设置的主题色，未设置则为灰色
     */
    private void applyThemeColor(String appId) {
        
        // A null or empty id gives gray without consulting MiguUI. Otherwise the id is matched by
        // substring, so an id that contains a listed fragment anywhere selects that pair's fixed
        // color. Branches are checked top to bottom and the first match wins.
        if(TextUtils.isEmpty(appId)) {
            themeColor = Color.GRAY;
            return;
        }
        if (appId.contains("206004") || appId.contains("012500")) {
            themeColor = 0xFF6CB730;
        } else if (appId.contains("205004") || appId.contains("012400")) {
            themeColor = 0xFF770266;
        } else if (appId.contains("220006") || appId.contains("012100")) {
            themeColor = 0xFFF8235A;
        } else if (appId.contains("203005") || appId.contains("012300")) {
            themeColor = 0xFFEE9617;
        } else if (appId.contains("204001") || appId.contains("012200")) {
            themeColor = 0xFF10BEC2;
        } else {
            // A MiguUI theme color of 0 counts as unset and gives gray; any other value is used as
            // is.
            if (MiguUI.getInstance().getThemeColor() == 0) {
                themeColor = Color.GRAY;
                return;
            }
            themeColor = MiguUI.getInstance().getThemeColor();
        }
    }

}
