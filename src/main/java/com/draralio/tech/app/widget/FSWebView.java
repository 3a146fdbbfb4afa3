/*
 * WebView subclass with a single one-argument constructor and no behavior of its own.
 */
package com.draralio.tech.app.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * app 内使用的 WebView
 */
public class FSWebView extends WebView {

    public FSWebView(Context context) {
        super(context);
    }
}
