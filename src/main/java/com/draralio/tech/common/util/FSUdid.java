package com.draralio.tech.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random install id, made once and kept in the app's preferences.
 */
public class FSUdid {
    private static final FSUdid INSTANCE = new FSUdid();

    public static FSUdid getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("udid", Context.MODE_PRIVATE);
        if (!sp.contains("udid")) {
            sp.edit().putString("udid", UUID.randomUUID().toString()).apply();
        }
    }
}
