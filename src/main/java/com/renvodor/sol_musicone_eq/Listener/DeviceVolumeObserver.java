/*
 * Converts the device's music stream volume into a value for MusicOneProcessor. The constructor
 * caches the current volume step; each onChange call reads the step again and passes its table
 * value to updateEleqVolume. Notifications arrive through the Handler given to the constructor,
 * and selfChange is not checked.
 */
package com.renvodor.sol_musicone_eq.Listener;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.renvodor.sol_musicone_eq.MusicOneProcessor;

public class DeviceVolumeObserver extends ContentObserver {
    Context mContext = null;

    /**
     * Indexed by volume step 0–15. Both ends map to 0, and step 10, for example, maps to -16.
     */
    float[] volumeTable = new float[] {
            0,    // 0
            -30,  // 1
            -30,  // 2
            -30,  // 3
            -29,  // 4
            -27,  // 5
            -25,  // 6
            -23,  // 7
            -21,  // 8
            -19,  // 9
            -16,  // 10
            -13,  // 11
            -10,  // 12
            -7,   // 13
            -4,   // 14
            0     // 15
    };

    int mCurrentVolume;
    MusicOneProcessor mMusicOneProcessor;

    public DeviceVolumeObserver(Context c, Handler handler, MusicOneProcessor proc) {
        super(handler);
        mContext = c;
        mMusicOneProcessor = proc;
        AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mCurrentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMusicOneProcessor.updateEleqVolume(changeDeviceToEleqVolume(mCurrentVolume));
    }

    /**
     * Uses the cached step without querying AudioManager again.
     */
    public float getCurrentEleqVolume() {
        return changeDeviceToEleqVolume(mCurrentVolume);
    }

    /**
     * Steps outside 0–15, negatives included, return 0 instead of failing on the array index.
     */
    public float changeDeviceToEleqVolume (int deviceVolume) {
        if (deviceVolume >= 0 && deviceVolume <= 15)
            return volumeTable[deviceVolume];
        else
            return 0.0f;
    }
}
