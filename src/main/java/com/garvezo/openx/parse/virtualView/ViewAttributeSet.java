/*
 * Stores a control's style attributes as string key/value pairs parsed from a
 * "key:value;key:value" string, and converts them on request into strings, ints, density-scaled
 * lengths or colors. It also carries the data resource and layout parser, so views built with it
 * can reach data lists and load child templates.
 */
package com.garvezo.openx.parse.virtualView;

import android.graphics.Color;
import android.text.TextUtils;

import com.garvezo.openx.parse.DataResource;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.parse.ViewPaserUtil;

import java.util.HashMap;

/**
 * 将control的attribute全部放置到Set中管理。
 * 现在使用HashMap存储。
 */
public class ViewAttributeSet {
	
	/**
	 * Keys are unique, so a later loadAttribute call overwrites an earlier value for the same key;
	 * clearAttrbuteSet empties the map.
	 */
	HashMap<String, String> resMap = new HashMap<String, String>();	
	private DataResource mDataResource;
	private LayoutParser mLayoutParser;

	public ViewAttributeSet(DataResource dataResource,LayoutParser parser) {
		this.mDataResource = dataResource;
		this.mLayoutParser = parser;
	}
	
	public LayoutParser getLayoutParser() {
		return mLayoutParser;
	}

	/**
	 * 清空所有存储信息
	 */
	public void clearAttrbuteSet() {
		resMap.clear();
	}
	
	/**
	 * 添加键值对
	 * 
	 * @param key
	 * @param values
	 */
	private void putAttr(String key, String values) {
		resMap.put(key, values);
	}

	/**
	 * 直接填充属性字符串，使用;隔开多个属性，使用：分割属性值
	 * 该方法在初始化视图控件的时候使用
	 * 
	 * @param style
	 */
	public void loadAttribute(String style) {
		// A null or blank style leaves the set unchanged.
		if (style == null || style.trim().isEmpty()) {
			return;
		}
		// Example: "width:100;color:#ff0000" gives two pairs, and "a:b:c" stores key a with value
		// "b:c" because of the split limit; a pair without a colon, such as the empty one in
		// "a:1;;b:2", throws, and keys and values are stored without trimming.
		String[] attrs = style.split(";");
		for (String pair : attrs) {
			// 限制只能分割一次
			String[] result = pair.split(":", 2);
			if (result == null || result.length != 2) {
				throw new IllegalStateException("style:\"" + style + "\"\"" + pair + "\"\tparse error!");
			}
			putAttr(result[0], result[1]);
		}
	}

	/**
	 * 根据Attribute名字获取String类型的属性值
	 * 
	 * @param key
	 * @return
	 */
	public String getStrAttribute(String key) {
		return resMap.containsKey(key) ? resMap.get(key) : null;
	}

	/**
	 * 根据Attribute名字获取值类型的属性值
	 * 
	 * @param key
	 * @return
	 */
	public int getIntAttribute(String key, int defValue) {
		String valueStr = resMap.get(key);
		int value = defValue;
		// Null, empty or non-numeric values fall back to defValue; a parse failure only prints its
		// stack trace.
		if (valueStr != null && !TextUtils.isEmpty(valueStr)) {
			try {
				value = Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 尺寸类型属性开放getLengthAttribute接口获取尺寸
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public int getLengthAttribute(String key, int defValue) {
		String valueStr = resMap.get(key);
		int value = defValue;
		if (valueStr != null && !TextUtils.isEmpty(valueStr)) {
			try {
				// The number is scaled by the display density and truncated, e.g. 10 at density
				// 1.5 gives 15.
				value = (int) (Integer.parseInt(valueStr) * ViewPaserUtil.DISPLAY_DENSITY);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 颜色类属性开放getColorAttribute接口获取颜色值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public int getColorAttribute(String key, int defValue) {
		String valueStr = resMap.get(key);
		int value = defValue;
		// Unlike the numeric getters this one does not catch errors, so a value Color.parseColor
		// cannot read throws IllegalArgumentException.
		if (!TextUtils.isEmpty(valueStr) ) {
				value = Color.parseColor(valueStr);
		}
		return value;
	}

	public DataResource getDataResource() {
		return mDataResource;
	}
}
