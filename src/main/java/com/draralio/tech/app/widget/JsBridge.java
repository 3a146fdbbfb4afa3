/*
 * Holds the owner and WebView a bridge works with. It also builds page URLs that carry the app
 * version, app type and platform as query parameters.
 */
package com.draralio.tech.app.widget;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.draralio.tech.app.R;
import com.draralio.tech.common.BaseApp;
import com.draralio.tech.common.util.FSDevice;

/**
 * 网页与 app 之间的桥 (以 "jsbridge" 注入网页)
 */
public class JsBridge {
    private JsBridgeOwner mOwner;
    private WebView mWebView;

    public JsBridge(JsBridgeOwner owner, WebView webView) {
        mOwner = owner;
        mWebView = webView;
    }

    /**
     * 给 url 加上 app 的公共参数, 保留原有的参数
     */
    public static String appendParameter(String url) {
        // Appends rather than sets, so existing parameters stay first; for example, a?x=1 becomes
        // a?x=1&version=…&apptype=…&platform=android.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("version", FSDevice.ApplicationInfos.getCurrentVersionName(BaseApp.get()))
                .appendQueryParameter("apptype", BaseApp.get().getString(R.string.app_type))
                .appendQueryParameter("platform", "android")
                .build().toString();
    }

    /**
     * Lets the bridge reach the page's WebView, its host activity and a fragment.
     */
    public interface JsBridgeOwner {
        WebView getWebView();

        Activity getHostActivity();

        Fragment getFragment();
    }
}
