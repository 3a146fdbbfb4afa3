/*
 * Holds three advertising ids on one shared instance. Each setter overwrites its field and returns
 * that instance, so the calls chain.
 */
package com.draralio.sdk.data;

/**
 * The SDK's data settings: the device's advertising ids.
 */
public class YLDataConfig {
    public static final YLDataConfig config = new YLDataConfig();
    private String mAaid;
    private String mOaid;
    private String mVaid;

    public YLDataConfig aaid(String aaid) {
        mAaid = aaid;
        return this;
    }

    public YLDataConfig oaid(String oaid) {
        mOaid = oaid;
        return this;
    }

    public YLDataConfig vaid(String vaid) {
        mVaid = vaid;
        return this;
    }
}
