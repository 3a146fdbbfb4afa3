package com.draralio.tech.app.utils;

import android.app.Activity;

/**
 * 窗口相关工具
 */
public class WindowUtil {

    /**
     * Screens here have no swipe-back layer (BaseActivity is a plain FragmentActivity), so there is
     * nothing to turn off: back only comes through onBackPressed.
     */
    public static void disableSwipeBack(Activity activity) {
    }
}
