/*
 * Turns a view's style attributes from a ViewAttributeSet into ready-to-use fields: size strings,
 * margins, padding, an absolute or window-fixed position, scroll mode, background, border radius,
 * status bar color and layout gravity. All parsing happens once, in the constructor. Margins,
 * padding, position offsets and radius are multiplied by ViewPaserUtil.DISPLAY_DENSITY and
 * truncated to int. Width and height stay as raw strings for the views to resolve later. Views in
 * this package read the protected and package fields directly, while the getters return margins
 * and position as new arrays. clone gives a copy whose width and height strings are duplicated.
 */
package com.garvezo.openx.parse.virtualView;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.garvezo.openx.parse.ViewPaserUtil;

/**
 * 所有view的style
 * Use the layout property to achieve different layouts. It contains:
 * width, height, position, fixed, margin, padding, scrollable, background, border-radius, alignLayout...
 * Property formats:
 * <1>. sizes: width, height
 * <1>. position and fixed:    (x,y or x,y,corner)
 * <1>. margin and padding:    (top,right,bottom,left or top,horizontal,bottom or vertical,horizontal or all)
 * <1>. alignLayout
 */
public class ViewStyle implements Cloneable {
    /**
     * Attribute keys looked up in the ViewAttributeSet; all three separators are a comma, so
     * margin, padding, position and fixed values are comma-separated lists.
     */
    public static final String FIELD_WINDOW_FIX = "fixed";
    public static final String FIELD_POSITION = "position";
    public static final String FIELD_POSITION_SEPERATE = ",";

    public static final String FIELD_HEIGHT = "height";
    public static final String FILED_WIDTH = "width";
    public static final String FIELD_MARGIN = "margin";
    public static final String FIELD_BACKGROUND_COLOR = "background-color";
    public static final String FIELD_BACKGROUND_IMG = "background-image";
    public static final String FIELD_MARGIN_SEPERATE = ",";
    public static final String FIELD_PADDING = "padding";
    public static final String FIELD_PADDING_SEPERATE = ",";
    public static final String FIELD_ALIGN = "align";
    public static final String FIELD_VALIGN = "valign";
    public static final String FIELD_LAYOUT_ALIGN = "alignLayout";
    public static final String FIELD_SCROLL = "scrollable";
    public static final String FIELD_SYSTEM_BAR_BG = "system_bar_bgcolor";
    public static final String FIELD_BORDER_RADIUS = "border-radius";
    /**
     * 固定左-上
     */
    public static final int POSITION_LEFT_TOP = 0;
    /**
     * 固定左-下
     */
    public static final int POSITION_LEFT_BOTTOM = 1;
    /**
     * 固定右-下
     */
    public static final int POSITION_RIGHT_BOTTOM = 2;
    /**
     * 固定右-上
     */
    public static final int POSITION_RIGHT_TOP = 3;
    /**
     * 不能滚动
     */
    public static final int SCROLL_NONE = 0;
    /**
     * 垂直滚动
     */
    public static final int SCROLL_VERTICAL = 1;
    /**
     * 水平滚动
     */
    public static final int SCROLL_HORIZONTAL = 2;
    /**
     * width
     */
    protected String mWidth = null;
    /**
     * height
     */
    protected String mHeight = null;

    /**
     * 可见
     */
    protected int mVisibility = View.VISIBLE;

    /**
     * 边距
     */
    protected int mMarginLeft = 0;
    /**
     * These hold the raw numbers parsed from the margin attribute until the end of the
     * constructor, where all four are scaled to pixels.
     */
    protected int mMarginTop = 0;
    protected int mMarginRight = 0;
    protected int mMarginBottom = 0;

    /**
     * padding
     */
    protected int mPaddingLeft = 0;
    /**
     * Like the margins, these hold unscaled values until the constructor's last density step.
     */
    protected int mPaddingTop = 0;
    protected int mPaddingRight = 0;
    protected int mPaddingBottom = 0;

    /**
     * align layout gravity
     */
    protected int mLayoutGravity = -1;

    /**
     * 定位的角和偏移
     */
    int mPositionCorner = ViewStyle.POSITION_LEFT_TOP;
    /**
     * Pixel offsets from the chosen corner, already scaled by density; both the position and the
     * fixed attribute write them, and fixed is parsed second, so its values win when both are
     * given.
     */
    int mPositionX = 0;//px
    int mPositionY = 0;//px
    /**
     * Set only when a non-empty position attribute is present.
     */
    boolean mIsAbsolutePosition = false;

    /**
     * Set only when a non-empty fixed attribute is present; such a view also gets 100% width and
     * height unless sizes were given.
     */
    boolean mIsWindowView = false;
    /**
     * 是否可滚动
     */
    protected int mScrollable = ViewStyle.SCROLL_NONE;

    /**
     * 背景颜色
     */
    protected int mBackgroundColor = 0xFFFFFF;

    /**
     * 背景图片
     */
    protected String mBackgroundImg = null;

    /**
     * 圆角
     */
    protected int border_radius = 0;

