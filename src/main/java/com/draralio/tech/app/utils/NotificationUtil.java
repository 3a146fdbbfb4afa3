/*
 * Builds and posts system notifications and decides when to ask the user to turn notifications on.
 * show delegates to builder for a titled, auto-dismissed notification and posts it under the
 * caller's ID. showNotificationProgress posts a bare progress bar, and cancelAll clears everything
 * the app has posted. checkPermissionAndOpen reads the stored check time, count and first-run flag
 * from Preference. On a widening schedule it shows a PermissionFragment, reports the impression,
 * and writes back the new time and count.
 */
package com.draralio.tech.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.draralio.tech.app.fragment.PermissionFragment;
import com.draralio.tech.common.util.Preference;
import com.draralio.tech.provider.net.entity.Page;
import com.draralio.tech.provider.net.report.ReportUtil;
import com.draralio.tech.provider.preference.PreferenceItem;
import com.draralio.tech.widget.R;

public class NotificationUtil {

    public static void show(Context context, int notificationID, String title, String content, PendingIntent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = builder(context, notificationManager, notificationID, title, content, intent);
        Notification notification = builder.build();
        notificationManager.notify(notificationID, notification);
    }

    public static NotificationCompat.Builder builder(Context context, NotificationManager notificationManager, int notificationID, String title, String content, PendingIntent intent) {
        // A null manager is allowed; it is fetched here because the channel step below needs one
        // on Android O and later.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Created with no channel ID; the version check below assigns one where the platform
        // requires it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false);
        // Without an intent the notification has no tap action.
        if (null != intent)
            builder.setContentIntent(intent);

        // From Android O every notification must belong to a channel. Channel "1" is created here,
        // named after the calling context's class, with high importance, and set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "1", context.getClass().getSimpleName(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("1");
        }
        return builder;
    }

    public static void checkPermissionAndOpen(Context context, FragmentManager fragmentManager) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled() == false) {
            long lastCheckTime = Preference.instance().getLong(PreferenceItem.PREF_PERMISSION_CHECK_TIME);
            int count = Preference.instance().getInt(PreferenceItem.PREF_PERMISSION_CHECK_COUNT);
            boolean isFirst = Preference.instance().getBoolean(PreferenceItem.PREF_IS_FIRST);
            // The prompt shows first when the stored check time is zero. It shows again at count 1
            // once more than 7 days (604,800,000 ms) have passed, and at count 2 after more than
            // 15 days. At count 3 or more no branch matches, so the prompt stops. It is skipped
            // whenever the first-run flag is set.
            if(!isFirst && (lastCheckTime == 0 || (count == 1 && System.currentTimeMillis() - lastCheckTime > 60 * 60 * 24 * 7 * 1000) || (count == 2 && System.currentTimeMillis() - lastCheckTime > 60 * 60 * 24 * 15 * 1000))) {
                new PermissionFragment().show(fragmentManager, "permission");
                // Reports the ordinal of this showing, computed before the count is stored: a
                // count of 1 is sent as "2".
                ReportUtil.instance().reportAction(ReportUtil.PushAction.PUSH_PERMISSION_IMPRESSIONS.getName(), Page.PUSH_PERMISSION_PAGE.getName(),(count+1)+"",null,null);
                Preference.instance().putLong(PreferenceItem.PREF_PERMISSION_CHECK_TIME,System.currentTimeMillis());
                // Pre-increment stores the new value, so the next call sees the count that the
                // schedule above tests.
                Preference.instance().putInt(PreferenceItem.PREF_PERMISSION_CHECK_COUNT,++count);
            }
        }
    }

    public static void showNotificationProgress(Context context, int id, String title, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_launcher);
        // Max is 100, so progress reads as a percentage: 40 fills two fifths of the bar. false
        // makes the bar determinate.
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    public static void cancelAll(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
