/*
 * Pins down the parameter defaults that setDefaultParams derives from its three arguments: the
 * Auto EQ flag, the output device and the equalizer mode. The tests record the upmixer, DRC,
 * limiter, reverb and global gain each combination yields. They also check when the equalizer is
 * on and which band gains are loaded or kept.
 */
package com.renvodor.sol_musicone_eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackInformationTest {
    private final PlaybackInformation info = new PlaybackInformation();

    /**
     * Checks the five derived parameters at once; reverb and gain must match exactly.
     */
    private void assertParams(int upmixerType, boolean isDrc, boolean isLimiter, float reverb, float globalGainDb) {
        assertEquals(upmixerType, (int) info.getUpmixerType());
        assertEquals(isDrc, info.getIsDrc());
        assertEquals(isLimiter, info.getIsLimiter());
        assertEquals(reverb, info.getReverbIntensity(), 0f);
        assertEquals(globalGainDb, info.getGlobalGainDb(), 0f);
    }

    @Test
    public void withNoDeviceOffIsBareAndOnlyIdolAndCinemaTakeDrc() {
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, PlaybackInformation.kEqualizerOff);
        assertFalse(info.getIsEqualizer());
        assertParams(0, false, false, 0f, 0f);

        // Loudness type 1 alone turns the limiter on with no device or equalizer.
        info.setLoudnessType(1);
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, PlaybackInformation.kEqualizerOff);
        assertTrue(info.getIsLimiter());

        // A plain mode such as 5 turns the equalizer on and loads that mode's row of band gains.
        // The limiter from the earlier loudness setting stays on.
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, 5);
        assertTrue(info.getIsEqualizer());
        assertParams(0, false, true, 0f, 0f);
        assertEquals(EqBandGains.eqBandTable[5][0], info.getEqGainDb().get(0), 0f);

        // Idol1 and Idol2 differ in upmixer (0 vs 2), reverb (0 vs 1) and gain (+3 vs -1 dB).
        // Cinema matches Idol2 except for reverb 0.
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, PlaybackInformation.kEqualizerIdol1);
        assertParams(0, true, true, 0f, 3f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, PlaybackInformation.kEqualizerIdol2);
        assertParams(2, true, true, 1f, -1f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, PlaybackInformation.kEqualizerCinema);
        assertParams(2, true, true, 0f, -1f);
    }

    @Test
    public void devicesChooseTheirUpmixerAndTakeDrc() {
        // With the earphone, equalizer off gives upmixer 4 without DRC. Plain mode 3 picks upmixer
        // 3, but Cinema still forces 2.
        info.setDefaultParams(false, PlaybackInformation.kDeviceEarphone, PlaybackInformation.kEqualizerOff);
        assertParams(4, false, true, 0f, 0f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceEarphone, 3);
        assertParams(3, true, true, 0f, 0f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceEarphone, PlaybackInformation.kEqualizerCinema);
        assertParams(2, true, true, 0f, -1f);

        // With the speaker, equalizer off gives upmixer 5, Idol2 keeps its own 2, and plain mode 3
        // gives upmixer 0.
        info.setDefaultParams(false, PlaybackInformation.kDeviceSpeaker, PlaybackInformation.kEqualizerOff);
        assertParams(5, false, true, 0f, 0f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceSpeaker, PlaybackInformation.kEqualizerIdol2);
        assertParams(2, true, true, 1f, -1f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceSpeaker, 3);
        assertParams(0, true, true, 0f, 0f);

        // An unknown device value such as 7 leaves the upmixer as it was set.
        info.setUpmixerType(3);
        info.setDefaultParams(false, 7, 3);
        assertEquals(3, (int) info.getUpmixerType());
    }

    @Test
    public void userModeKeepsItsGainsAndAutoEqOverridesTheMode() {
        // User mode must keep a hand-set gain instead of loading a table row.
        info.getEqGainDb().set(0, 4.4f);
        info.setDefaultParams(false, PlaybackInformation.kDeviceOff, PlaybackInformation.kEqualizerUser);
        assertTrue(info.getIsEqualizer());
        assertEquals(4.4f, info.getEqGainDb().get(0), 0f);

        // For each device from off to speaker, Auto EQ wins over mode 5: equalizer off, upmixer 4,
        // DRC and limiter on, and the user gains untouched.
        for (int device = PlaybackInformation.kDeviceOff; device <= PlaybackInformation.kDeviceSpeaker; device++) {
            info.setDefaultParams(true, device, 5);
            assertFalse(info.getIsEqualizer());
            assertParams(4, true, true, 0f, 0f);
            assertEquals(4.4f, info.getEqGainDb().get(0), 0f);
        }
    }
}
