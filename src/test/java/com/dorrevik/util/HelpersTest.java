/*
 * Checks smaller helpers under Robolectric. AlarmHelper cancels a service alarm by its action.
 * MusicPlayer plays a file, signals completion and releases its players. NotificationHelper
 * removes only its own notification id. ResourceIdCache resolves drawable ids, looks up styleable
 * arrays and indexes through the class named by Dorrevik's rFilePath, and builds an index map.
 */
package com.dorrevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dorrevik.Dorrevik;
import com.dorrevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Alarms, audio, the notification and resource lookups. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PendingIntent serviceIntent(String action) {
        // PendingIntents match when their intents match on action and component, so the two
        // actions here give two distinct alarms.
        return PendingIntent.getService(app, 0, new Intent(app, Service.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Test
    public void cancelServiceRemovesOnlyThatAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, 0, 60000, serviceIntent("check"));
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, 0, 60000, serviceIntent("other"));
        // Cancelling the check action must leave the other alarm scheduled.
        AlarmHelper.cancelService(app, Service.class, "check");
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(serviceIntent("other"), left.get(0).operation);
    }

    @Test
    public void playFileCompletesAndStops() throws Exception {
        String path = File.createTempFile("sound", ".mp3").getPath();
        // Tells the shadow player the file lasts 1000 ms with no preparation delay, so playback
        // can complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicInteger finished = new AtomicInteger();
        MusicPlayer.playFile(path, finished::incrementAndGet);
        assertTrue(MusicPlayer.player.isPlaying());
        assertTrue(MusicPlayer.isCurrent(path));
        assertFalse(MusicPlayer.isCurrent(path + ".other"));
        // Two seconds of looper time pass the 1000 ms duration, so the completion callback runs
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, finished.get());

        MediaPlayer first = MusicPlayer.player;
        // Starting another file must release the previous player, which then reaches END.
        MusicPlayer.playFile(path, null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = MusicPlayer.player;
        // stopPlayback must release the current player and clear the current path.
        MusicPlayer.stopPlayback();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertFalse(MusicPlayer.isCurrent(path));
    }

    @Test
    public void cancelNotificationRemovesNotification100() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app, "sdk")
                .setSmallIcon(DjResources.DrawableRes.notificationIcon).build();
        manager.notify(NotificationHelper.NOTIFICATION_ID, notification);
        // A neighbouring id shows that cancelNotification removes only NOTIFICATION_ID.
        manager.notify(NotificationHelper.NOTIFICATION_ID + 1, notification);
        NotificationHelper.cancelNotification(app);
        assertNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID));
        assertNotNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID + 1));
    }

    /** A game's R with styleables, as rFilePath names it. */
    public static final class GameR {
        public static final class styleable {
            /**
             * Index 1 of this array is android.R.attr.title, matching GamePanel_title.
             */
            public static final int[] GamePanel = {android.R.attr.text, android.R.attr.title};
            public static final int GamePanel_title = 1;
        }
    }

    @Test
    public void resourceLookups() {
        // Drawable names resolve to the SDK's own R id.
        assertEquals(R.drawable.dj_notification_icon, ResourceIdCache.getDrawableId(app, "dj_notification_icon"));

        // rFilePath lives on the shared instance, so it is reset in finally to keep other tests
        // unaffected.
        Dorrevik.getInstance().rFilePath = GameR.class.getName();
        try {
            assertArrayEquals(GameR.styleable.GamePanel, ResourceIdCache.getIntArray(app, "GamePanel"));
            assertEquals(1, ResourceIdCache.getInt(app, "GamePanel_title"));
        } finally {
            Dorrevik.getInstance().rFilePath = null;
        }

        // The expected indexes follow the rank of each name's paired id: 10 gives a index 0, 20
        // gives b index 1 and 30 gives c index 2.
        HashMap<String, Integer> index = ResourceIdCache.buildIndexMap(new int[] {30, 10, 20},
                new String[] {"c", "a", "b"});
        assertEquals(Integer.valueOf(0), index.get("a"));
        assertEquals(Integer.valueOf(1), index.get("b"));
        assertEquals(Integer.valueOf(2), index.get("c"));
    }
}
