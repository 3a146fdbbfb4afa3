package com.howto.stat.umeng;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which is not served here: it keeps its app id and session id
 * and sends nothing.
 */
public class HowToUmeng {
    private static Context sContext;
    private static String sAppId;
    private static String sSid;

    public static void init(Context context) {
        sContext = context;
    }

    public static void initUmengSid(Context context, String appId, String sid) {
        sAppId = appId;
        sSid = sid;
    }
}
