/*
 * Drives the equalizer settings screen: it inflates the layout, binds 19 preset buttons, 10 band
 * SeekBars with their gain labels and an auto EQ toggle, and keeps them in step with a shared
 * PlaybackInformation. Picking a preset stores its index as the equalizer mode and loads that
 * preset's band gains into the bars. Each bar's EqMainSeekBarListener then writes the gain it
 * shows back into the shared gain list. Turning auto EQ on flattens and locks the bars but keeps
 * the stored gains; turning it off restores the last preset. setPlaybackInformation must be called
 * before the view is created, because listener setup both reads mPlaybackInfo and hands it to the
 * bars.
 */
package com.renvodor.sol_musicone_eq.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvodor.sol_musicone_eq.EqBandGains;
import com.renvodor.sol_musicone_eq.Listener.EqMainSeekBarListener;
import com.renvodor.sol_musicone_eq.PlaybackInformation;
import com.renvodor.sol_musicone_eq.R;

import java.util.ArrayList;

public class SettingFragment extends Fragment {

    /**
     * Preset buttons in fixed order. A button's position is the mode index passed to
     * setEqualizerMode and the row read from EqBandGains.eqBandTable, so the add order in findUiId
     * must match those indexes.
     */
    private ArrayList<Button> mEqualizerList;
    /**
     * Band SeekBars, parallel to mTextViewList: entry i edits gain i of the shared gain list and
     * shows it in label i.
     */
    private ArrayList<SeekBar> mSeekBarList;
    private ArrayList<TextView> mTextViewList;

    // UI objects
    private Button mButtonAutoEq;

    // Objects
    private PlaybackInformation mPlaybackInfo;

    // Constant values
    private final float DEFAULT_LOUDNESS_VAL = -16.0f;
    private final float MIN_LOUDNESS_VAL = -30.0f;

    // Temp Variables
    int prevIndx = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_one, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found before listeners are attached, since initListener walks the lists
        // that findUiId fills.
        findUiId();
        initListener();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setPlaybackInformation(PlaybackInformation playbackInfo) {
        mPlaybackInfo = playbackInfo;
    }

