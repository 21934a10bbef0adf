/*
 * Plays a list of local video files with ExoPlayer, routes their audio through a single
 * MusicOneProcessor, and offers a ten-band equalizer with presets and an auto-EQ toggle. The
 * PlaybackInformation from the launching intent is the shared state. It supplies the file paths,
 * stored band gains, preset mode and auto-EQ flag, and is also handed to the processor, the slider
 * listeners and the volume observer. Preset buttons, the auto-EQ button and the sliders update
 * that object and the processor, while player events update the title text and the processor's
 * track index. onCreate must build the processor before the player and find the views before
 * listeners and the player view are attached.
 */
package com.renvodor.sol_musicone_eq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvodor.sol_musicone_eq.Listener.DeviceVolumeObserver;
import com.renvodor.sol_musicone_eq.Listener.EqPlaySeekBarListener;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;

public class PlayActivity extends AppCompatActivity implements Player.EventListener {
    /**
     * Offset that maps a band gain in dB onto a slider position as (gain + 12) * 5, so -12 dB
     * gives 0, 0 dB gives 60 and +12 dB gives 120; a gain of 3.5 dB gives 77.5, which the int cast
     * truncates to 77.
     */
    private final float MAX_SET_GAIN_DB = 12.0f;
    /**
     * Set to null once playback reaches STATE_ENDED, which is why the lifecycle callbacks check it
     * before use.
     */
    private SimpleExoPlayer mSimpleExoPlayer;

    /**
     * Window index of the playing item in the concatenated source, which is also its position in
     * the file path list.
     */
    private int mTrackIndex = 0;

    private ArrayList<SeekBar> mSeekBarList;
    private ArrayList<TextView> mTextViewList;
    private ArrayList<Button> mEqualizerList;
    private Button mButtonAutoEq;
    private LinearLayout mBackgroundLayout;
    private PlayerView mPlayerView;
    private TextView mContentsNameText;

    private PlaybackInformation mPlaybackInformation;
    private MusicOneProcessor mMusicOneProcessor;
    private DeviceVolumeObserver mDeviceVolumeObserver;

