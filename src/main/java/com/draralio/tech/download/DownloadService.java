package com.draralio.tech.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The started service that holds video downloads; it has no queued download to resume here.
 */
public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
