/*
 * Singleton view of the logged-in user stored as JSON in PREF_USER. Nothing is cached: every
 * getUser parses the stored text again, so a returned UserEntity changes nothing until it is
 * written back, as updateUserNameAvatar does.
 */
package com.draralio.tech.provider.net.entity.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.preference.PreferenceItem;

/**
 * 当前用户: the logged-in user, kept as JSON in PREF_USER ("" = nobody).
 */
public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public boolean isLogined() {
        return getUser() != null;
    }

    public UserEntity getUser() {
        return JSON.parseObject(Preference.instance().getString(PreferenceItem.PREF_USER), UserEntity.class);
    }

    public void clear() {
        Preference.instance().putString(PreferenceItem.PREF_USER, "");
    }

    /**
     * Only the non-empty name and avatar of entity replace those of the stored user.
     */
    public static void updateUserNameAvatar(UserEntity entity) {
        // Read-modify-write: with nobody stored nothing is written; e.g. an entity with name "A"
        // and an empty avatar changes only the name.
        UserEntity user = getInstance().getUser();
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(entity.getUsername())) {
            user.setUsername(entity.getUsername());
        }
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            user.setAvatar(entity.getAvatar());
        }
        Preference.instance().putString(PreferenceItem.PREF_USER, JSON.toJSONString(user));
    }
}
