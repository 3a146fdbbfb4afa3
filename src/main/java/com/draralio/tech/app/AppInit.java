/*
 * Runs the main process's start-up on the main thread: registers activity lifecycle tracking,
 * loads app info and reporting, runs consent-dependent device and network setup when consent is
 * stored, configures the video UI SDK and watches connectivity to refresh a cached server address.
 * It also checks the package signature and, after a delay, whether the process is being traced,
 * and exits the process if either check fails. The privacy dialog calls initAfterPrivacyAgree on
 * its own on a fresh instance, and that method relies only on the context passed to the
 * constructor.
 */
package com.draralio.tech.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.handler.YLCoroutineScope;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.data.YLDataConfig;
import com.draralio.sdk.ui.YLUIInit;
import com.draralio.sdk.ui.configs.CommentConfig;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.ui.configs.callback.LoginCallback;
import com.draralio.tech.app.activity.LoginActivity;
import com.draralio.tech.common.AppInfo;
import com.draralio.tech.common.BaseApp;
import com.draralio.tech.common.net.FSNetMonitor;
import com.draralio.tech.common.net.FSNetObserver;
import com.draralio.tech.common.util.FSDirManager;
import com.draralio.tech.common.util.FSLogcat;
import com.draralio.tech.common.util.FSUdid;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.common.util.QPDevice;
import com.draralio.tech.provider.net.Net;
import com.draralio.tech.provider.net.report.ReportUtil;
import com.draralio.tech.provider.preference.PreferenceItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppInit {
    private Application mContext;
    /**
     * Created on the first server lookup and reused afterwards, so lookups run one at a time off
     * the calling thread.
     */
    private ExecutorService mSingleThreadPool;
    public LifeCircleCallback lifeCircleCallback;


    public AppInit(Application context) {
        mContext = context;
    }

    public void init() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        // Guarded so that calling init twice on the same instance does not register the lifecycle
        // callback a second time.
        if (lifeCircleCallback == null) {
            lifeCircleCallback = new LifeCircleCallback(mContext);
            App.getInstance().registerActivityLifecycleCallbacks(lifeCircleCallback);
        }
        initAppinfo();
        ReportUtil.instance().init(mContext);
        // Consent-dependent setup runs before the SDK setup, so when consent exists
        // QPDevice.initAID has already run before initYLSDK reads the device ids at its end.
        if (App.isPrivacyAgree()) {
            initAfterPrivacyAgree();
        }
        initYLSDK(mContext);
        // The monitor is initialised before initNetListener adds its observer.
        FSNetMonitor.getInstance().init(App.getInstance());
        initNetListener();
        ArrayList<String> mSignList = FSDevice.Client.getSignInfo(BaseApp.get(), "SHA1");
        // Only the first signing certificate's SHA1 fingerprint is compared. A null or empty list,
        // or a different first entry, logs code 2 and ends the process at once.
        if (mSignList != null && mSignList.size() >= 1 && mSignList.get(0).equals("99:88:A3:B9:AE:F6:FC:32:AF:80:69:F7:70:85:91:80:EB:4B:E2:60")) {
            //延迟三秒执行
            YLCoroutineScope.instance.executeTime(
                    Dispatcher.BACKGROUND,
                    new Runnable() {
                        @Override
                        public void run() {
                            String tracerpid = FSDevice.Client.getProcessTracerPid();
                            // Runs on the background dispatcher 3000 ms after init. Any tracer id
                            // other than "0" logs code 1 and ends the process; a null result is
                            // let through.
                            if (null != tracerpid && !tracerpid.equals("0")) {
                                FSLogcat.e("DRARALIO", "ERROR APK,CODE=1");
                                System.exit(0);
                            }
                        }
                    }, 3000L);
        } else {
            FSLogcat.e("DRARALIO", "ERROR APK,CODE=2");
            System.exit(0);
        }
    }

    public void initAfterPrivacyAgree() {
        try {
            Class.forName("com.bun.miitmdid.core.JLibrary");
            // The class lookup and its init are wrapped so that a missing or failing library
            // throws nothing further, and the remaining steps still run.
            JLibrary.InitEntry(mContext);
        } catch (Throwable e) {
        }
        QPDevice.initAID(mContext);
        FSUdid.getInstance().init(mContext);
        Net.init(mContext);//初始化网络参数
        FSDirManager.instance().init(mContext);
    }


    /**
     * 初始化SDK
     */
    private void initYLSDK(Context context) {
        YLUIInit.getInstance()
                .setApplication(App.getInstance())
                .setAccessKey("YOUR_ACCESS_KEY").setAccessToken("YOUR_ACCESS_TOKEN")
                .logEnable(false)
                .build();
        YLUIConfig.getInstance()
                .setVideoSurfaceModel(1)//3:9:16小窗视频，1：竖屏视频，2：横屏视频
                .followChannelAvailable(false) //关注频道不可用 *** 决定“关注”标签页是否显示 ***
                .littleComment(CommentConfig.CommentType.DISMISS_COMMENT)
                .videoComment(CommentConfig.CommentType.DISMISS_COMMENT)    // 隐藏评论模块
                .setPrivacyAgree(App.isPrivacyAgree())
                .setTheme(new YLUIConfig.WhiteTheme())    //黑色主题：BlackTheme()
                .registerLoginCallback(new LoginCallback() {
                    @Override
                    public void onNeedLogin() {//弹出登录
                        // The context here is the Application, not an Activity, so the login
                        // screen needs the new-task flag to start from it.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onLoginError() {
                    }

                    @Override
                    public void onLogout() {
                    }

                    @Override
                    public void onLoginSuccess() {
                    }
                });
        YLDataConfig.config.aaid(QPDevice.AAID).oaid(QPDevice.OAID).vaid(QPDevice.VAID);
    }

    /**
     * 初始化app信息
     */
    private void initAppinfo() {
        AppInfo.Request request = new AppInfo.Request();
        // The app type comes from a string resource and is passed along with a default-constructed
        // request.
        String apptype = mContext.getResources().getString(R.string.app_type);
        AppInfo.instance().init(apptype, request);
    }

    private void initNetListener() {
        FSNetMonitor.getInstance().addObserver(new FSNetObserver() {
            @Override
            public void notify(NetAction action) {
                // Only notifications that report the network as available trigger a lookup, and
                // each one queues a new lookup.
                if (action.isAvailable()) {
                    getServerIp();
                }
            }
        });
    }

    private void getServerIp() {
        if (mSingleThreadPool == null) {
            mSingleThreadPool = Executors.newSingleThreadExecutor();
        }
        // The Thread object is used only as a Runnable: its body runs on the pool's single thread,
        // and the Thread itself is never started.
        mSingleThreadPool.execute(new Thread(() -> {
            String ip;
            try {
                ip = InetAddress.getByName("server.example").getHostAddress();
                if (!TextUtils.isEmpty(ip)) {
                    // An empty result or an UnknownHostException leaves the previously stored
                    // address unchanged.
                    Preference.instance().putString(PreferenceItem.PREF_SERVER_IP, ip);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }));
    }
}
