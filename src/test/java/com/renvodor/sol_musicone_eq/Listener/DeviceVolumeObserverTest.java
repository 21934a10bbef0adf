/*
 * Checks the table that maps device volume steps 0 to 15 to equalizer volumes, and checks that
 * steps outside it give 0.
 */
package com.renvodor.sol_musicone_eq.Listener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceVolumeObserverTest {
    @Test
    public void deviceVolumeStepsMapThroughTheTableAndOtherStepsGiveZero() {
        DeviceVolumeObserver observer = new DeviceVolumeObserver(RuntimeEnvironment.getApplication(), null, null);
        float[] expected = {0, -30, -30, -30, -29, -27, -25, -23, -21, -19, -16, -13, -10, -7, -4, 0};
        for (int step = 0; step < expected.length; step++) {
            assertEquals(expected[step], observer.changeDeviceToEleqVolume(step), 0f);
        }
        // Both ends are probed just past the table: -1 and 16, one below and one above the valid
        // 0..15 range.
        assertEquals(0f, observer.changeDeviceToEleqVolume(-1), 0f);
        assertEquals(0f, observer.changeDeviceToEleqVolume(16), 0f);
    }
}
