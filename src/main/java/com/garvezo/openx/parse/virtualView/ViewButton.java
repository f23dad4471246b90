/*
 * Builds a button from markup attributes. The text comes from the text attribute or, when a dataid
 * is given, from the data resource, and ButtonStyle supplies font size, colour and alignment.
 * createView swaps in a DownloadButton when the attached action is a download action, applies the
 * style, and adds press feedback that dims the button while it is held. parseStyleAttribute must
 * run before createView, because createView casts the style it set.
 */
package com.garvezo.openx.parse.virtualView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garvezo.openx.parse.customview.DownloadButton;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

public class ViewButton extends BaseView {
	public static final String VIEW_TAG = "button";

	public static final String FIELD_TEXT="text";
	public static final String FIELD_LINE="lines";
	
	String	mText;
	int		mLines = 1;
	String	mDataId;
	
	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet attribute_set, Context context) {
		mViewStyle = new ButtonStyle(attribute_set);
		Element	 element_text = me.getAttribute(FIELD_TEXT);
		if(element_text != null) {
			mText = element_text.getText();
		}
		// Read after the text attribute, so a dataid value overrides it.
		element_text = me.getAttribute("dataid");
		if(element_text != null){
			mDataId = element_text.getText();
			mText = attribute_set.getDataResource().getValueFromItem(mDataId);
		}
		Element element_lines = me.getAttribute(FIELD_LINE);
		if(element_lines != null){
			String line = element_lines.getText();
			if(!TextUtils.isEmpty(line)){
				mLines = Integer.parseInt(line);
			}
		}
	}
	
	private BaseView traceRootView(){
		BaseView view = mParent;
		BaseView root = null;
		while(view != null){
			root = view;
			view = getParent();
		}
		return root;
	}
	
	/**
	 * Dims the button to half opacity on press and restores it on release or cancel; setAlpha
	 * needs API 11, so older devices get no feedback. Returning false lets the button still handle
	 * the touch itself, including clicks.
	 */
	View.OnTouchListener	mOnTouchListener = new View.OnTouchListener() {
		@Override
		@TargetApi(11)
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (Build.VERSION.SDK_INT >= 11) {
					v.setAlpha(0.5f);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (Build.VERSION.SDK_INT >= 11) {
					v.setAlpha(1.0f);
				}
				break;
			}
			return false;
		}
	};
	
	@Override
	public void createView(Context context, BaseGroup parent) {
		Button button = new Button(context);
		button.setText(mText);
		
		// For a download action the plain button is replaced by a DownloadButton that gets the
		// same text and the action's download info.
		if (mAction != null&&mAction.isDownloadAction()) {
			DownloadButton dButton = new DownloadButton(context);
			dButton.setText(mText);
			dButton.setDownloadInfo(mLayoutParser, mAction.getDownloadInfo(), -1);
			button = dButton;
		}
		// The cast relies on parseStyleAttribute having set a ButtonStyle.
		button.setTextColor(((ButtonStyle)mViewStyle).mTextColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP,((ButtonStyle)mViewStyle).mTextSize);
		button.setGravity(((ButtonStyle)mViewStyle).mAlign);
		button.setOnTouchListener(mOnTouchListener);
		setContainerView(button, button);
	}

	@Override
	public void bindContentData(DataFieldUtil.Item data) {
	}

	/**
	 * Defaults are 14 sp text, black colour and centred gravity.
	 */
	public  class ButtonStyle extends	ViewStyle{
		public	static final String	FIELD_TEXT_SIZE = "font-size";
		public	static final String	FIELD_TEXT_COLOR = "font-color";
		
		public	int		mTextSize;
		public	int		mTextColor;
		public	int		mAlign = Gravity.CENTER;
		
		public ButtonStyle(ViewAttributeSet attribute_set) {
			super(attribute_set);
			mTextSize = attribute_set.getIntAttribute(FIELD_TEXT_SIZE, 14);
			mTextColor = attribute_set.getColorAttribute(FIELD_TEXT_COLOR, Color.BLACK);
			mAlign = getAlignValue(attribute_set.getStrAttribute("align"));
		}
		
		/**
		 * For example "left" gives LEFT with CENTER_VERTICAL, and an empty or unknown string gives
		 * CENTER.
		 */
		private	int getAlignValue(String alignStr){
			int result = Gravity.CENTER;
			if(TextUtils.isEmpty(alignStr)){
				return result;
			}
			if (alignStr.equals("center_vertical")) {
				result = Gravity.CENTER_VERTICAL;
			} else if (alignStr.equals("center_horizontal")) {
				result = Gravity.CENTER_HORIZONTAL;
			} else if (alignStr.equals("center")) {
				result = Gravity.CENTER;
			} else if (alignStr.equals("left")) {
				result = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			} else if (alignStr.equals("right")) {
				result = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			} else if (alignStr.equals("top")) {
				result = Gravity.TOP;
			} else if (alignStr.equals("bottom")) {
				result = Gravity.BOTTOM;
			} else if (alignStr.equals("center")) {
				result = Gravity.CENTER;
			}
			return result;
		}
	}
	
    @Override
    protected Object clone() throws CloneNotSupportedException {
    	// Non-empty strings are re-created for the copy; null or empty values are kept as
    	// super.clone left them.
    	ViewButton viewButton = (ViewButton)super.clone();
    	if (!TextUtils.isEmpty(mText)){
    		viewButton.mText = new String(mText);
    	}
    	if (!TextUtils.isEmpty(mDataId)){
    		viewButton.mDataId = new String(mDataId);
    	}
    	return viewButton;
    }
}
