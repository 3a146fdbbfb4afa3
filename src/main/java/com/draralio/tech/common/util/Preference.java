/*
 * Singleton over one private preferences file. init must run before any get or put, since every
 * method uses the SharedPreferences it opens.
 */
package com.draralio.tech.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.tech.provider.preference.PreferenceItem;

/**
 * SharedPreferences typed by {@link PreferenceItem}; each read falls back to the item's default.
 */
public class Preference {
    private static final Preference INSTANCE = new Preference();
    private SharedPreferences mSp;

    public static Preference instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    /**
     * The cast of item.def picks the type, so each getter needs an item whose default matches:
     * getBoolean(PREF_IS_FIRST) works, getBoolean(PREF_USER) throws ClassCastException.
     */
    public boolean getBoolean(PreferenceItem item) {
        return mSp.getBoolean(item.key, (Boolean) item.def);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    public void putBoolean(PreferenceItem item, boolean value) {
        mSp.edit().putBoolean(item.key, value).apply();
    }

    public String getString(PreferenceItem item) {
        return mSp.getString(item.key, (String) item.def);
    }

    public void putString(PreferenceItem item, String value) {
        mSp.edit().putString(item.key, value).apply();
    }

    public long getLong(PreferenceItem item) {
        return mSp.getLong(item.key, (Long) item.def);
    }

    public void putLong(PreferenceItem item, long value) {
        mSp.edit().putLong(item.key, value).apply();
    }

    public int getInt(PreferenceItem item) {
        return mSp.getInt(item.key, (Integer) item.def);
    }

    public void putInt(PreferenceItem item, int value) {
        mSp.edit().putInt(item.key, value).apply();
    }
}
