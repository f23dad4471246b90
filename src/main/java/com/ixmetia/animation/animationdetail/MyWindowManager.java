/*
 * Keeps a single overlay window in static fields and forwards animation calls to it.
 * createIVWindow builds the MaskLayerView, positions it from the AnimData and adds it as a
 * screen-sized system-alert window that takes neither focus nor touches. While a window already
 * exists, createIVWindow does nothing. The start calls and translateViewInvisable are ignored when
 * there is no window. removeMaskWindow detaches the view and clears the field, so the next
 * createIVWindow builds a fresh one.
 */
package com.ixmetia.animation.animationdetail;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class MyWindowManager {

	/**
	 * 用于在线上层显示图片的控件
	 */
	private static MaskLayerView maskWindow = null;

	/**
	 * 小悬浮窗View的参数
	 */
	private static WindowManager.LayoutParams wmParams;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager mWindowManager = null;

	public static void createIVWindow(Context context, AnimData data,
			AnimationProcessListener animEndListener) {
		// Initialised first because MaskLayerView looks up its layout and ids through
		// ResourcesUtil.
		ResourcesUtil.init(context);
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (maskWindow == null) {
			maskWindow = new MaskLayerView(context);
			maskWindow.setIVWindow(data, animEndListener);
			// wmParams is built once and reused, so later windows keep the screen width and height
			// read on the first call.
			if (wmParams == null) {
				wmParams = new WindowManager.LayoutParams();
				wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
				wmParams.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
				wmParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
				wmParams.flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				wmParams.format = PixelFormat.RGBA_8888;
				wmParams.gravity = Gravity.LEFT | Gravity.TOP;
				wmParams.width = screenWidth;
				wmParams.height = screenHeight;

			}
			windowManager.addView(maskWindow, wmParams);
		}

	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {

		// The context passed on the first call fixes the cached WindowManager for every later
		// call.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}

		return mWindowManager;
	}

	public static void starAnim(AnimData data,
			AnimationProcessListener animEndListener) {
		System.out.println("----------->starAnim--" + maskWindow);
		if (maskWindow != null) {
			maskWindow.starTranslateAnim(data, animEndListener);
		}
	}

	public static void translateViewInvisable(Context context) {
		if (maskWindow != null) {
			maskWindow.setTranslateViewInvisable();
		}
	}

	public static void starMaskAnim(AnimData data,
			AnimationProcessListener animEndListener) {
		System.out.println("----------->starMongliaAnim--" + maskWindow);
		if (maskWindow != null) {
			maskWindow.starAnim(data, animEndListener);
		}
	}

	public static void removeMaskWindow(Context context) {
		if (maskWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(maskWindow);
			maskWindow = null;
		}
	}

}
