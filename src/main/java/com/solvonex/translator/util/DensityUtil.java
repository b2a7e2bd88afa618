package com.solvonex.translator.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Density-independent pixels to pixels for the screen's density, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
