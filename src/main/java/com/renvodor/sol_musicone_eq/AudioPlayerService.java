/*
 * Plays a list of local audio files in a started, foreground service, routing all decoded audio
 * through a MusicOneProcessor. onStartCommand reads the PlaybackInformation from the intent,
 * builds the processor, then the player, then registers a DeviceVolumeObserver on system settings,
 * and finally hands the player to the notification manager. The processor keeps a reference to
 * that same PlaybackInformation, so later changes made through it reach the processor's settings.
 * The notification drives the service's lifetime: when it appears the service goes foreground, and
 * when it is cancelled the service stops. Player events push the current window index into the
 * processor after seek adjustments and release the player when playback ends.
 */
package com.renvodor.sol_musicone_eq;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.renvodor.sol_musicone_eq.Listener.DeviceVolumeObserver;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class AudioPlayerService extends Service implements Player.EventListener{

    /**
     * Channel id and notification id handed to PlayerNotificationManager, which creates the
     * channel and posts under this id.
     */
    private String PLAYBACK_CHANNEL_ID = "AUDIOPLAYER";
    private int PLAYBACK_NOTIFICATION_ID = 2;

    private DeviceVolumeObserver mDeviceVolumeObserver;
    private PlaybackInformation mPlaybackInformation;
    private PlayerNotificationManager playerNotificationManager;

    private MusicOneProcessor mMusicOneProcessor;

    private SimpleExoPlayer mSimpleExoPlayer;

    private final float MAX_SET_GAIN_DB = 12.0f;

    /**
     * Window index of the playing item, refreshed on every track change.
     */
    private int mTrackIndex = 0;


    public AudioPlayerService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The description adapter gives fixed title and text strings, no content intent, and a
        // blank 10x10 ALPHA_8 bitmap as the large icon, so the notification shows no per-track
        // metadata.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(this, PLAYBACK_CHANNEL_ID, R.string.appName, PLAYBACK_NOTIFICATION_ID,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public String getCurrentContentTitle(Player player) {
                        return "TEST";
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        return null;
                    }

                    @Nullable
                    @Override
                    public String getCurrentContentText(Player player) {
                        return "TEST";
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        return Bitmap.createBitmap(10, 10, Bitmap.Config.ALPHA_8);
                    }
                });

        // Ties the service's lifetime to the playback notification instead of to explicit start
        // and stop calls.
        playerNotificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {

            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                // Uses the manager's own notification and id, so the foreground notification and
                // the playback controls are one and the same.
                startForeground(notificationId, notification);
            }

            @Override
            public void onNotificationCancelled(int notificationId) {
                // Cancelling the notification stops the service, which leads to onDestroy and the
                // release of the player.
                stopSelf();
            }

        });
    }

    @Override
    public void onDestroy() {

        // Assumes onStartCommand has run at least once, since the observer is created only there.
        getApplicationContext().getContentResolver().unregisterContentObserver(mDeviceVolumeObserver);

        // Detaching the player lets the notification manager take down its notification.
        playerNotificationManager.setPlayer(null);

        // The player is already released once playback has ended
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
        }

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started with an intent.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The starting intent must carry a PlaybackInformation under KEY_PLAYBACK_INFORMATION. The
        // processor has to exist before initExoplayer, because the renderers factory captures it
        // when the player is built. A further start replaces the running playback, so its player
        // and observer are released first.
        if (mSimpleExoPlayer != null) {
            // The old player is released before initExoplayer overwrites the field, so its decoder
            // and audio track are not leaked.
            mSimpleExoPlayer.release();
        }
        if (mDeviceVolumeObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mDeviceVolumeObserver);
        }
        mPlaybackInformation = (PlaybackInformation)intent.getSerializableExtra(PlaybackInformation.KEY_PLAYBACK_INFORMATION);
        mMusicOneProcessor = new MusicOneProcessor(mPlaybackInformation);
        initExoplayer();

        // The observer is handed the new processor, so device volume changes go to the processor
        // of the current playback.
        mDeviceVolumeObserver = new DeviceVolumeObserver(this, new Handler(), mMusicOneProcessor);

        // Passing true for notifyForDescendants makes changes under any Settings.System URI reach
        // the observer, volume keys included.
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mDeviceVolumeObserver);

        // The processor holds this same PlaybackInformation, so the current device level becomes
        // its starting volume before the first audio is configured.
        mPlaybackInformation.setEleqVolume(mDeviceVolumeObserver.getCurrentEleqVolume());

        playerNotificationManager.setPlayer(mSimpleExoPlayer);

        // START_REDELIVER_INTENT asks the system to restart the service after it is killed, with
        // the starting intent delivered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Only recorded here; the processor's index is updated separately in
        // onPositionDiscontinuity.
        mTrackIndex = mSimpleExoPlayer.getCurrentWindowIndex();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Stops and releases on end of playback and nulls the field, so onDestroy and a later
        // onStartCommand skip the release.
        if (playbackState == Player.STATE_ENDED) {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.stop();
                mSimpleExoPlayer.release();
                mSimpleExoPlayer = null;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

        // Only seek adjustments update the processor's index, and that index is read the next time
        // the processor sets up its core in configure.
        if (reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
            mMusicOneProcessor.setTrackIndex(mSimpleExoPlayer.getCurrentWindowIndex());
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Builds the player with ProcessorFactory and queues one ExtractorMediaSource for each path,
     * all under one ConcatenatingMediaSource. For example, three paths give windows 0, 1 and 2,
     * and the window index then matches the position in the path list. It reads
     * mPlaybackInformation and mMusicOneProcessor, so both must be set before this is called.
     */
    private void initExoplayer() {

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(new ProcessorFactory(this, mMusicOneProcessor), trackSelector);

        // DefaultBandwidthMeter also implements TransferListener, so each file read reports its
        // transfer to the meter.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Sol Equalizer Example"), (TransferListener) bandwidthMeter);
        MediaSource[] mediaSources = new MediaSource[mPlaybackInformation.getVideoFilePath().size()];

        for (int i = 0; i < mPlaybackInformation.getVideoFilePath().size(); i++) {
            Uri videoFileUri = Uri.fromFile(new File(mPlaybackInformation.getVideoFilePath().get(i)));
            mediaSources[i] = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoFileUri);
        }
        MediaSource videoSource = new ConcatenatingMediaSource(mediaSources);

        // The listener is added before prepare, so the first state changes also reach this
        // service.
        mSimpleExoPlayer.addListener(this);
        mSimpleExoPlayer.prepare(videoSource);
        mSimpleExoPlayer.setPlayWhenReady(true);
        // With REPEAT_MODE_ALL, the concatenated list starts again from the first file after the
        // last one.
        mSimpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
    }

    // A processor factory that enables Sol Music Eq
    private static final class ProcessorFactory extends DefaultRenderersFactory {

        /**
         * The same processor instance that the service keeps, so the service can update it while
         * the player is running.
         */
        private final AudioProcessor mSolMusicEQ;
        private ProcessorFactory(Context context, AudioProcessor solMusicEQ) {
            super(context);
            this.mSolMusicEQ = solMusicEQ;
        }

        /**
         * Overrides the factory's audio processor list with this single processor, so every
         * decoded PCM buffer passes through it before reaching the audio track.
         */
        @Override
        public AudioProcessor[] buildAudioProcessors() {
            return new AudioProcessor[] {
                    mSolMusicEQ
            };
        }
    }

}
