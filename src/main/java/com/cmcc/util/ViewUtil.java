/*
 * Helpers for views: loading a PNG from the assets as a Drawable, and converting dp values to
 * pixels.
 */
package com.cmcc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

public final class ViewUtil {
    public static Drawable loadAssetDrawable(Context context, String name) {
        Drawable drawable = null;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        String densityName = null;
        // The density suffix is always "xxxhdpi", whatever the screen density. For example, the
        // name "logo" opens the asset "logo_xxxhdpi.png".
        densityName = "xxxhdpi";
        InputStream is = null;
        try {
            is = context.getAssets().open(name + "_" + densityName + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            // A missing asset or a decode failure is logged, and the method returns null.
            LogUtil.logError(e.getLocalizedMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                }
            }
        }

        return drawable;
    }
    
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