    /**
     * 状态栏颜色
     */
    protected int mSystemBarBackground = -1;

    /**
     * Reads every attribute once; a malformed number or color makes Integer.parseInt or
     * Color.parseColor throw, so the whole style fails to build.
     */
    public ViewStyle(ViewAttributeSet attrSet) {
        mWidth = attrSet.getStrAttribute(FILED_WIDTH);
        mHeight = attrSet.getStrAttribute(FIELD_HEIGHT);

        //margin
        String marginStr = attrSet.getStrAttribute(ViewStyle.FIELD_MARGIN);
        // CSS-like shorthand: "1,2,3,4" is top,right,bottom,left; "1,2,3" gives top 1, left and
        // right 2, bottom 3; "5,10" gives top and bottom 5, left and right 10; "8" sets all sides.
        // Five or more parts leave all margins at 0.
        if (!TextUtils.isEmpty(marginStr)) {
            String[] st = marginStr.split(ViewStyle.FIELD_MARGIN_SEPERATE);
            if (st.length == 4) {
                mMarginTop = Integer.parseInt(st[0]);
                mMarginRight = Integer.parseInt(st[1]);
                mMarginBottom = Integer.parseInt(st[2]);
                mMarginLeft = Integer.parseInt(st[3]);
            } else if (st.length == 3) {
                mMarginTop = Integer.parseInt(st[0]);
                mMarginLeft = mMarginRight = Integer.parseInt(st[1]);
                mMarginBottom = Integer.parseInt(st[2]);
            } else if (st.length == 2) {
                mMarginTop = mMarginBottom = Integer.parseInt(st[0]);
                mMarginLeft = mMarginRight = Integer.parseInt(st[1]);
            } else if (st.length == 1) {
                mMarginBottom = mMarginRight = mMarginTop = mMarginLeft = Integer
                        .parseInt(st[0]);
            }
        }

        //padding
        String paddingStr = attrSet.getStrAttribute(ViewStyle.FIELD_PADDING);
        // Same shorthand rules as margin, applied to the four padding fields.
        if (!TextUtils.isEmpty(paddingStr)) {
            String[] st = paddingStr.split(ViewStyle.FIELD_PADDING_SEPERATE);
            if (st.length == 4) {
                mPaddingTop = Integer.parseInt(st[0]);
                mPaddingRight = Integer.parseInt(st[1]);
                mPaddingBottom = Integer.parseInt(st[2]);
                mPaddingLeft = Integer.parseInt(st[3]);
            } else if (st.length == 3) {
                mPaddingTop = Integer.parseInt(st[0]);
                mPaddingLeft = mPaddingRight = Integer.parseInt(st[1]);
                mPaddingBottom = Integer.parseInt(st[2]);
            } else if (st.length == 2) {
                mPaddingTop = mPaddingBottom = Integer.parseInt(st[0]);
                mPaddingLeft = mPaddingRight = Integer.parseInt(st[1]);
            } else if (st.length == 1) {
                mPaddingBottom = mPaddingRight = mPaddingTop = mPaddingLeft = Integer
                        .parseInt(st[0]);
            }
        }

        //position
        String positionStr = attrSet.getStrAttribute(ViewStyle.FIELD_POSITION);
        if (!TextUtils.isEmpty(positionStr)) {
            String[] st = positionStr.split(ViewStyle.FIELD_POSITION_SEPERATE);
            // Fewer than two parts throws; with exactly two, the corner resets to left-top.
            if (st.length < 2) {
                throw new IllegalStateException("Position parameters need at least 3.");
            }

            // Example: "10,20" at density 2.0 gives X=20 and Y=40 px; the cast drops any fraction.
            mPositionX = (int) (Integer.parseInt(st[0]) * ViewPaserUtil.DISPLAY_DENSITY);
            mPositionY = (int) (Integer.parseInt(st[1]) * ViewPaserUtil.DISPLAY_DENSITY);

            if (st.length >= 3) {
                int corner = Integer.parseInt(st[2]);
                // A corner outside 0..3 is ignored, so the earlier value stays (left-top unless
                // position already set another).
                if (corner >= 0 && corner <= 3) {
                    mPositionCorner = corner;
                }
            } else {
                mPositionCorner = 0;
            }

            mIsAbsolutePosition = true;
        }

        String windowFixStr = attrSet.getStrAttribute(ViewStyle.FIELD_WINDOW_FIX);
        if (!TextUtils.isEmpty(windowFixStr)) {
            // Parsed with the same rules as position, into the same offset and corner fields.
            String[] st = windowFixStr.split(ViewStyle.FIELD_POSITION_SEPERATE);
            if (st.length < 2) {
                throw new IllegalStateException("Window parameters need at least 3.");
            }

            mPositionX = (int) (Integer.parseInt(st[0]) * ViewPaserUtil.DISPLAY_DENSITY);
            mPositionY = (int) (Integer.parseInt(st[1]) * ViewPaserUtil.DISPLAY_DENSITY);

            if (st.length >= 3) {
                int corner = Integer.parseInt(st[2]);
                if (corner >= 0 && corner <= 3) {
                    mPositionCorner = corner;
                }
            } else {
                mPositionCorner = 0;
            }

            // A fixed view with no size given fills its parent in both directions.
            if (TextUtils.isEmpty(mWidth)) {
                mWidth = "100%";
            }
            if (TextUtils.isEmpty(mHeight)) {
                mHeight = "100%";
            }

            mIsWindowView = true;
        }

        String scrollableStr = attrSet.getStrAttribute(ViewStyle.FIELD_SCROLL);
        if (!TextUtils.isEmpty(scrollableStr)) {
            // The integer is stored as given; 0, 1 and 2 match the SCROLL_ constants.
            mScrollable = Integer.parseInt(scrollableStr);
        }

        String backgroundColorStr = attrSet.getStrAttribute(FIELD_BACKGROUND_COLOR);
        if (!TextUtils.isEmpty(backgroundColorStr)) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on anything it can't parse.
            mBackgroundColor = Color.parseColor(backgroundColorStr);
        }

