/*
 * A single-line password field that draws its own underline and shows a show/hide eye icon as the
 * right compound drawable. It can also show a tinted left icon, and paints a clear icon just left
 * of the eye. The view is its own focus and text listener, and both callbacks set clearVisible and
 * reset the compound drawables through updateIcons. onDraw reads clearVisible and focus to paint,
 * and onTouchEvent hit-tests the icon strips when the finger lifts. Each constructor sets
 * underlineColor before calling init, because init tints the focused left icon with it.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cmcc.util.ResourceUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ViewUtil;

public class PasswordEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Context context;
	/**
	 * Starts false to match the PasswordTransformationMethod that each constructor installs.
	 */
	private boolean passwordVisible = false;
	/**
	 * Copy of the last focus state, needed by onTextChanged and the touch toggle, which get no
	 * focus argument.
	 */
	private boolean focused = false;

	private Drawable clearDrawable, visibleDrawable, hiddenDrawable,
			leftIconNormal, leftIconFocused;

	/**
	 * True only while focused with non-empty text; drives both painting and tapping of the clear
	 * icon.
	 */
	private boolean clearVisible;
	private int underlineColor;
	/**
	 * Read from XML only; the color constructor leaves it false, so no left icon appears there.
	 */
	private boolean showLeftIcon = false;

	public PasswordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(
				attrs,
				ResourceUtil.getStyleableArray(context, "PasswordEditText"));
		// Falls back to grey 0xFF888888 when the attribute is unset; the styleable index is
		// resolved by name at runtime.
		underlineColor = a
				.getColor(ResourceUtil.getStyleable(context,
						"PasswordEditText_sso_underline_color"), 0xFF888888);
		showLeftIcon = a.getBoolean(
				ResourceUtil.getStyleable(context,
						"PasswordEditText_sso_show_left_icon"), false);
		a.recycle();

		this.context = context;
		setBackgroundDrawable(null);
		setSingleLine(true);
		setGravity(Gravity.BOTTOM);
		setTextColor(Color.BLACK);
		setHintTextColor(0xffA4A4A4);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		init();
	}

	/**
	 * Builds the field in code with the given focus underline color; no XML attributes are read,
	 * and unlike the XML constructor it sets no 16-character length filter.
	 */
	public PasswordEditText(Context context, int color) {
		super(context);
		this.context = context;
		setBackgroundDrawable(null);
		setSingleLine(true);
		setGravity(Gravity.BOTTOM);
		setTextColor(Color.BLACK);
		setHintTextColor(0xffA4A4A4);
		setTransformationMethod(PasswordTransformationMethod.getInstance());

		try {
			this.underlineColor = color;
		} catch (Resources.NotFoundException e1) {
			LogUtil.error(e1.getLocalizedMessage(), e1);
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}

		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reapplied on every measure pass: 6dp top and bottom, 10dp right, 0 left, replacing any
		// padding set from outside.
		setPadding(0, ViewUtil.dpToPx(context, 6.0F),
				ViewUtil.dpToPx(context, 10.0F), ViewUtil.dpToPx(context, 6.0F));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(ViewUtil.dpToPx(context, 1.0F));
		// The underline takes underlineColor only while focused, otherwise the same grey as the
		// hint.
		if (isFocusable() && isFocused()) {
			p.setColor(underlineColor);
		} else {
			p.setColor(0xffA4A4A4);
		}

		canvas.save();
		int width = this.getWidth();
		int height = this.getHeight();
		int imgHeight = ViewUtil.dpToPx(context, 20.0F);
		int imgWidth = ViewUtil.dpToPx(context, 20.0F);
		// With a density of 2 the icon is 40px and the padding 20px; a 600x100 view gives top
		// (100-40)>>1 = 30, left 600-80-40 = 480 and right 520.
		int top = (height - imgHeight) >> 1;
		int extraPadding = ViewUtil.dpToPx(context, 10.0F);
		// The clear icon sits just left of the right compound drawable
		int left = width - 2 * imgWidth - extraPadding * 2;
		int right = width - imgWidth - extraPadding * 2;
		int bottom = top + imgHeight;
		clearDrawable.setBounds(left, top, right, bottom);
		if (clearVisible) {
			clearDrawable.draw(canvas);
		}

		// Scroll offsets are added because the canvas arrives translated by the scroll, which
		// keeps the 1dp line on the visible bottom edge as the text scrolls.
		canvas.drawLine(getScrollX(), getHeight() + getScrollY()
				- ViewUtil.dpToPx(context, 1.0F), getWidth() + getScrollX(),
				getHeight() + getScrollY() - ViewUtil.dpToPx(context, 1.0F), p);
		// Called last, so text and compound drawables paint over the clear icon and underline.
		super.onDraw(canvas);
	}

	private void init() {

		if (null == clearDrawable) {
			clearDrawable = ViewUtil.loadAssetDrawable(context, "clear_edt");
		}
		if (null == visibleDrawable) {
			visibleDrawable = ViewUtil.loadAssetDrawable(context, "visiable");
		}
		if (null == hiddenDrawable) {
			hiddenDrawable = ViewUtil.loadAssetDrawable(context, "unvisiable");
		}

		// setCompoundDrawables uses each drawable's existing bounds, so both eye icons need these
		// 20dp bounds to appear.
		visibleDrawable.setBounds(0, 0, ViewUtil.dpToPx(context, 20.0F),
				ViewUtil.dpToPx(context, 20.0F));
		hiddenDrawable.setBounds(0, 0, ViewUtil.dpToPx(context, 20.0F),
				ViewUtil.dpToPx(context, 20.0F));

		if (showLeftIcon) {
			if (null == leftIconNormal) {
				leftIconNormal = ViewUtil.loadAssetDrawable(context,
						"pwd_normal");
			}

			if (null == leftIconFocused) {
				leftIconFocused = ViewUtil.loadAssetDrawable(context,
						"pwd_normal");
			}

			if (leftIconFocused != null && leftIconNormal != null) {
				// The tinted results are wrapped drawables, so the fields are replaced with them
				// to keep the tint.
				leftIconNormal = tintDrawable(leftIconNormal, ColorStateList.valueOf(0xffA4A4A4));
				leftIconFocused = tintDrawable(leftIconFocused,
						ColorStateList.valueOf(underlineColor));

				leftIconNormal.setBounds(0, 0, ViewUtil.dpToPx(context, 20.0F),
						ViewUtil.dpToPx(context, 20.0F));

				leftIconFocused.setBounds(0, 0, ViewUtil.dpToPx(context, 20.0F),
						ViewUtil.dpToPx(context, 20.0F));
			}

		}

		updateIcons(passwordVisible, focused);
		// A view holds one focus listener, so a caller that sets its own replaces this one, and
		// clearVisible stops following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * DrawableCompat wrapping lets the tint list apply on platform versions without native
	 * tinting; callers must use the returned drawable.
	 */
	private static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(wrappedDrawable, colors);
		return wrappedDrawable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only finger release is handled, and every event still reaches the superclass so cursor
		// and focus handling run.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {

				// Tap on the right compound drawable toggles password visibility
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < (getWidth() - getPaddingRight()));

				// The test spans from where the total right padding starts to where the plain
				// padding starts, which is the strip holding the eye drawable.
				if (touchable) {
					// HideReturnsTransformationMethod shows the characters;
					// PasswordTransformationMethod masks them again.
					this.passwordVisible = !passwordVisible;
					if (passwordVisible) {
						setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
					} else {
						setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					}
					updateIcons(passwordVisible, focused);
				}
			}

			if (clearVisible) {
				// The clear strip lies 10dp to 30dp left of the drawable strip; with density 2 and
				// total right padding 60 in a 600px view, taps with x between 480 and 520 clear
				// the text.
				int left = getWidth() - getTotalPaddingRight()
						- ViewUtil.dpToPx(context, 30.0F);
				int right = getWidth() - getTotalPaddingRight()
						- ViewUtil.dpToPx(context, 10.0F);

				boolean touchable = event.getX() > left
						&& event.getX() < right;
				if (touchable) {
					// This fires onTextChanged, which hides the clear icon because the text is now
					// empty.
					setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean focused) {
		this.focused = focused;
		// The left icon switches to its focused variant; the clear icon needs both focus and text.
		updateIcons(passwordVisible, focused);

		if (focused) {
			if (getText().length() > 0) {
				clearVisible = true;
			} else {
				clearVisible = false;
			}
		} else {
			clearVisible = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Same rule as onFocusChange, using the stored focus flag.
		if (focused) {
			if (s.length() > 0) {
				clearVisible = true;
			} else {
				clearVisible = false;
			}
		} else {
			clearVisible = false;
		}

		updateIcons(passwordVisible, focused);
	}

	private void updateIcons(boolean passwordVisible2, boolean focused) {
		// The left drawable is null when showLeftIcon is false, which leaves that side empty.
		Drawable drawableRight = passwordVisible2 ? visibleDrawable
				: hiddenDrawable;
		Drawable drawableLeft = focused ? leftIconFocused : leftIconNormal;
		setCompoundDrawables(drawableLeft, null, drawableRight, null);
	}
}
