/*
 * Runs both players against a byte counter on every AudioTrack write, with virtual time advanced
 * on the main looper. PlayActivity is checked to cycle through the selected files, to send
 * equalizer and volume changes to the engine, and to stop writing when paused or destroyed.
 * AudioPlayerService is checked to post one foreground notification whose stop action ends it and
 * to keep a single play on restart. Engine activity is read from log lines such as "setupCore : 0"
 * and "update_parameters : 0".
 */
package com.renvodor.sol_musicone_eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The two players, started from MainActivity's buttons on the selection made in its list. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Bytes written to any AudioTrack since last reset; atomic because the listener may be called
     * off the test thread.
     */
    private final AtomicInteger written = new AtomicInteger();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void countOutput() {
        // Registered before each test so every write is counted from the start.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
    }

    @Test
    public void playShowsTheCurrentFileAndFollowsTheEqualizerAndVolume() throws Exception {
        TestMain.demoFolder(TestMain.MEDIA);
        MainActivity main = TestMain.startMain();
        Intent intent = TestMain.play(main);
        PlaybackInformation info = TestMain.info(intent);
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        PlayActivity play = controller.get();

        TestMain.idle();
        assertEquals("first.wav", TestMain.text(play, R.id.contentsName));
        // Each demo file lasts under 500 ms of virtual time, so the name moves second, third, then
        // wraps to first.
        for (String name : new String[] {"second.wav", "third.wav", "first.wav"}) {
            idleFor(500);
            assertEquals(name, TestMain.text(play, R.id.contentsName));
        }
        assertTrue(TestMain.logged("setupCore : 0"));
        assertTrue(written.get() > 0);

        play.findViewById(R.id.btnEqualizerIdol1).performClick();
        assertEquals(16, (int) info.getEqualizerMode());
        assertEquals(3f, info.getGlobalGainDb(), 0f);
        assertReachesTheEngine();

        play.findViewById(R.id.btnEqualizerUser).performClick();
        ((SeekBar) play.findViewById(R.id.mainSeekbar3)).setProgress(30);
        assertEquals(-6f, info.getEqGainDb().get(2), 0f);
        assertReachesTheEngine();

        play.findViewById(R.id.buttonAutoEq).performClick();
        assertTrue(info.getIsAutoEQ());
        assertEquals(4, (int) info.getUpmixerType());
        assertReachesTheEngine();

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Setting the stream volume alone is not observed, so the settings URI is notified by
        // hand. Step 5 maps to -27 through the device volume table.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        TestMain.idle();
        assertEquals(-27f, info.getEleqVolume(), 0f);
        assertReachesTheEngine();

        // Leaving Auto EQ restores the user curve saved before it, both on the slider and in the
        // information.
        play.findViewById(R.id.buttonAutoEq).performClick();
        assertEquals(30, ((SeekBar) play.findViewById(R.id.mainSeekbar3)).getProgress());
        assertEquals(-6f, info.getEqGainDb().get(2), 0f);

        controller.pause();
        // Paused, the player must write nothing for a full second.
        assertNoOutputFor(1000);
        controller.resume();
        idleFor(500);
        assertTrue(written.get() > 0);

        controller.pause().stop().destroy();
        // Destroying removes the volume observer, so no setting change can reach a dead player.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        assertNoOutputFor(1000);
    }

    @Test
    public void playWithNothingSelectedOpensAndPlaysNothing() {
        MainActivity main = TestMain.startMain();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, TestMain.play(main)).setup().get();

        // With an empty selection, the player opens, shows no name and writes no audio.
        idleFor(1000);
        assertEquals("", TestMain.text(play, R.id.contentsName));
        assertEquals(0, written.get());
    }

    @Test
    public void backgroundPlayPostsANotificationWhoseStopEndsTheService() throws Exception {
        TestMain.demoFolder(TestMain.MEDIA);
        MainActivity main = TestMain.startMain();
        main.findViewById(R.id.btnPlayBackground).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Uses the intent MainActivity actually started, so the service gets the same extra the
        // button put in.
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
        AudioPlayerService service = controller.get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(1, notifications.getActiveNotifications().length);
        idleFor(1000);
        assertTrue(TestMain.logged("setupCore : 0"));
        assertTrue(written.get() > 0);
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());

        // Pressed again, the play replaces the first; a killed service is restarted with its intent.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 2));
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(1, notifications.getActiveNotifications().length);

        // The notification's first action is its stop; sending it removes the notification and
        // stops the service.
        notification.actions[0].actionIntent.send();
        TestMain.idle();
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNoOutputFor(1000);

        controller.destroy();
        // The observer outlives the stop action and goes only on destroy.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    /**
     * The log is cleared first, so only an update made within the next 500 ms counts.
     */
    private void assertReachesTheEngine() {
        ShadowLog.clear();
        idleFor(500);
        assertTrue(TestMain.logged("update_parameters : 0"));
    }

    /**
     * Resets the counter, then requires silence for the given virtual time.
     */
    private void assertNoOutputFor(long ms) {
        written.set(0);
        idleFor(ms);
        assertEquals(0, written.get());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
