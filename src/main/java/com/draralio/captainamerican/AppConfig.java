/*
 * Holds the app's version name in a static field that Companion.initConfig fills from the current
 * package, given any Context, at start-up.
 */
package com.draralio.captainamerican;

import android.content.Context;

import com.draralio.tech.common.util.FSDevice;

/**
 * The app's configuration, read once at start-up.
 */
public class AppConfig {
    public static final Companion Companion = new Companion();
    private static String sVersionName;

    public static final class Companion {
        public void initConfig(Context context) {
            sVersionName = FSDevice.ApplicationInfos.getCurrentVersionName(context);
        }
    }
}
