/*
 * Converts dip to pixels with rounding to nearest, e.g. 10 at density 2.75 gives 28.
 */
package com.draralio.tech.common.util;

import android.content.res.Resources;

public class FSScreen {
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
