package com.cmcc.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks the SDKs' resources up by name in the host application's package
 * (the SDKs carry no R class of their own).
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	/** Index of an attribute in its styleable, e.g. "TitleBar_sso_title_text". */
	public static int getStyleable(Context context, String name) {
		Object value = getStyleableField(context, name);
		return value instanceof Integer ? (Integer) value : 0;
	}

	/** The attribute array of a styleable, e.g. "TitleBar". */
	public static int[] getStyleableArray(Context context, String name) {
		Object value = getStyleableField(context, name);
		return value instanceof int[] ? (int[]) value : new int[0];
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** Styleables are not reachable through getIdentifier: read them from the host's R class. */
	private static Object getStyleableField(Context context, String name) {
		try {
			Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
			Field field = styleable.getField(name);
			return field.get(null);
		} catch (Exception e) {
			LogUtil.error("no styleable " + name, e);
			return null;
		}
	}
}
