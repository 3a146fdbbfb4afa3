/*
 * Keeps a single receiver that, once init registers it with the application context for
 * connectivity broadcasts, turns each broadcast into a NetAction and hands it to every added
 * observer. The network counts as available only when an active network exists and reports itself
 * connected.
 */
package com.draralio.tech.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity and tells every observer whether the network is available.
 */
public class FSNetMonitor extends BroadcastReceiver {
    private static final FSNetMonitor INSTANCE = new FSNetMonitor();
    private final List<FSNetObserver> mObservers = new CopyOnWriteArrayList<>();
    private Context mContext;

    public static FSNetMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call registers; later calls find mContext already set and do nothing, so the
     * receiver is never registered twice.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void addObserver(FSNetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service and a missing active network both count as unavailable.
        FSNetObserver.NetAction action = new FSNetObserver.NetAction(info != null && info.isConnected());
        for (FSNetObserver observer : mObservers) {
            observer.notify(action);
        }
    }
}
