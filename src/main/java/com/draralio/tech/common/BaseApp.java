package com.draralio.tech.common;

import android.app.Application;
import android.content.Context;

/**
 * Base Application; {@link #get()} returns the process's application once its context is attached.
 */
public class BaseApp extends Application {
    private static BaseApp sInstance;

    public static BaseApp get() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }
}
