package com.draralio.tech.app.utils;

import android.content.Context;

import com.mob.MobSDK;

public class ShareUtil {
    /** Starts the share SDK with the app's key and secret. */
    public static void init(Context context, String appId, String appSecret) {
        MobSDK.init(context.getApplicationContext(), appId, appSecret);
    }
}
