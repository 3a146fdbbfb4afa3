/*
 * Thin wrapper that writes an error-level message to logcat under tag.
 */
package com.draralio.tech.common.util;

import android.util.Log;

public class FSLogcat {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
