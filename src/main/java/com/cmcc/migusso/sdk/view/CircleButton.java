/*
 * A Button that paints its own rounded-rectangle background and state-dependent text color in code
 * rather than from drawable resources. Each constructor fills the color fields, either from styled
 * XML attributes or from a given skin color. It then sets a 5dp corner radius and calls
 * updateStateDrawables, which turns those fields into a StateListDrawable and a ColorStateList.
 * Changing a color field later has no visible effect until updateStateDrawables runs again.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.cmcc.util.LogUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.ViewUtil;

public class CircleButton extends Button {
    /**
     * Stored in pixels, converted from 5dp by both constructors; a value of 0 would give square
     * corners.
     */
    private int cornerRadius = 0;
    private int backgroundColor = 0xFF0000FF;
    private int pressedColor = 0xFFCFCFCF;
    private int disabledColor = 0xFFCFCFCF;
    private int textColor = 0xFFFFFFFF;
    private int pressedTextColor = 0xFFFFFFFF;
    private int disabledTextColor = Integer.MAX_VALUE;
    /**
     * An empty state set matches every state, so it must be added after the other entries or it
     * would hide them.
     */
    public static int[] emptyState = new int[0];
    /**
     * Pressed and enabled must both hold, so a pressed button that is disabled falls through to
     * disabledState.
     */
    public static int[] pressedEnabledState = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
    /**
     * A negated attribute means the state must be absent, so this set matches any view that is not
     * enabled.
     */
    public static int[] disabledState = new int[] { -(android.R.attr.state_enabled) };

    public CircleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The attribute array and its indices are resolved by name; missing attributes fall back
        // to gray for the normal and pressed colors and to 0xFFCFCFCF for the disabled color.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context,"SsoCircleButton"));
        backgroundColor = a.getColor(ResourceUtil.getStyleable(context,"SsoCircleButton_sso_backGroundColor"), Color.GRAY);
        pressedColor = a.getColor(ResourceUtil.getStyleable(context,"SsoCircleButton_sso_pressedColor"), Color.GRAY);
        disabledColor = a.getColor(ResourceUtil.getStyleable(context,"SsoCircleButton_sso_notEnableColor"), 0xFFCFCFCF);
        a.recycle();
        cornerRadius = ViewUtil.dpToPx(context, 5F);
        updateStateDrawables();
    }

    /**
     * Only the background color comes from the argument, so the pressed and disabled colors keep
     * their 0xFFCFCFCF defaults.
     */
    public CircleButton(Context context, final int skinColor) {
        super(context);
        try {
            backgroundColor = skinColor;
        }catch (Resources.NotFoundException e){
            LogUtil.error(e.getLocalizedMessage(),e);
        }catch (Exception e){
            LogUtil.error(e.getLocalizedMessage(),e);
        }
        cornerRadius = ViewUtil.dpToPx(context, 5F);
        updateStateDrawables();
    }

    private void updateStateDrawables() {
        this.setGravity(Gravity.CENTER);
        this.setPadding(0, 0, 0, 0);
        // RoundRectShape reads eight values, an x and a y radius for each of the four corners, so
        // equal values give uniform corners.
        final float[] roundRectRadius = new float[] { this.cornerRadius, this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, };
        StateListDrawable stateListDrawable = new StateListDrawable();
        // One shape is shared by three ShapeDrawables, and each drawable has its own Paint, so
        // each can carry a different color.
        RoundRectShape roundRectShape = new RoundRectShape(roundRectRadius, null, null);
        ShapeDrawable pressDrawable = new ShapeDrawable(roundRectShape);
        pressDrawable.getPaint().setColor(pressedColor);
        // StateListDrawable uses the first matching entry. A pressed, enabled button matches here;
        // a disabled button matches the second entry; an enabled, unpressed button matches only
        // emptyState.
        stateListDrawable.addState(pressedEnabledState, pressDrawable);
        ShapeDrawable disableDrawable = new ShapeDrawable(roundRectShape);
        disableDrawable.getPaint().setColor(disabledColor);
        stateListDrawable.addState(disabledState, disableDrawable);
        ShapeDrawable defaultDrawable = new ShapeDrawable(roundRectShape);
        defaultDrawable.getPaint().setColor(backgroundColor);
        stateListDrawable.addState(emptyState, defaultDrawable);
        this.setBackgroundDrawable(stateListDrawable);
        // The state sets are listed in the same order as the drawables and are paired by index
        // with the three text colors.
        ColorStateList textColorList = new ColorStateList(new int[][] { pressedEnabledState, disabledState, emptyState}, new int[] { pressedTextColor, disabledTextColor, textColor});
        this.setTextColor(textColorList);
    }
}
