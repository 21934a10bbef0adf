/* Stand-in for the ExoPlayer 2.8 library, which Maven Central does not serve; written from this app's calls. */
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.google.android.exoplayer2.Player;

/**
 * Posts a playback notification with a Stop action while a player is set, and cancels it when
 * the player goes idle or ends, or is taken away; a player that replaces another keeps it.
 */
public class PlayerNotificationManager implements Player.EventListener {
    private static final String ACTION_STOP = "com.google.android.exoplayer.stop";

    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);
        PendingIntent createCurrentContentIntent(Player player);
        String getCurrentContentText(Player player);
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    /**
     * Has no methods in this stub, so an adapter cannot hand over a large icon later; the
     * library's BitmapCallback offers onBitmap for that.
     */
    public static final class BitmapCallback {
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);
        void onNotificationCancelled(int notificationId);
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationManager notificationManager;
    private NotificationListener notificationListener;
    private Player player;
    private boolean isNotificationStarted;
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            player.stop();
        }
    };

    private PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId, int channelName, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        PlayerNotificationManager manager = new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
        manager.notificationManager.createNotificationChannel(
                new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        return manager;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }
        if (player == null) {
            stopNotification();
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
            if (!isNotificationStarted) {
                startNotification();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            stopNotification();
        }
    }

    private void startNotification() {
        PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_STOP).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // One Stop action only; the library's notification also carries play/pause and other
        // transport actions.
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setLargeIcon(mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback()))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .addAction(new Notification.Action.Builder(android.R.drawable.ic_delete, "Stop", stopIntent).build())
                .build();
        context.registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP));
        notificationManager.notify(notificationId, notification);
        isNotificationStarted = true;
        if (notificationListener != null) {
            notificationListener.onNotificationStarted(notificationId, notification);
        }
    }

    private void stopNotification() {
        if (!isNotificationStarted) {
            return;
        }
        isNotificationStarted = false;
        context.unregisterReceiver(stopReceiver);
        notificationManager.cancel(notificationId);
        if (notificationListener != null) {
            notificationListener.onNotificationCancelled(notificationId);
        }
    }
}
