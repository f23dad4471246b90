/*
 * Represents the "divider" element as an empty plain View, sized and styled only by the common
 * style attributes; it binds no data.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.view.View;

import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

public class ViewDivider extends BaseView{
	
	public static final String VIEW_TAG = "divider";

	
	@Override
	public void parseStyleAttribute(Element root, ViewAttributeSet attr,
			Context context) {
		mViewStyle = new ViewStyle(attr);
	}

	@Override
	public void createView(Context context, BaseGroup root) {
		View divider = new View(context);
		setContainerView(divider, divider);
	}

	@Override
	public void bindContentData(DataFieldUtil.Item resource) {
		
	}

	

}
