/*
 * Converts size strings from the config into pixels, scaling fixed sizes from a 480-pixel-wide
 * reference to the real screen width. init must run first; until then the scale factor stays 1.
 */
package com.garvezo.openx.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Function :
 * 基准屏幕宽度为480px
 **************************************************/
public class ViewPaserUtil {
    public static int SCREEN_WIDTH = 480;
    public static float DISPLAY_DENSITY = 1f; //屏幕宽度相对基准宽度的比例
    static final int REFERENCEWIDTH = 480;

    public static void init(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // For example, a 1080-pixel-wide screen gives 1080 / 480 = 2.25.
        DISPLAY_DENSITY = dm.widthPixels * 1f / REFERENCEWIDTH;
        SCREEN_WIDTH = dm.widthPixels;
    }

    /**
     * @param attrLen   属性设置的数值
     * @param controlLen 控件实际长度
     * @return 像素值
     */
    public static int parseSizeToPix(int controlLen, String attrLen) {
        float pix = controlLen;

        // Empty, null or "-2" keep controlLen. "50%" of 300 gives 150, and "40px" or "40" at a
        // scale of 2.25 gives 90. The result is truncated toward zero.
        if (!TextUtils.isEmpty(attrLen) && !"-2".equals(attrLen)) {
            int dotIndex = attrLen.indexOf("%");

            if (dotIndex > 0) {
                pix = (Float.parseFloat(attrLen.substring(0, dotIndex)) * controlLen) / 100F;
            } else {
                dotIndex = attrLen.indexOf("px");

                pix = dotIndex > 0 ? Integer.parseInt(attrLen.substring(0, dotIndex)) : Integer.parseInt(attrLen);
                pix *= DISPLAY_DENSITY;
            }
        }
        return (int) pix;
    }

    public static int parseSizeToPix(int attrLen) {
        return (int) (attrLen * DISPLAY_DENSITY);
    }

    public static int getRealSize(int value, String attr) {
        final int WRAP_CONTENT = -2;

        int realSize = value;

        // Only the exact string "-2" turns the value into -2; anything else returns it unchanged.
        if ((WRAP_CONTENT + "").equals(attr))
            realSize = WRAP_CONTENT;

        return realSize;
    }
}
