package com.draralio.tech.common;

/**
 * App-wide information: the app type and the common request parameters.
 */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    private String mType;
    private Request mRequest;

    public static AppInfo instance() {
        return INSTANCE;
    }

    public void init(String type, Request request) {
        mType = type;
        mRequest = request;
    }

    /** Common parameters sent with requests. */
    public static class Request {
    }
}
