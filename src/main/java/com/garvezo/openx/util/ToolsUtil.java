/*
 * Provides static helpers for an Activity's soft keyboard and for strings. The show and hide
 * methods record the keyboard state in the window's softInputMode, and isSoftKeyboardOpen later
 * reads that value back. The other two methods turn a price in cents into a two-decimal string and
 * count ASCII letters and digits.
 */
package com.garvezo.openx.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;

/**
 * 工具类
 */
public abstract class ToolsUtil {
    private static final String TAG = "ToolsUtil";

    /**
     * 判断软键盘是否打开
     */
    public static boolean isSoftKeyboardOpen(Context context, View view) {
        // Reflects only the flag set by ShowSoftKeyboard or HideSoftKeyboard, not whether the
        // keyboard is really on screen; context must be an Activity or the cast throws.
        boolean isOpen = false;
        if(((Activity) context).getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * 显示软键盘
     */
    public static void ShowSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        ((Activity) context).getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    /**
     * 隐藏软键盘
     */
    public static void HideSoftKeyboard(Context context, View view) {
        InputMethodManager imn = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imn.hideSoftInputFromWindow(view.getWindowToken(), 0);
        ((Activity) context).getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }
    
    /**
     * 单位转换：原价格以分为单位，转换成元
     * @param string 以分为单位的价格字串
     * @return 以元为单位的价格字串，取两位小数.00
     */
    public static String getRealPrice(String string){
        DecimalFormat df = new DecimalFormat("0.00");
        if (TextUtils.isEmpty(string)) {
            string = "0.00";
        }
        // A null or empty input becomes "0.00" and gives "0.00". For example, "1999" becomes 19.99
        // and formats as "19.99", and "5" gives "0.05". Non-numeric input throws
        // NumberFormatException.
        Double d = Double.parseDouble(string) / (double)100.0;
        String price = String.valueOf(df.format(d));
        return price;
    }
    
    
    /**
     * 判断字符串中包含字母或数字的个数
     * @param content 字符串
     * @return 字符串中包含字母或数字的个数
     */
    public static int getLetterAndDigitLength(String content) {
        int lenght = 0;
        if (!TextUtils.isEmpty(content)) {
            for (int i = 0; i<content.length();i++) {
                String pattern = "^[0-9a-zA-Z]+$";  //0~9  a~z A~Z  包含字母或数字的个数
                String letter = String.valueOf(content.charAt(i));
                // Each character is tested on its own, so only ASCII 0-9, a-z and A-Z are counted;
                // for "ab-12" the result is 4.
                if (letter.matches(pattern)) {
                    lenght++;
                }
            }
        }
        
        return lenght;
    }
}
