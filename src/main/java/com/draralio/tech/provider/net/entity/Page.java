package com.draralio.tech.provider.net.entity;

/**
 * 页面名: the page name sent with reports.
 */
public enum Page {
    SELECT_GENDER_TAG_PAGE, SELECT_INTEREST_TAGS_PAGE, COLLECTION_PAGE, FOLLOW_PAGE, SETTING_PAGE, MINE,
    PUSH_PERMISSION_PAGE;

    public String getName() {
        return name().toLowerCase();
    }
}
