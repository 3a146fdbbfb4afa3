/*
 * Collects the Application, access key, token and log flag on one shared instance through chained
 * setters that each return that instance; build() ends the chain.
 */
package com.draralio.sdk.ui;

import android.app.Application;

/**
 * Starts the SDK's UI part with the app and its access credentials.
 */
public class YLUIInit {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * these fields.
     */
    private static final YLUIInit INSTANCE = new YLUIInit();
    private Application mApplication;
    private String mAccessKey;
    private String mAccessToken;
    private boolean mLogEnable;

    public static YLUIInit getInstance() {
        return INSTANCE;
    }

    public YLUIInit setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public YLUIInit setAccessKey(String accessKey) {
        mAccessKey = accessKey;
        return this;
    }

    public YLUIInit setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }

    public YLUIInit logEnable(boolean enable) {
        mLogEnable = enable;
        return this;
    }

    public void build() {
    }
}
