package com.draralio.tech.common.util;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

/**
 * Advertising ids (AAID, OAID, VAID) read from the device-id SDK after consent; empty until then.
 */
public class QPDevice {
    public static String AAID = "";
    public static String OAID = "";
    public static String VAID = "";

    public static void initAID(Context context) {
        if (!FSDevice.isSensitiveEnable()) {
            return;
        }
        AAID = JLibrary.getAAID(context);
        OAID = JLibrary.getOAID(context);
        VAID = JLibrary.getVAID(context);
    }
}
