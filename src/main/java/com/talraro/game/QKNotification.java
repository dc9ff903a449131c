/*
 * Posts a status-bar notification that a tap turns into a launch of the named package, if that
 * package can be launched. On Android 8 and later all notifications go through one channel.
 */
package com.talraro.game;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏消息，点击打开对应的已安装应用
 */
public class QKNotification {
    private static final String CHANNEL_ID = "gamebox";

    public static void notify(Activity activity, String packageName, String title, String content) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so this can run
            // on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "gamebox", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(activity, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // If there is no launch intent, the package is missing or has no launcher activity, and
        // the notification still shows but does nothing when tapped.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The id comes from the package name's hashCode, so a new notification for the same
        // package replaces the older one.
        manager.notify(packageName.hashCode(), builder.build());
    }
}
