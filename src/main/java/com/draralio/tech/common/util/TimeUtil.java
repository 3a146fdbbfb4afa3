package com.draralio.tech.common.util;

import java.util.Locale;

public class TimeUtil {
    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on; e.g. 65 gives "01:05". */
    public static String convertTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
