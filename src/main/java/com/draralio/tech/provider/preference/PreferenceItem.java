/*
 * Keys and defaults for Preference; the default's boxed type decides the getter, so
 * PREF_PERMISSION_CHECK_TIME needs getLong (0L) and PREF_PERMISSION_CHECK_COUNT needs getInt (0).
 */
package com.draralio.tech.provider.preference;

/**
 * 偏好设置项: key and default value of each stored setting.
 */
public enum PreferenceItem {
    PRIVACY_IS_AGREE("privacy_is_agree", false),
    PREF_SERVER_IP("pref_server_ip", ""),
    PREF_PERMISSION_CHECK_TIME("pref_permission_check_time", 0L),
    PREF_PERMISSION_CHECK_COUNT("pref_permission_check_count", 0),
    PREF_IS_FIRST("pref_is_first", true),
    PREF_USER("pref_user", "");

    public final String key;
    public final Object def;

    PreferenceItem(String key, Object def) {
        this.key = key;
        this.def = def;
    }
}
