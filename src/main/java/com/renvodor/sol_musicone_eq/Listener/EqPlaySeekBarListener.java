/*
 * Works like the settings-screen band listener: it maps progress to a gain, labels it and stores
 * it in the shared list at its band index. It also sends the whole list to MusicOneProcessor on
 * every change, so processing follows the bar while it moves.
 */
package com.renvodor.sol_musicone_eq.Listener;

import android.widget.SeekBar;
import android.widget.TextView;

import com.renvodor.sol_musicone_eq.MusicOneProcessor;
import com.renvodor.sol_musicone_eq.PlaybackInformation;

public class EqPlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {


    private final int MAX_SEEK_BAR = 120;
    private final float MAX_GAIN_DB = 12.0f;

    private PlaybackInformation mPlayInfo;
    private TextView mGainTextView;
    private int mIndex;
    MusicOneProcessor mMusicOneProcessor;

    public EqPlaySeekBarListener(PlaybackInformation playInfo, TextView textView, int index, MusicOneProcessor proc) {
        mPlayInfo = playInfo;
        mGainTextView = textView;
        mIndex = index;
        mMusicOneProcessor = proc;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float progressVal = (progress - MAX_SEEK_BAR / 2) / 5.f;
        mGainTextView.setText(String.format("%.1f dB", progressVal));

        // The gain is stored before the list is sent, so updateEqParameters sees the new value;
        // for example, progress 30 sends -6.0 at this index.
        mPlayInfo.getEqGainDb().set(mIndex, progressVal);

        mMusicOneProcessor.updateEqParameters(mPlayInfo.getEqGainDb());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
