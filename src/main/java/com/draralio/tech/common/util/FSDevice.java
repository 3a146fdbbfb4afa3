package com.draralio.tech.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device and app information. Device-sensitive reads are allowed only after privacy consent.
 */
public class FSDevice {
    private static volatile boolean sSensitiveEnable;

    public static void setSensitiveEnable(boolean enable) {
        sSensitiveEnable = enable;
    }

    public static boolean isSensitiveEnable() {
        return sSensitiveEnable;
    }

    public static class App {
        /** Session id: the device's ANDROID_ID once consent allows reading it, else empty. */
        public static String getSid(Context context) {
            if (!sSensitiveEnable) {
                return "";
            }
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }
    }

    public static class ApplicationInfos {
        public static String getCurrentVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
    }
}
