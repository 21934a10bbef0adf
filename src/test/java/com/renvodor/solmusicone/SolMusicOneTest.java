/*
 * Asserts how SolMusicOne dispatches statistics events to its listeners. Each test listener
 * appends its name, the event word and the float arguments to one shared list, and a run of event
 * ids is fed to callbackStatisticsEvent. The expected list requires each id to reach its callback
 * on every registered listener once, in the order listeners were first added, and never on a
 * removed one.
 */
package com.renvodor.solmusicone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SolMusicOneTest {
    /**
     * One list for all listeners, so the test sees the interleaving of calls across listeners.
     */
    private final ArrayList<String> heard = new ArrayList<>();

    /**
     * Floats are joined with their toString form, so 1f is recorded as "1.0".
     */
    private SolMusicOneStatisticsEvent listener(String name) {
        return new SolMusicOneStatisticsEvent() {
            public void onSolUnavailableMetadataError() { heard.add(name + " unavailable"); }
            public void onSolCannotFindMetadataError() { heard.add(name + " cannotFind"); }
            public void onSolStatisticsNCPLStarted(float p1, float p2) { heard.add(name + " started " + p1 + " " + p2); }
            public void onSolStatisticsNCPLEnded(float p1, float p2) { heard.add(name + " ended " + p1 + " " + p2); }
            public void onSolStatisticsPumpingDetected(float p1, float p2) { heard.add(name + " pumping " + p1 + " " + p2); }
            public void onSolLoudnessMeasured(float p1, float p2, float p3) { heard.add(name + " loudness " + p1 + " " + p2 + " " + p3); }
        };
    }

    @Test
    public void eventsReachEachListenerOnceInTheOrderAdded() {
        SolMusicOne solMusicOne = new SolMusicOne();
        SolMusicOneStatisticsEvent a = listener("a");
        SolMusicOneStatisticsEvent b = listener("b");
        SolMusicOneStatisticsEvent removed = listener("removed");
        solMusicOne.addListener(a);
        solMusicOne.addListener(removed);
        solMusicOne.addListener(b);
        // The assertion has a only once per event, so this second add must not lead to a second
        // delivery.
        solMusicOne.addListener(a);
        // Added between a and b but removed before any event, so none of its entries may appear.
        solMusicOne.removeListener(removed);

        // Read off the expected list: 0x01 started, 0x02 ended, 0x03 pumping, 0x04 loudness, 0x65
        // unavailable, 0x66 cannotFind; 0x05 has no entry, so an id with no callback must be
        // dropped without error.
        for (int eventId : new int[] {0x01, 0x02, 0x03, 0x04, 0x65, 0x66, 0x05}) {
            solMusicOne.callbackStatisticsEvent(eventId, 1f, 2f, 3f);
        }
        // Grouped by event, then by listener, so every listener gets one event before the next is
        // dispatched.
        assertEquals(Arrays.asList(
                "a started 1.0 2.0", "b started 1.0 2.0",
                "a ended 1.0 2.0", "b ended 1.0 2.0",
                "a pumping 1.0 2.0", "b pumping 1.0 2.0",
                "a loudness 1.0 2.0 3.0", "b loudness 1.0 2.0 3.0",
                "a unavailable", "b unavailable",
                "a cannotFind", "b cannotFind"), heard);
    }
}