        String backgroundImgStr = attrSet.getStrAttribute(FIELD_BACKGROUND_IMG);
        if (!TextUtils.isEmpty(backgroundImgStr)) {
            mBackgroundImg = backgroundImgStr;
        }

        String radiusStr = attrSet.getStrAttribute(FIELD_BORDER_RADIUS);
        if (!TextUtils.isEmpty(radiusStr)) {
            // Radius is given in density units and stored in pixels, e.g. 4 at density 3.0 becomes
            // 12.
            border_radius = (int) (Integer.parseInt(radiusStr) * ViewPaserUtil.DISPLAY_DENSITY);
        }

        String sysBarBg = attrSet.getStrAttribute(FIELD_SYSTEM_BAR_BG);
        if (!TextUtils.isEmpty(sysBarBg)) {
            mSystemBarBackground = Color.parseColor(sysBarBg);
        }

        //relative to absolute by dpi
        mMarginTop = (int) (mMarginTop * ViewPaserUtil.DISPLAY_DENSITY);
        mMarginLeft = (int) (mMarginLeft * ViewPaserUtil.DISPLAY_DENSITY);
        mMarginRight = (int) (mMarginRight * ViewPaserUtil.DISPLAY_DENSITY);
        mMarginBottom = (int) (mMarginBottom * ViewPaserUtil.DISPLAY_DENSITY);

        mPaddingTop = (int) (mPaddingTop * ViewPaserUtil.DISPLAY_DENSITY);
        mPaddingRight = (int) (mPaddingRight * ViewPaserUtil.DISPLAY_DENSITY);
        mPaddingBottom = (int) (mPaddingBottom * ViewPaserUtil.DISPLAY_DENSITY);
        mPaddingLeft = (int) (mPaddingLeft * ViewPaserUtil.DISPLAY_DENSITY);

        String alignLayoutStr = attrSet.getStrAttribute(FIELD_LAYOUT_ALIGN);
        if (!TextUtils.isEmpty(alignLayoutStr)) {
            // Only "center" is recognised; any other value leaves the gravity at -1.
            if ("center".equals(alignLayoutStr)) {
                mLayoutGravity = Gravity.CENTER;
            }
        }
    }

    public boolean hasExactlyHeight() {
        // True for any non-empty height string, including the "100%" that a fixed view gets by
        // default.
        return !TextUtils.isEmpty(mHeight);
    }

    public boolean hasExactlyWidth() {
        return !TextUtils.isEmpty(mWidth);
    }

    /**
     * 获取四个方向的边距，已经转换为像素
     */
    public int[] getMargins() {
        // The order is left, top, right, bottom, which differs from the attribute's top-first
        // order; each call returns a new array.
        return new int[]{mMarginLeft, mMarginTop, mMarginRight, mMarginBottom};
    }

    public int getVisibility() {
        return mVisibility;
    }

    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    /**
     * Return whether the position was orientation by absolute or relative.
     */
    public boolean isPositionAbsolute() {
        return mIsAbsolutePosition;
    }

    /**
     * Get the corner(left-bottom, right-bottom, left-top) that the position
     * based on.
     *
     * @return The position corner About Position Corner, see{@link #POSITION_LEFT_BOTTOM} .etc
     */
    public int getPositionCorner() {
        return mPositionCorner;
    }

    /**
     * Get the position margin related to the corner.
     *
     * @return The post margin array. (index: 0-x, 1-y)
     */
    public int[] getPositionMargin() {
        // A new array on each call, so callers may change it freely.
        return new int[]{mPositionX, mPositionY};
    }

    public boolean isWindowView() {
        return mIsWindowView;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone already copies every primitive field; only width and height get new String
        // instances, and empty or null values are kept as they are.
        ViewStyle viewStyle = (ViewStyle) super.clone();
        if (!TextUtils.isEmpty(mWidth)) {
            viewStyle.mWidth = new String(mWidth);
        }
        if (!TextUtils.isEmpty(mHeight)) {
            viewStyle.mHeight = new String(mHeight);
        }
        return viewStyle;
    }
}
