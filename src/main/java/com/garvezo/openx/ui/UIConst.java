/*
 * Holds app-wide UI settings: colors parsed once from hex strings, text sizes, default screen
 * size, and padding and corner radius values. The padding and radius fields start at base sizes;
 * init() resets them through restore() and then multiplies them by sDpi, so sDpi must be set
 * before init() is called. init() also builds the three corner-radius arrays from the scaled
 * radius.
 */
package com.garvezo.openx.ui;

import android.graphics.Color;

public class UIConst {

    public static final String BASETAG = "MiguYuLe-";
    public static final String MIGUFUN_PACKAGE_NAME = "com.zendarel.g.fun";
    public enum GroupMode {
        ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER, ALIGN_ENDS_BOTH, ALIGN_SPREAD
    }

    public static final int BORDER_SIZE = 2;
    public static final int BORDER_COLOR_BTN = Color.parseColor("#8fc31f");
    public static final int FILL_COLOR_BTN = BORDER_COLOR_BTN;
    public static final int PRESSED_COLOR = Color.parseColor("#00eeaa");

    public static final int BG_COLOR_CHILDTITLE = Color.parseColor("#E5E5E5");
    public static final int BG_COLOR_LINE = Color.parseColor("#D5D5D5");
    public static final int BG_COLOR_CONVERT = Color.parseColor("#F7F7F7");

    public static final int BG_COLOR_ENTER = Color.parseColor("#f8b62d");
    public static final int BG_COLOR_ENTER_PRESS = Color.parseColor("#eba006");
    public static final int COLOR_CENTER_PRESS = Color.parseColor("#082a44");
    public static final int BG_COLOR_EXIT = Color.parseColor("#ff8500");
    public static final int BG_COLOR_EXIT_PRESS = Color.parseColor("#da7201");

    public static final int BG_COLOR_BTN_PRESS = Color.parseColor("#7eb40b");
    public static final int BG_COLOR_LINE_PRESS = Color.parseColor("#e2ffa4");
    /**
     * Text sizes are not touched by init() or restore(), so they stay unscaled by sDpi.
     */
    public static int TEXT_SIZE_S = 12;
    public static int TEXT_SIZE_XS = 14;
    public static int TEXT_SIZE_XXS = 15;
    public static int TEXT_SIZE = 16;
    public static int TEXT_SIZE_B = 18;
    public static int TEXT_SIZE_XB = 20;
    public static int TEXT_SIZE_XB_S = 24;
    public static int TEXT_SIZE_XXB = 25;
    public static int TEXT_SIZE_XXXB = 28;

    /**
     * Default screen size; neither init() nor restore() changes these values.
     */
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 800;
    /** 圆角的半径 */
    public static float ROUND = 6;

    /**
     * 间隔的距离大小s表示small，m表示middle,b表示before,xb表示extra
     * before,xxb表示more extra before
     */
    public static int PADDING_S = 2;
    public static int PADDING = 5;
    public static int PADDING_M = 10;
    public static int PADDING_B = 15;
    public static int PADDING_XB = 20;
    public static int PADDING_XXB = 30;

    /**
     * Scale factor read only by init(); the default of 1.0 leaves paddings and radius at their
     * base sizes.
     */
    public static float sDpi = 1.0f;

    /**
     * Stays null until init() runs, as do LEFT_ROUNDS and RIGHT_ROUNDS.
     */
    public static float[] ROUNDS;
    /** 只有左边角是圆角的数组 */
    public static float[] LEFT_ROUNDS;
    /** 只有右边角是圆角的数组 */
    public static float[] RIGHT_ROUNDS;

    public static void init() {
        // Resetting first keeps repeated calls from compounding: with sDpi 2, calling init() twice
        // leaves PADDING at 10 rather than 20.
        restore();
        // Compound assignment to an int casts the float product back and truncates it: with sDpi
        // 1.5, PADDING goes 5 to 7.5 to 7 and PADDING_S goes 2 to 3, while the float ROUND keeps
        // 9.0.
        PADDING_S *= sDpi;
        PADDING *= sDpi;
        PADDING_M *= sDpi;
        PADDING_B *= sDpi;
        PADDING_XB *= sDpi;
        PADDING_XXB *= sDpi;
        ROUND *= sDpi;

        // The arrays are built after scaling, so they hold the scaled radius; each of the eight
        // values is one half of an x/y radius pair, two per corner.
        ROUNDS = new float[] {
                ROUND, ROUND, ROUND, ROUND, ROUND, ROUND, ROUND, ROUND };
        // Only the first two and last two entries are non-zero, matching the existing comment that
        // only the left corners are rounded; RIGHT_ROUNDS below sets the middle four instead.
        LEFT_ROUNDS = new float[] { ROUND, ROUND, 0, 0, 0, 0, ROUND, ROUND };
        RIGHT_ROUNDS = new float[] { 0, 0, ROUND, ROUND, ROUND, ROUND, 0, 0 };
    }

    public static void restore() {
        PADDING_S = 2;
        PADDING = 5;
        PADDING_M = 10;
        PADDING_B = 15;
        PADDING_XB = 20;
        PADDING_XXB = 30;
        ROUND = 6;
    }
}
