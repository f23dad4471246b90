/*
 * A single-line EditText without the default background that draws its own 1dp underline. While it
 * is focused and holds text, it shows a clear icon on the right, and it can show a left user icon
 * tinted by focus. The constructors set the appearance and then call initDrawables, which loads
 * the icons and registers the view as its own focus listener and text watcher. Focus and text
 * changes both end in updateClearIcon, which rebuilds the compound drawables from the focused
 * flag. Releasing a touch over the right icon empties the text.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cmcc.util.LogUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.ViewUtil;

/**
 * 带清除按钮和自定义下划线颜色的EditText
 *
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Used for the focused underline and the focused user-icon tint. The tint is applied once in
     * initDrawables, while the underline reads the value on every draw.
     */
    public int underlineColor;
    private Context context;
    private Drawable clearIcon;
    private Drawable unfocusedIcon;
    private Drawable focusedIcon;
    private boolean showUserIcon = false;
    /**
     * Mirrors the last onFocusChange value; onTextChanged and updateClearIcon both depend on it.
     */
    private boolean focused = false;
    private FocusListener focusListener;

    public ClearEditText(final Context context, final AttributeSet attrs) {
        // Passing editTextStyle keeps the theme's edit text style as the default.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The attributes are resolved by name, with a gray underline and no user icon as defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "SsoClearEditText"));
        underlineColor = a.getColor(ResourceUtil.getStyleable(context, "SsoClearEditText_sso_underlineColor"), Color.GRAY);
        showUserIcon = a.getBoolean(ResourceUtil.getStyleable(context, "SsoClearEditText_sso_show_userIcon"), false);
        a.recycle();
        this.context = context;
        this.setBackgroundDrawable(null);
        this.setSingleLine(true);
        this.setPadding(0, ViewUtil.dpToPx(this.context, 6F), ViewUtil.dpToPx(this.context, 10F), ViewUtil.dpToPx(this.context, 6F));
        this.setGravity(Gravity.BOTTOM);
        this.setTextColor(0xFF000000);
        this.setHintTextColor(0xFFA4A4A4);
        initDrawables();
    }

    /**
     * This constructor never sets showUserIcon, so only the clear icon is used.
     */
    public ClearEditText(Context context, final int underlineColor) {
        super(context);
        this.context = context;
        this.setBackgroundDrawable(null);
        this.setSingleLine(true);
        this.setPadding(0, ViewUtil.dpToPx(this.context, 6F), ViewUtil.dpToPx(this.context, 10F), ViewUtil.dpToPx(this.context, 6F));
        this.setGravity(Gravity.BOTTOM);
        this.setTextColor(0xFF000000);
        this.setHintTextColor(0xFFA4A4A4);
        try {
            this.underlineColor = underlineColor;
        } catch (Resources.NotFoundException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        }
        initDrawables();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(ViewUtil.dpToPx(context, 1F));
        if (this.isFocusable() && this.isFocused()) {
            paint.setColor(underlineColor);
        } else {
            paint.setColor(0xFFA4A4A4);
        }
        // The canvas is translated by the scroll offset, so adding scrollX and scrollY keeps the
        // line at the visible bottom. For example, with width 300 and scrollX 50, the line runs
        // from 50 to 350, which is 0 to 300 on screen.
        canvas.drawLine(this.getScrollX(),
                this.getHeight() + this.getScrollY() - ViewUtil.dpToPx(context, 1F),
                this.getWidth() + this.getScrollX(),
                this.getHeight() + this.getScrollY() - ViewUtil.dpToPx(context, 1F),
                paint);
        // Calling super after the line means the text is painted over the underline.
        super.onDraw(canvas);
    }

    private void initDrawables() {
        // Index 2 is the right compound drawable, so a right drawable set in XML becomes the clear
        // icon and the asset is loaded only when there is none.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ViewUtil.loadAssetDrawable(context, "clear_edt");
        }
        if (showUserIcon) {//用户名显示图标
            if (unfocusedIcon == null) {
                unfocusedIcon = ViewUtil.loadAssetDrawable(context, "usericon_nomal");
            }
            if (focusedIcon == null) {
                // Both icons load the same asset and differ only in the tint applied below.
                focusedIcon = ViewUtil.loadAssetDrawable(context, "usericon_nomal");
            }
            // Tinting and the 20dp bounds are applied only when both icons have loaded.
            if (focusedIcon != null && unfocusedIcon != null) {
                focusedIcon = tintDrawable(focusedIcon, ColorStateList.valueOf(underlineColor));
                unfocusedIcon = tintDrawable(unfocusedIcon, ColorStateList.valueOf(0xFFA4A4A4));
                unfocusedIcon.setBounds(0, 0, ViewUtil.dpToPx(context, 20F), ViewUtil.dpToPx(context, 20F));
                focusedIcon.setBounds(0, 0, ViewUtil.dpToPx(context, 20F), ViewUtil.dpToPx(context, 20F));
            }
        }
        // setCompoundDrawables uses the bounds as set, so each icon is drawn 20dp square.
        clearIcon.setBounds(0, 0, ViewUtil.dpToPx(context, 20F), ViewUtil.dpToPx(context, 20F));
        setOnFocusChangeListener(this);
        // At this point focused is still false, so the unfocused icon is shown and the clear icon
        // is hidden.
        updateClearIcon(false);
        this.addTextChangedListener(this);
    }

    private static Drawable tintDrawable(final Drawable drawable, final ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area is the strip between the right drawable's inner edge and the right
                // padding. For example, with width 300, paddingRight 30 and totalPaddingRight 90,
                // x must lie in (210, 270). The check on index 2 means a hidden icon clears
                // nothing.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event is still passed on, so a tap that clears the text also moves the cursor and
        // focuses the view as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (focusListener != null) {
            // The listener is notified before the flag and icons change.
            focusListener.onFocusChanged(hasFocus);
        }
        focused = hasFocus;
        if (hasFocus) {
            // On gaining focus, the icon appears only if text is already present; losing focus
            // always hides it.
            updateClearIcon(getText().length() > 0);
        } else {
            updateClearIcon(false);
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Text set while the view is unfocused leaves the clear icon hidden.
        if (focused) {
            boolean visible = s.length() > 0;
            updateClearIcon(visible);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    private void updateClearIcon(final boolean visible) {
        final Drawable clearIcon = visible ? this.clearIcon : null;
        // When showUserIcon is false, both icons are null, so no left drawable is shown.
        final Drawable focusIcon = focused ? focusedIcon : unfocusedIcon;
        setCompoundDrawables(focusIcon, null, clearIcon, null);
    }

    public final void setFocusListener(final FocusListener listener) {
        this.focusListener = listener;
    }

    public interface FocusListener {
        void onFocusChanged(boolean focused);
    }
}
