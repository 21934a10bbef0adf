/*
 * Converts one band SeekBar's progress into a gain, shows it in that band's label and stores it at
 * the band's index in the shared gain list. This happens for user drags and for programmatic
 * setProgress calls alike.
 */
package com.renvodor.sol_musicone_eq.Listener;

import android.widget.SeekBar;
import android.widget.TextView;

import com.renvodor.sol_musicone_eq.PlaybackInformation;

public class EqMainSeekBarListener implements SeekBar.OnSeekBarChangeListener {


    private final int MAX_SEEK_BAR = 120;
    private final float MAX_GAIN_DB = 12.0f;

    private PlaybackInformation mPlaybackInfo;
    private TextView mGainTextView;
    private int mIndex;

    public EqMainSeekBarListener(PlaybackInformation playbackInfo, TextView textView, int index) {
        mPlaybackInfo = playbackInfo;
        mGainTextView = textView;
        mIndex = index;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // MAX_SEEK_BAR / 2 is the integer 60, so progress 0–120 becomes -12 to +12 in 0.2 steps.
        // Progress 73 gives 13 / 5 = 2.6, shown as "2.6 dB".
        float progressVal = (progress - MAX_SEEK_BAR / 2) / 5.f;
        mGainTextView.setText(String.format("%.1f dB", progressVal));

        mPlaybackInfo.getEqGainDb().set(mIndex, progressVal);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