    /**
     * Find UI object's id to object
     */
    private void findUiId () {
        // Lists are rebuilt on each view creation, and every lookup goes through getActivity(), so
        // this runs only while the fragment is attached.
        mEqualizerList = new ArrayList<>();
        mSeekBarList = new ArrayList<>();
        mTextViewList = new ArrayList<>();

        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerOff));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerBassBoost));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerBassReduce));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerVocal));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerClean));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerBalad));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerPop));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerDance));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerElec));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerRnB));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerHipHop));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerRock));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerJazz));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerClassic));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerAcoustic));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerUser));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerIdol1));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerIdol2));
        mEqualizerList.add(getActivity().findViewById(R.id.btnEqualizerMovie));

        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar1));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar2));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar3));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar4));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar5));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar6));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar7));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar8));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar9));
        mSeekBarList.add(getActivity().findViewById(R.id.mainSeekbar10));

        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText1));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText2));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText3));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText4));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText5));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText6));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText7));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText8));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText9));
        mTextViewList.add(getActivity().findViewById(R.id.frequencyDbText10));

        mButtonAutoEq = getActivity().findViewById(R.id.buttonAutoEq);
    }

    private void initListener() {
        // Each click finds its button's position by identity in the list, selects that preset,
        // then reapplies the enabled state, which also leaves auto EQ off.
        for (int i = 0; i < mEqualizerList.size(); i++) {
            mEqualizerList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkEqualizerType(mEqualizerList.indexOf(v));
                    setEnableEqualizeSetting(true);
                }
            });
        }

        for (int i = 0; i < mSeekBarList.size(); i++) {
            // Each bar gets the mPlaybackInfo reference held at this moment, so a later
            // setPlaybackInformation call does not reach these listeners.
            mSeekBarList.get(i).setOnSeekBarChangeListener(new EqMainSeekBarListener(mPlaybackInfo, mTextViewList.get(i), i));
        }

        // Start with "OFF"
        mEqualizerList.get(0).performClick();

        // The toggle follows the flag stored in mPlaybackInfo, not the button's color.
        mButtonAutoEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaybackInfo.getIsAutoEQ()) {
                    mPlaybackInfo.setIsAutoEQ(false);
                    mButtonAutoEq.setTextColor(Color.GRAY);
                    // Restores the previously selected preset
                    setEnableEqualizeSetting(true);
                    // prevIndx holds the last preset chosen through checkEqualizerType, so this
                    // selects that preset again as the mode.
                    mPlaybackInfo.setEqualizerMode(prevIndx);

                    for (int i = 0; i < mSeekBarList.size(); i++) {
                        // Stored gains map back to progress as (gain + 12) * 5, truncated to int:
                        // -3 dB gives 45 and +12 dB gives 120. The listener turns 45 back into
                        // -3.0, so the stored list keeps its values.
                        mSeekBarList.get(i).setProgress((int)((mPlaybackInfo.getEqGainDb().get(i) + 12) * 5));
                        if (mPlaybackInfo.getEqualizerMode() == PlaybackInformation.kEqualizerUser) {
                            mSeekBarList.get(i).setEnabled(true);
                        }
                    }
                } else {
                    // The flag is set first; setEnableEqualizeSetting(false) below leaves it
                    // untouched.
                    mPlaybackInfo.setIsAutoEQ(true);

                    // Sets SeekBar gains to 0 dB
                    ArrayList<Float> eqGainDb = new ArrayList<>(mPlaybackInfo.getEqGainDb());
                    for (int i = 0; i < mSeekBarList.size(); i++) {
                        // A progress of 60 is 0 dB. This fires the band listeners, which overwrite
                        // the stored gains with 0; they are put back after the loop, so turning
                        // auto EQ off shows them again.
                        mSeekBarList.get(i).setProgress(60);
                        mSeekBarList.get(i).setEnabled(true);
                    }
                    // Restores the copy taken before the loop; it is a separate ArrayList, so the
                    // listeners' writes did not reach it.
                    mPlaybackInfo.setEqGainDb(eqGainDb);

                    mButtonAutoEq.setTextColor(Color.parseColor("#ffa1fff6"));
                    // Runs last, so the bars enabled in the loop end up disabled and every preset
                    // button is grayed.
                    setEnableEqualizeSetting(false);
                }
            }
        });

        // The auto button starts gray, matching auto EQ being off.
        mButtonAutoEq.setTextColor(Color.GRAY);
    }

    /**
     * Stores index in prevIndx and as the mode, highlights only that button, and moves the bars to
     * the preset's gains. The user preset reads the stored gains and leaves the bars editable. Any
     * other preset reads row index of EqBandGains.eqBandTable and locks the bars. Whenever
     * setProgress moves a bar, its listener writes the shown gain into the shared gain list.
     */
    private void checkEqualizerType(int index) {
        // Remembers the selected preset so it can be restored after auto EQ
        prevIndx = index;

        mPlaybackInfo.setEqualizerMode(index);

        for (int i = 0; i < mEqualizerList.size(); i++) {
            if (index == i) {
                mEqualizerList.get(i).setTextColor(Color.parseColor("#ffa1fff6"));
            } else {
                mEqualizerList.get(i).setTextColor(Color.GRAY);
            }
        }

        // Preset 15 is the user preset, whose bands can be edited
        if (index == PlaybackInformation.kEqualizerUser) {
            for (int i = 0; i < mSeekBarList.size(); i++) {
                mSeekBarList.get(i).setProgress((int)((mPlaybackInfo.getEqGainDb().get(i) + 12) * 5));
                mSeekBarList.get(i).setEnabled(true);
            }
        } else {
            for (int i = 0; i < mSeekBarList.size(); i++) {
                // For example, a table gain of 4 gives progress (4 + 12) * 5 = 80.
                mSeekBarList.get(i).setProgress((int)((EqBandGains.eqBandTable[index][i] + 12) * 5));
                mSeekBarList.get(i).setEnabled(false);
            }
        }

    }

    /**
     * With true, it enables the bars only in user mode, highlights the current mode's button and
     * clears the auto flag and color; other buttons are not grayed here. With false, it locks all
     * bars and grays all preset buttons but leaves the auto flag alone.
     */
    private void setEnableEqualizeSetting(boolean isEnable) {
        if (isEnable) {
            if (mPlaybackInfo.getEqualizerMode() == PlaybackInformation.kEqualizerUser) {
                for (int i = 0; i < mSeekBarList.size(); i++) {
                    mSeekBarList.get(i).setEnabled(true);
                }
            }

            for (int i = 0; i < mEqualizerList.size(); i++) {
                if (mPlaybackInfo.getEqualizerMode() == i) {
                    mEqualizerList.get(i).setTextColor(Color.parseColor("#ffa1fff6"));
                }
            }

            mPlaybackInfo.setIsAutoEQ(false);
            mButtonAutoEq.setTextColor(Color.GRAY);
        } else {

            for (int i = 0; i < mSeekBarList.size(); i++) {
                mSeekBarList.get(i).setEnabled(false);
            }

            for (int i = 0; i < mEqualizerList.size(); i++) {
                mEqualizerList.get(i).setTextColor(Color.GRAY);
            }
        }
    }
}