    /**
     * Stays false while initUiListener applies the stored settings to the views, so that setup
     * neither writes the mode back nor sends updates to the processor; it is set true at the end
     * of initUiListener.
     */
    private boolean mInitUIListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_activity_layout);

        Intent intent = getIntent();
        mPlaybackInformation = (PlaybackInformation) intent.getSerializableExtra(PlaybackInformation.KEY_PLAYBACK_INFORMATION);

        // The processor must exist before initExoplayer runs, because ProcessorFactory hands it to
        // the player's renderers.
        mMusicOneProcessor = new MusicOneProcessor(mPlaybackInformation);

        mInitUIListener = false;

        // Views are looked up before listeners and the player view use them; the volume observer
        // comes last and writes the current volume into the playback information.
        initUiComponent();
        initUiListener();

        initExoplayer();

        initDeviceVolumeObserver();
    }

    private void initExoplayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // ProcessorFactory gives the audio renderer the MusicOneProcessor, so the playlist's audio
        // passes through it.
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(new ProcessorFactory(this, mMusicOneProcessor), trackSelector);

        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "Sol Equalizer Example"), (TransferListener) bandwidthMeter);

        // One extractor source is built per stored path, in list order, and concatenation keeps
        // that order, so a window index from the player indexes getVideoFilePath() directly.
        MediaSource[] mediaSource = new MediaSource[mPlaybackInformation.getVideoFilePath().size()];
        for (int i = 0; i < mPlaybackInformation.getVideoFilePath().size(); i++) {
            Uri uri = Uri.fromFile(new File(mPlaybackInformation.getVideoFilePath().get(i)));
            mediaSource[i] = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(uri);
        }

        MediaSource videoSource = new ConcatenatingMediaSource(mediaSource);

        // The listener is added before prepare, so the first timeline and track events reach this
        // activity.
        mSimpleExoPlayer.addListener(this);
        mSimpleExoPlayer.prepare(videoSource);

        mPlayerView.setResizeMode(0);
        mPlayerView.setPlayer(mSimpleExoPlayer);
        mPlayerView.setControllerHideOnTouch(true);
        // A timeout of 0 stops the controller from hiding on its own; it hides only on touch.
        mPlayerView.setControllerShowTimeoutMs(0);

        mSimpleExoPlayer.setPlayWhenReady(true);
        // REPEAT_MODE_ALL returns to the first file after the last one, so the playlist loops.
        mSimpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

        mPlayerView.setPlayer(mSimpleExoPlayer);
    }

    private void initDeviceVolumeObserver() {
        // The Handler is created on the main thread during onCreate, so the observer's change
        // callbacks are delivered there.
        mDeviceVolumeObserver = new DeviceVolumeObserver(this, new Handler(), mMusicOneProcessor);
        // Registering with notifyForDescendants set to true covers every Settings.System entry,
        // volume settings included.
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mDeviceVolumeObserver);

        // Seeds the stored volume once, so it holds a value before the first settings change
        // arrives.
        mPlaybackInformation.setEleqVolume(mDeviceVolumeObserver.getCurrentEleqVolume());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mSimpleExoPlayer != null) {
            mSimpleExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mSimpleExoPlayer != null) {
            mSimpleExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This only resets the index; onTracksChanged sets it again from the player.
        mTrackIndex = 0;
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered before super.onDestroy. The player is released afterwards
        // unless onPlayerStateChanged already released it and cleared the field.
        getApplicationContext().getContentResolver().unregisterContentObserver(mDeviceVolumeObserver);
        super.onDestroy();
        if(mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The window index is the position in the concatenated source and so in the path list; the
        // bound check keeps an out-of-range index from reaching get().
        mTrackIndex = mSimpleExoPlayer.getCurrentWindowIndex();

        if(mTrackIndex < mPlaybackInformation.getVideoFilePath().size()) {
            File tempVideo = new File(mPlaybackInformation.getVideoFilePath().get(mTrackIndex));
            mContentsNameText.setText(tempVideo.getName());
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) { }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // On STATE_ENDED the player is stopped, released and cleared, after which onResume and
        // onPause skip it.
        if (playbackState == Player.STATE_ENDED) {
            if(mSimpleExoPlayer != null) {
                mSimpleExoPlayer.stop();
                mSimpleExoPlayer.release();
                mSimpleExoPlayer = null;
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) { }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

    @Override
    public void onPlayerError(ExoPlaybackException error) { }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only for discontinuity reason 2 is the processor told which window is now current; other
        // reasons leave its track index unchanged.
        if(reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
            mMusicOneProcessor.setTrackIndex(mSimpleExoPlayer.getCurrentWindowIndex());
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

    @Override
    public void onSeekProcessed() { }

    private void initUiComponent() {
        mSeekBarList = new ArrayList<>();
        mTextViewList = new ArrayList<>();
        // Buttons are added in a fixed order, and a button's position is its equalizer mode: Off
        // is 0, User is 15 and Movie is 18. checkEqualizerType and the rows of
        // EqBandGains.eqBandTable are indexed by that same number.
        mEqualizerList = new ArrayList<>();

        // PlayActivity Infalte EQ List
        mEqualizerList.add(findViewById(R.id.btnEqualizerOff));
        mEqualizerList.add(findViewById(R.id.btnEqualizerBassBoost));
        mEqualizerList.add(findViewById(R.id.btnEqualizerBassReduce));
        mEqualizerList.add(findViewById(R.id.btnEqualizerVocal));
        mEqualizerList.add(findViewById(R.id.btnEqualizerClean));
        mEqualizerList.add(findViewById(R.id.btnEqualizerBalad));
        mEqualizerList.add(findViewById(R.id.btnEqualizerPop));
        mEqualizerList.add(findViewById(R.id.btnEqualizerDance));
        mEqualizerList.add(findViewById(R.id.btnEqualizerElec));
        mEqualizerList.add(findViewById(R.id.btnEqualizerRnB));
        mEqualizerList.add(findViewById(R.id.btnEqualizerHipHop));
        mEqualizerList.add(findViewById(R.id.btnEqualizerRock));
        mEqualizerList.add(findViewById(R.id.btnEqualizerJazz));
        mEqualizerList.add(findViewById(R.id.btnEqualizerClassic));
        mEqualizerList.add(findViewById(R.id.btnEqualizerAcoustic));
        mEqualizerList.add(findViewById(R.id.btnEqualizerUser));
        mEqualizerList.add(findViewById(R.id.btnEqualizerIdol1));
        mEqualizerList.add(findViewById(R.id.btnEqualizerIdol2));
        mEqualizerList.add(findViewById(R.id.btnEqualizerMovie));

        mContentsNameText = findViewById(R.id.contentsName);

        // PlayActivity Infalte SeekBar List;
        mSeekBarList.add(findViewById(R.id.mainSeekbar1));
        mSeekBarList.add(findViewById(R.id.mainSeekbar2));
        mSeekBarList.add(findViewById(R.id.mainSeekbar3));
        mSeekBarList.add(findViewById(R.id.mainSeekbar4));
        mSeekBarList.add(findViewById(R.id.mainSeekbar5));
        mSeekBarList.add(findViewById(R.id.mainSeekbar6));
        mSeekBarList.add(findViewById(R.id.mainSeekbar7));
        mSeekBarList.add(findViewById(R.id.mainSeekbar8));
        mSeekBarList.add(findViewById(R.id.mainSeekbar9));
        mSeekBarList.add(findViewById(R.id.mainSeekbar10));

        // Sliders and text views are paired by position, ten of each, so band i uses the i-th of
        // both; initUiListener's loop bound of 10 relies on this.
        mTextViewList.add(findViewById(R.id.frequencyDbText1));
        mTextViewList.add(findViewById(R.id.frequencyDbText2));
        mTextViewList.add(findViewById(R.id.frequencyDbText3));
        mTextViewList.add(findViewById(R.id.frequencyDbText4));
        mTextViewList.add(findViewById(R.id.frequencyDbText5));
        mTextViewList.add(findViewById(R.id.frequencyDbText6));
        mTextViewList.add(findViewById(R.id.frequencyDbText7));
        mTextViewList.add(findViewById(R.id.frequencyDbText8));
        mTextViewList.add(findViewById(R.id.frequencyDbText9));
        mTextViewList.add(findViewById(R.id.frequencyDbText10));

        mBackgroundLayout = findViewById(R.id.backgroundLayout);

        // PlayActivity Infalte PlayerView
        mPlayerView = findViewById(R.id.viewPlayer);

        // PlayActivity Inflate AutoEQ Button
        mButtonAutoEq = findViewById(R.id.buttonAutoEq);
    }

    private void initUiListener() {
        // PlayActivity EQ Bar Adjust Listener
        for (int i = 0; i < 10; i++) {
            // The listener is attached before setProgress, so the initial position set on the next
            // line also reaches it, tagged with band index i.
            mSeekBarList.get(i).setOnSeekBarChangeListener(
                    new EqPlaySeekBarListener(mPlaybackInformation, mTextViewList.get(i), i, mMusicOneProcessor)
            );

            // Converts the stored gain for band i with the offset formula, for example -6 dB gives
            // (−6 + 12) * 5 = 30.
            mSeekBarList.get(i).setProgress((int)((mPlaybackInformation.getEqGainDb().get(i) + MAX_SET_GAIN_DB) * 5));
        }

        // PlayActivity EQ Select Button Listener
        for (int i = 0; i < mEqualizerList.size(); i++) {
            mEqualizerList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf(v) turns the clicked button into its mode index, and
                    // setEnableEqualizeSetting(true) then turns auto EQ off in the stored
                    // information.
                    checkEqualizerType(mEqualizerList.indexOf(v));
                    setEnableEqualizeSetting(true);
                }
            });
        }

        // Applies the stored mode to the buttons and sliders; mInitUIListener is still false here,
        // so nothing is written back or sent to the processor.
        checkEqualizerType(mPlaybackInformation.getEqualizerMode());

        // PlayActivity AutoEQ Button Listener
        mButtonAutoEq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isAutoEQ;
                // Toggles based on the stored flag. Turning auto EQ off unlocks the controls and
                // clears the stored flag through setEnableEqualizeSetting(true), then reloads the
                // preset or user gains.
                if (mPlaybackInformation.getIsAutoEQ()) {
                    isAutoEQ = false;
                    mButtonAutoEq.setTextColor(Color.GRAY);
                    setEnableEqualizeSetting(true);

                    // 15 is the user-defined equalizer, whose stored gains are shown again
                    if (mPlaybackInformation.getEqualizerMode() != PlaybackInformation.kEqualizerUser) {
                        for (int i = 0; i < mSeekBarList.size(); i++) {
                            mSeekBarList.get(i).setProgress((int) ((EqBandGains.eqBandTable[mPlaybackInformation.getEqualizerMode()][i] + MAX_SET_GAIN_DB) * 5));
                        }
                    } else {
                        for (int i = 0; i < mSeekBarList.size(); i++) {
                            mSeekBarList.get(i).setProgress((int) ((mPlaybackInformation.getEqGainDb().get(i) + MAX_SET_GAIN_DB) * 5));
                        }
                    }

                    if (mPlaybackInformation.getEqualizerMode() == PlaybackInformation.kEqualizerOff) {
                        mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff303030"));
                    } else {
                        mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff80cbc4"));
                    }
                } else {
                    isAutoEQ = true;
                    mButtonAutoEq.setTextColor(Color.parseColor("#ffa1fff6"));

                    // While auto EQ is on, every band shows 0 dB and is locked; the stored gains
                    // that the band listeners overwrite are put back after the loop.
                    ArrayList<Float> eqGainDb = new ArrayList<>(mPlaybackInformation.getEqGainDb());
                    for (int i = 0; i < mSeekBarList.size(); i++) {
                        mSeekBarList.get(i).setProgress(1 * 12 * 5); // 0dB
                        mSeekBarList.get(i).setEnabled(false);
                    }
                    mPlaybackInformation.setEqGainDb(eqGainDb);

                    setEnableEqualizeSetting(false);

                    mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff80cbc4"));
                }

                // The processor hears of the new state only through updateAutoEQ, and only once
                // initUiListener has finished.
                if (mInitUIListener) {
                    mMusicOneProcessor.updateAutoEQ(isAutoEQ);
                }
            }
        });

        // Sets the initial button state from the stored flag. With the flag stored as true,
        // setEnableEqualizeSetting(false) also resets every slider to the 0 dB position.
        if (mPlaybackInformation.getIsAutoEQ()) {
            mButtonAutoEq.setTextColor(Color.parseColor("#ffa1fff6"));
            setEnableEqualizeSetting(false);
        } else {
            mButtonAutoEq.setTextColor(Color.GRAY);
            setEnableEqualizeSetting(true);
        }

        // The dark background appears only for mode 0 without auto EQ; any other preset or auto EQ
        // uses the lighter color.
        if (mPlaybackInformation.getEqualizerMode() == PlaybackInformation.kEqualizerOff &&
                !mPlaybackInformation.getIsAutoEQ()) {
            mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff303030"));
        } else {
            mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff80cbc4"));
        }

        mInitUIListener = true;
    }

    /**
     * Highlights the button at checkedIndex and greys the rest, then loads the sliders. User mode
     * 15 takes the saved gains and unlocks them, while any other mode takes its row of eqBandTable
     * and locks them. After setup it also stores the mode and passes it to the processor.
     */
    private void checkEqualizerType(int checkedIndex) {
        for (int i = 0; i < mEqualizerList.size(); i++) {
            if (checkedIndex == i) {
                mEqualizerList.get(i).setTextColor(Color.parseColor("#ffa1fff6"));
            } else {
                mEqualizerList.get(i).setTextColor(Color.GRAY);
            }
        }

        if (checkedIndex == PlaybackInformation.kEqualizerUser) {
            for (int i = 0; i < mSeekBarList.size(); i++) {
                mSeekBarList.get(i).setProgress((int) ((mPlaybackInformation.getEqGainDb().get(i) + MAX_SET_GAIN_DB) * 5));
                mSeekBarList.get(i).setEnabled(true);
            }
        } else {
            for (int i = 0; i < mSeekBarList.size(); i++) {
                mSeekBarList.get(i).setProgress((int) ((EqBandGains.eqBandTable[checkedIndex][i] + MAX_SET_GAIN_DB) * 5));
                mSeekBarList.get(i).setEnabled(false);
            }
        }

        if (mInitUIListener) {
            mPlaybackInformation.setEqualizerMode(checkedIndex);
            mMusicOneProcessor.updateEqualizerMode(mPlaybackInformation.getEqualizerMode());
        }

        // The background reads the stored mode. During setup this equals checkedIndex, because
        // initUiListener passes the stored mode in.
        if (mPlaybackInformation.getEqualizerMode() == PlaybackInformation.kEqualizerOff) {
            mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff303030"));
        } else {
            mBackgroundLayout.setBackgroundColor(Color.parseColor("#ff80cbc4"));
        }
    }

    /**
     * Switches the manual controls on or off. Enabling re-highlights the stored mode and clears
     * auto EQ. Disabling locks the sliders, greys every preset and, if auto EQ is stored as on,
     * moves all sliders to 0 dB.
     */
    private void setEnableEqualizeSetting(boolean isEnable) {
        if (isEnable) {
            // Sliders unlock only in user mode; preset gains stay read-only.
            if (mPlaybackInformation.getEqualizerMode() == PlaybackInformation.kEqualizerUser) {
                for (int i = 0; i < mSeekBarList.size(); i++) {
                    mSeekBarList.get(i).setEnabled(true);
                }
            }

            for (int i = 0; i < mEqualizerList.size(); i++) {
                if (mPlaybackInformation.getEqualizerMode() == i) {
                    mEqualizerList.get(i).setTextColor(Color.parseColor("#ffa1fff6"));
                }
            }

            // Clearing the flag here is what ends auto EQ whenever a preset is chosen or the
            // auto-EQ button is switched off.
            mPlaybackInformation.setIsAutoEQ(false);
            mButtonAutoEq.setTextColor(Color.GRAY);
        } else {
            for (int i = 0; i < mSeekBarList.size(); i++) {
                mSeekBarList.get(i).setEnabled(false);
            }

            for (int i = 0; i < mEqualizerList.size(); i++) {
                mEqualizerList.get(i).setTextColor(Color.GRAY);
            }

            if (mPlaybackInformation.getIsAutoEQ()) {
                // The stored gains are kept for when auto EQ is turned off.
                ArrayList<Float> eqGainDb = new ArrayList<>(mPlaybackInformation.getEqGainDb());
                for (int i = 0; i < mSeekBarList.size(); i++) {
                    // 5 * 12 = 60 is the slider position for 0 dB.
                    mSeekBarList.get(i).setProgress(5 * 12);
                }
                mPlaybackInformation.setEqGainDb(eqGainDb);
            }
        }
    }

    /**
     * Renderers factory whose only change from DefaultRenderersFactory is the audio processor
     * array: buildAudioProcessors returns a one-element array holding the processor given to the
     * constructor, here the MusicOneProcessor.
     */
    private static final class ProcessorFactory extends DefaultRenderersFactory {
        private final AudioProcessor processor;
        private ProcessorFactory(Context context, AudioProcessor processor) {
            super(context);
            this.processor = processor;
        }
        @Override
        public AudioProcessor[] buildAudioProcessors() {
            return new AudioProcessor[] {processor};
        }
    }
}
