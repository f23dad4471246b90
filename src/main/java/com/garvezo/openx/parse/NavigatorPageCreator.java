/*
 * Supplies prepared views for a navigator position and defines three load-state codes.
 */
package com.garvezo.openx.parse;

import android.view.View;

public interface NavigatorPageCreator {
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOAD_FAIL = 1;
    public static final int STATE_LOAD_SUCC = 2;

    public View[] createPreparedView(int pointerPosition);
}
