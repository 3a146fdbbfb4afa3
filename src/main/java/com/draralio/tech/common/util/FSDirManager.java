/*
 * Singleton whose init records the app's private files directory and creates photos, download and
 * cache inside it; mkdirs leaves directories that already exist untouched.
 */
package com.draralio.tech.common.util;

import android.content.Context;

import java.io.File;

/**
 * The app's working directories under its private files dir.
 */
public class FSDirManager {
    private static final FSDirManager INSTANCE = new FSDirManager();
    private File mRoot;

    public static FSDirManager instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mRoot = context.getFilesDir();
        for (String name : new String[]{"photos", "download", "cache"}) {
            new File(mRoot, name).mkdirs();
        }
    }
}
