/*
 * URL span whose link text is drawn underlined in mColorUp instead of the default link colour. A
 * second colour, mColorDown, is stored and exposed through getColorDown, but updateDrawState does
 * not apply it.
 */
package com.garvezo.openx.ui.view;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.garvezo.openx.ui.UIConst;

/**
 * 自定义视图：带颜色的URL打开协议
 * URLSpan自带有下划线，通过这个类设置链接颜色
 * @see android.text.style.URLSpan
 */

public class MyUrlSpan extends URLSpan {

    int mColorUp = UIConst.BORDER_COLOR_BTN;
    int mColorDown = UIConst.PRESSED_COLOR;

    public MyUrlSpan(String url) {
        super(url);
    }

    public MyUrlSpan(String url, int color) {
        super(url);
        mColorUp = color;
    }

    public MyUrlSpan(String url, int colorDown, int colorUp) {
        super(url);
        mColorDown = colorDown;
        mColorUp = colorUp;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColorUp);
        ds.setUnderlineText(true);
    }

    /**
     * Returns the length of the URL string, not the length of the text the span covers.
     */
    public int length() {
        return this.getURL().length();
    }

    public int getColorDown() {
        return mColorDown;
    }

    public int getColorUp() {
        return mColorUp;
    }
}
