/*
 * Starts and stops repeating alarms that deliver an Intent with a given action to a service class.
 * Both methods build the same Intent (component plus action) with request code 0. Because of that,
 * the PendingIntent that cancelService rebuilds matches the one scheduleService registered, and
 * the alarm is removed.
 */
package com.dorrevik.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时任务帮助类
 */
public final class AlarmHelper {
    
    /**
     * 调度一个服务，时间间隔
     * @param ctx 上下文
     * @param interval 时间间隔，秒，e.g. 5 * 60 * 60 = 5小时
     * @param serviceClass 服务类
     * @param action 动作
     */
    private static void scheduleService(Context ctx, int interval, Class<?> serviceClass, String action) {
        final AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        final Intent checkIntent = new Intent(ctx, serviceClass);
        checkIntent.setAction(action);
        
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so
        // scheduling again replaces the alarm instead of adding a second one.
        final PendingIntent checkPendingIntent = PendingIntent.getService(ctx, 0, checkIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run is due immediately (the current elapsed time). ELAPSED_REALTIME does not
        // wake a sleeping device. The interval is given in seconds and converted to milliseconds,
        // e.g. 300 becomes 300000.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                interval * 1000, checkPendingIntent);
    }

    /**
     * 取消一个定时任务
     * @param ctx 上下文
     * @param serviceClass 服务类
     * @param action 动作
     */
    public static void cancelService(Context ctx, Class<?> serviceClass, String action) {
        final AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        final Intent checkIntent = new Intent(ctx, serviceClass);
        checkIntent.setAction(action);

        final PendingIntent checkPendingIntent = PendingIntent.getService(ctx, 0, checkIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Cancelling when nothing is scheduled has no effect.
        alarmMgr.cancel(checkPendingIntent);
    }
}
