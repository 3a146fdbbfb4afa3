package com.mob;

import android.content.Context;

/**
 * Stand-in for the share SDK, which is not served here: it keeps the app key and the user's
 * privacy grant; nothing is shared with any outside service.
 */
public class MobSDK {
    private static Context sContext;
    private static String sAppKey;
    private static boolean sPolicyGranted;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context;
        sAppKey = appKey;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        sPolicyGranted = granted;
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        sPolicyGranted = granted;
    }
}
