/*
 * Posts and removes a single status-bar notification under the fixed NOTIFICATION_ID. Posting
 * again replaces the shown notification instead of adding a second one, and cancelNotification
 * removes it by the same id. Tapping it opens SdkActivity with a position extra and dismisses the
 * notification.
 */
package com.dorrevik.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorrevik.activity.SdkActivity;

/**
 * 通知帮助类
 */
public final class NotificationHelper {
    /** 通知id */
    public static final int NOTIFICATION_ID = 100;
    
    /**
     * 发送通知，点击后打开SdkActivity
     * @param context 上下文
     */
    private static void showUpdateNotification(Context context) {
        // 创建通知
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Ticker, title and text all come from string resources. Auto-cancel removes the
        // notification on tap, and because it is not ongoing the user can swipe it away.
        builder.setTicker(context.getString(DjResources.StringRes.notificationTicker))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(DjResources.DrawableRes.notificationIcon)
                .setAutoCancel(true)
                .setContentTitle(context.getString(DjResources.StringRes.notificationTitle))
                .setContentText(context.getString(DjResources.StringRes.notificationText));

        // 设置通知点击的Intent
        final Intent targetIntent = new Intent(context, SdkActivity.class);
        targetIntent.putExtra("KEY_POSITION", 6);
        // NEW_TASK is needed because the activity is started from outside any existing Activity
        // task.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras
        // on each post.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // 发送通知
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing NOTIFICATION_ID replaces any notification already shown under it.
        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }

    /**
     * 取消已有的通知
     * @param context 上下文
     */
    public static void cancelNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Has no effect when the notification is not showing.
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
