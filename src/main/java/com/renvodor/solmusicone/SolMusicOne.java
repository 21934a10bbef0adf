/*
 * Bridges Java to a native audio-processing library: a static initializer loads the library,
 * native methods set up and run the processor on short or float buffers, and
 * callbackStatisticsEvent passes events on to registered listeners. Listeners sit in a list
 * without duplicates, which callbackStatisticsEvent walks in the order they were added.
 */
package com.renvodor.solmusicone;

import java.util.ArrayList;

public class SolMusicOne
{
    /**
     * Integer codes named after the loudnessMode and loudnessType parameters of setup and update;
     * the groups below match upmixerType and renderingType the same way.
     */
    public static final int kLoudnessModeServerClient = 0;
    public static final int kLoudnessModeClientOnly = 1;
    public static final int kLoudnessTypeOff = 0;
    public static final int kLoudnessTypeNormal = 1;
    public static final int kLoudnessTypeObb = 2;
    public static final int kLoudnessTypeMaxTL = 3;
    public static final int kLoudnessTypeTransparent = 4;

    public static final int kUpmixerBypass = 0;
    public static final int kUpmixer2d = 1;
    public static final int kUpmixer3d = 2;
    public static final int kUpmixerReverb = 3;
    public static final int kUpmixerAuto = 4;
    public static final int kUpmixerDry = 5;

    public static final int kRenderingBypass = 0;
    public static final int kRenderingDSLC = 1;
    public static final int kRenderingELEQ = 2;
    public static final int kRenderingELEQSPK = 3;

    /**
     * No Java method here reads or writes this field.
     */
    private long nativeHandle;

    /**
     * addListener keeps this list free of duplicates, so each registered listener gets each event
     * once.
     */
    private ArrayList<SolMusicOneStatisticsEvent> mListeners = new ArrayList<SolMusicOneStatisticsEvent>();
    private float integratedLoudness;
    private float albumIntegratedLoudness;

    public void addListener(SolMusicOneStatisticsEvent listener) {
        if (mListeners.contains(listener) == false) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SolMusicOneStatisticsEvent listener) {
        if (mListeners.contains(listener) == true) {
            mListeners.remove(listener);
        }
    }

    /**
     * Maps the event id to one listener method and passes on only the values that method takes, so
     * p3 is dropped for every id except 0x04, and ids not listed are ignored. A listener must not
     * add or remove listeners inside its callback, since the for-each loop over the ArrayList
     * would then throw ConcurrentModificationException.
     */
    public void callbackStatisticsEvent(int eventid, float p1, float p2, float p3) {
        switch (eventid) {
            case 0x01:
                for (SolMusicOneStatisticsEvent listener : mListeners) {
                    listener.onSolStatisticsNCPLStarted(p1, p2);
                }

                break;

            case 0x02:
                for (SolMusicOneStatisticsEvent listener : mListeners) {
                    listener.onSolStatisticsNCPLEnded(p1, p2);
                }

                break;

            case 0x03:
                for (SolMusicOneStatisticsEvent listener : mListeners) {
                    listener.onSolStatisticsPumpingDetected(p1, p2);
                }

                break;

            case 0x04:
                for (SolMusicOneStatisticsEvent listener : mListeners) {
                    listener.onSolLoudnessMeasured(p1, p2, p3);
                }

                break;

            // The two error events carry no values, so p1 to p3 are ignored here.
            case 0x65:
                for (SolMusicOneStatisticsEvent listener : mListeners) {
                    listener.onSolUnavailableMetadataError();
                }

                break;

            case 0x66:
                for (SolMusicOneStatisticsEvent listener : mListeners) {
                    listener.onSolCannotFindMetadataError();
                }

                break;
        }
    }

    /**
     * The bodies live in the native library loaded below, and the int results reach the caller
     * unchecked by Java.
     */
    public native String getVersion();
    public native int setLogLevel(int loglevel);
    public native int init();
    /**
     * setup takes the stream format (channelCount, sampleRate, samplesPerFrame) plus the
     * processing settings and metadata; update takes the same settings without the format or
     * metadata.
     */
    public native int setup(int channelCount, int sampleRate, int samplesPerFrame, int renderingType, float eleqVolume, boolean isEqualizer, float globalGainDb, float[] eqGainDb, int upmixerType, float reverbIntensity, boolean isDrc, boolean isLimiter, int loudnessType, int loudnessMode, boolean isAlbumMode, float targetLoudness, float environmentNoiseOffset, byte[] metadata);
    public native int update(int renderingType, float eleqVolume, boolean isEqualizer, float globalGainDb, float[] eqGainDb, int upmixerType, float reverbIntensity, boolean isDrc, boolean isLimiter, int loudnessType, int loudnessMode, boolean isAlbumMode, float targetLoudness, float environmentNoiseOffset);
    public native int flush();
    public native int destroy();
    public native int runShort(short[] inBuff, short[] outBuff);
    public native int runFloat(float[] inBuff, float[] outBuff);
    public native int runShortPlanar(short[] inBuff, short[] outBuff);
    public native int runFloatPlanar(float[] inBuff, float[] outBuff);
    public native int validateMetadata(byte[] metadata);
    public native int reset();

    static {
        // Runs once when the class is first initialized, before any native method can be called;
        // if the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("SolMusicOneAndroid");
    }
}
