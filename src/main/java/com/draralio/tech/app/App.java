/*
 * Application entry point. Other processes only initialise the preference store. The main process
 * records itself as the shared instance, loads the stored privacy consent and gates sensitive
 * device access on it, then runs AppInit and starts the background InitService.
 */
package com.draralio.tech.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.draralio.tech.common.BaseApp;
import com.draralio.tech.common.util.FSDevice;
import com.draralio.tech.common.util.FSString;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.preference.PreferenceItem;

/**
 * app 入口
 *
 */
public class App extends BaseApp {
    /**
     * Set only in the main process, so getInstance returns null in any other process.
     */
    public static App mInstance;
    public AppInit appInit;
    public static boolean mAppHasStated;
    private static boolean isPrivacyAgree = false;//用户是否同意隐私协议
    public static int FAIL_COUNT = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = FSString.getProcessName(this);
        // Runs in every process, and must come before the consent flag is read from it below.
        Preference.instance().init(this);
        if (null != processName && processName.equals(getPackageName())) {//进程为app主进程
            mInstance = this;
            isPrivacyAgree = Preference.instance().getBoolean(PreferenceItem.PRIVACY_IS_AGREE);
            FSDevice.setSensitiveEnable(isPrivacyAgree);
            appInit = new AppInit(this);
            appInit.init();
            InitService.start();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed as soon as the base context is attached, so classes in secondary dex files can
        // load before onCreate runs.
        MultiDex.install(this);
    }

    public static App getInstance() {
        return mInstance;
    }

    public static boolean isPrivacyAgree() {
        return isPrivacyAgree;
    }

    /**
     * Changes only the in-memory flag; the privacy dialog stores the choice in preferences
     * separately.
     */
    public static void setPrivacyAgree(boolean privacyAgree) {
        App.isPrivacyAgree = privacyAgree;
    }
}
