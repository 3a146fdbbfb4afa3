/*
 * Stores the UI settings on one instance created when the class loads. Each setter overwrites its
 * field and returns that instance, so the app can chain calls. Of these settings, only the login
 * callback has a getter in this class.
 */
package com.draralio.sdk.ui.configs;

import com.draralio.sdk.ui.configs.callback.LoginCallback;

/**
 * The SDK's UI settings, as the app sets them at start.
 */
public class YLUIConfig {
    private static final YLUIConfig INSTANCE = new YLUIConfig();
    private int mVideoSurfaceModel;
    private boolean mFollowChannelAvailable;
    /**
     * Stays null until littleComment runs, as is true of every unset object field here.
     */
    private CommentConfig.CommentType mLittleComment;
    private CommentConfig.CommentType mVideoComment;
    private boolean mPrivacyAgree;
    private Theme mTheme;
    private LoginCallback mLoginCallback;

    public static YLUIConfig getInstance() {
        return INSTANCE;
    }

    public YLUIConfig setVideoSurfaceModel(int model) {
        mVideoSurfaceModel = model;
        return this;
    }

    public YLUIConfig followChannelAvailable(boolean available) {
        mFollowChannelAvailable = available;
        return this;
    }

    public YLUIConfig littleComment(CommentConfig.CommentType type) {
        mLittleComment = type;
        return this;
    }

    public YLUIConfig videoComment(CommentConfig.CommentType type) {
        mVideoComment = type;
        return this;
    }

    public YLUIConfig setPrivacyAgree(boolean agree) {
        mPrivacyAgree = agree;
        return this;
    }

    public YLUIConfig setTheme(Theme theme) {
        mTheme = theme;
        return this;
    }

    /**
     * Holds one callback; a second registration replaces the first rather than adding to it.
     */
    public YLUIConfig registerLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
        return this;
    }

    /** The SDK calls this when it needs the user signed in. */
    public LoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    public static class Theme {
    }

    /**
     * Adds nothing to Theme, so it differs from it only by its class.
     */
    public static class WhiteTheme extends Theme {
    }
}
