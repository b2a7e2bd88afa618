package com.solvonex.translator.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Width of the display in pixels, in its current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
