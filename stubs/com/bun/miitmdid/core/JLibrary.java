package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the device-id SDK, which is not served here. This host has no device-id service,
 * so every id is empty.
 */
public class JLibrary {
    private static boolean sInitialized;

    public static void InitEntry(Context context) {
        sInitialized = context != null;
    }

    public static String getAAID(Context context) {
        return "";
    }

    public static String getOAID(Context context) {
        return "";
    }

    public static String getVAID(Context context) {
        return "";
    }
}
