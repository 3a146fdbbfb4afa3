/*
 * Gives each constant one lazily built Handler: MAIN posts to the main looper, and BACKGROUND
 * starts a single "yl-background" HandlerThread on its first use and posts to that.
 */
package com.draralio.sdk.common.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Where a task runs: the main thread or the SDK's background thread.
 */
public enum Dispatcher {
    MAIN, BACKGROUND;

    private Handler mHandler;

    /**
     * Synchronized on the constant itself, so two threads calling at once still create only one
     * Handler and, for BACKGROUND, only one thread.
     */
    public synchronized Handler handler() {
        if (mHandler == null) {
            Looper looper;
            if (this == MAIN) {
                looper = Looper.getMainLooper();
            } else {
                HandlerThread thread = new HandlerThread("yl-background");
                thread.start();
                // getLooper waits until the new thread has prepared its looper, so the Handler is
                // never built on a null looper.
                looper = thread.getLooper();
            }
            mHandler = new Handler(looper);
        }
        return mHandler;
    }
}
