/*
 * Scales a dp value by the display density and rounds to whole pixels, so 10 dp at density 1.5
 * gives 15.
 */
package com.meldedex.noisechecker;

import android.content.Context;

/**
 * Turns density-independent pixels into pixels for the current display.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
