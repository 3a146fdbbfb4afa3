/*
 * Background service that takes the heavier start-up work handed off by App.onCreate. It sets up
 * the database, routing and config, and starts the download service. When sensitive access is
 * enabled it also starts analytics, sharing and crash reporting. It then loads the player's native
 * libraries and checks failed topic uploads. As an IntentService it handles the start intent on a
 * worker thread, one intent at a time.
 */
package com.draralio.tech.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.howto.stat.umeng.HowToUmeng;
import com.mob.MobSDK;
import com.tencent.bugly.Bugly;
import com.draralio.captainamerican.AppConfig;
import com.draralio.tech.app.topic.TopicUtil;
import com.draralio.tech.app.utils.ShareUtil;
import com.draralio.tech.common.util.FSDevice;
import com.draralio.tech.download.DownloadService;
import com.draralio.tech.provider.db.DB;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class InitService extends IntentService {


    /**
     * The no-argument constructor is the one the system uses when it creates the service.
     */
    public InitService() {
        super(InitService.class.getSimpleName());
    }

    public InitService(String name) {
        super(name);
    }

    public static void start() {
        // Any failure to start is swallowed, so the app carries on without this work.
        // App.getInstance must already be set, which App.onCreate does before calling this.
        try {
            Intent intent = new Intent(App.getInstance(), InitService.class);
            App.getInstance().startService(intent);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            performInit();
        }
    }

    private void performInit() {
        DB.instance().init(App.getInstance());
        ARouter.init(App.getInstance());
        AppConfig.Companion.initConfig(App.getInstance());
        startDownloadService();
        // Reads the flag App.onCreate set from stored consent. Consent given later in the dialog
        // therefore reaches initSid only on a later process start.
        if (FSDevice.isSensitiveEnable()) {
            HowToUmeng.init(App.getInstance());
            MobSDK.submitPolicyGrantResult(true, null);
            ShareUtil.init(this, getResources().getString(R.string.mob_app_id), getResources().getString(R.string.mob_app_secret));
            initSid(App.getInstance());
        }
        IjkMediaPlayer.loadLibrariesOnce(null);
        checkUploadTask();
    }

    //启动下载
    private void startDownloadService() {
        try {
            Intent intent = new Intent(App.getInstance(), DownloadService.class);
            App.getInstance().startService(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * 初始化sid相关信息
     */
    private void initSid( Context context) {
        String sid = FSDevice.App.getSid(context);
        HowToUmeng.initUmengSid(App.getInstance(), context.getResources().getString(R.string.umeng_app_id), sid);
        Bugly.init(App.getInstance(), context.getResources().getString(R.string.bugly_app_id), false);
    }

    private void checkUploadTask(){
        TopicUtil.checkErrorTopic();
    }
}
