/*
 * Drives MainActivity through TestMain's demo folder and checks what the user sees and what
 * reaches the shared PlaybackInformation. It covers the folder dialog's choose and cancel paths,
 * row numbering by click order, and the select-all toggle. It also covers how metadata generation
 * decides which media are listed and what happens when read permission is denied. The last test
 * covers how presets, user sliders and Auto EQ drive both the sliders and the information. The
 * helpers below find views by resource name and press buttons or rows, then idle the main looper
 * so posted work finishes before asserting.
 */
package com.renvodor.sol_musicone_eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.renvodor.sol_musicone_eq.Selector.FolderSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The jobs of MainActivity's screen: the play list, the folder chooser and the equalizer settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Text colour of a preset button while it can be used; Auto EQ turns it grey instead.
     */
    private static final int CYAN = Color.parseColor("#ffa1fff6");

    @Test
    public void folderChooserListsTheChosenFolderAndCancelKeepsTheList() throws Exception {
        TestMain.demoFolder(TestMain.MEDIA);
        File more = TestMain.folder("More");
        Files.copy(new File(TestMain.MEDIA, "first.wav").toPath(), new File(more, "other.wav").toPath());
        // startMain is expected to list the demo folder with every file selected, as the first row
        // assertion shows.
        MainActivity activity = TestMain.startMain();
        PlaybackInformation info = TestMain.info(activity);

        // Cancel before any folder was chosen: the list and the dialog's listing stay.
        AlertDialog chooser = openChooser(activity);
        // Entering a folder only moves the dialog; the play list changes only on the positive
        // button.
        enter(chooser, "More");
        click(chooser, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[1]first.wav [2]second.wav [3]third.wav", TestMain.rows(activity));
        assertEquals(more.getPath(), shadowOf(chooser).getTitle().toString());

        // The clicks still go to the dialog object from the first opening, so the selector is
        // expected to show that same dialog again.
        openChooser(activity);
        click(chooser, AlertDialog.BUTTON_POSITIVE);
        // Choosing a folder replaces the rows with its media, all unselected, so nothing is left
        // for playback.
        assertEquals("[]other.wav", TestMain.rows(activity));
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleCheckAll)).isChecked());
        assertTrue(info.getVideoFilePath().isEmpty());

        // Browsing away to a sibling folder and cancelling must not change the list. Reopening
        // must show the last chosen folder, not the one last browsed.
        openChooser(activity);
        enter(chooser, "..");
        enter(chooser, "Gaudio");
        click(chooser, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[]other.wav", TestMain.rows(activity));
        assertEquals(more.getPath(), shadowOf(openChooser(activity)).getTitle().toString());

        // A path that can't be listed shows only "..".
        File file = new File(more, "other.wav");
        FolderSelector selector = new FolderSelector(activity);
        selector.refresh(file);
        selector.showDialog();
        ListView entries = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // A file cannot be listed as a directory, so the only entry is the way up.
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("..", entries.getAdapter().getItem(0));
    }

    @Test
    public void clickedRowsAreNumberedInClickOrderAndSelectAllToggles() throws Exception {
        File demo = TestMain.demoFolder(TestMain.MEDIA);
        MainActivity activity = TestMain.startMain();
        PlaybackInformation info = TestMain.info(activity);
        ListView list = activity.findViewById(R.id.contentView);
        ToggleButton toggle = activity.findViewById(R.id.toggleCheckAll);

        // The rows start all selected, so one press of the toggle clears every number and empties
        // the playback paths.
        toggle.performClick();
        assertEquals("[]first.wav []second.wav []third.wav", TestMain.rows(activity));
        assertTrue(info.getVideoFilePath().isEmpty());

        // Clicking third, then first, then second gives numbers 1, 2, 3 in click order. The
        // playback path list follows that order, not the row order.
        for (int position : new int[] {2, 0, 1}) {
            list.performItemClick(null, position, position);
        }
        assertEquals("[2]first.wav [3]second.wav [1]third.wav", TestMain.rows(activity));
        assertEquals(Arrays.asList(path(demo, "third"), path(demo, "first"), path(demo, "second")), info.getVideoFilePath());
        // The first .sol path belongs to the first file clicked, so metadata lines up with the
        // path list index by index.
        assertEquals(new File(demo, "third.sol").getPath(), info.getSolFilePath().get(0));
        // The toggle turns on once every row is selected, even when selected one at a time.
        assertTrue(toggle.isChecked());

        // Deselecting number 1 closes the gap: first and second move from 2 and 3 down to 1 and 2,
        // keeping their relative order.
        list.performItemClick(null, 2, 2);
        assertEquals("[1]first.wav [2]second.wav []third.wav", TestMain.rows(activity));
        assertEquals(Arrays.asList(path(demo, "first"), path(demo, "second")), info.getVideoFilePath());
        assertFalse(toggle.isChecked());

        // With some rows unselected, the toggle selects all again and numbers them in row order.
        toggle.performClick();
        assertEquals("[1]first.wav [2]second.wav [3]third.wav", TestMain.rows(activity));
        assertEquals(3, info.getVideoFilePath().size());
    }

    @Test
    public void mediaWithoutMetadataGetItAndUnsupportedMediaIsLeftOut() throws Exception {
        File demo = TestMain.demoFolder(TestMain.MEDIA);
        // A symbolic link to a missing file has a media name but cannot be read. It must be left
        // out of the list and get no .sol file.
        Files.createSymbolicLink(new File(demo, "broken.wav").toPath(), new File(demo, "missing").toPath());
        MainActivity activity = TestMain.startMain();

        assertEquals("[1]first.wav [2]second.wav [3]third.wav", TestMain.rows(activity));
        for (String name : new String[] {"first", "second", "third"}) {
            // Every listed file got a non-empty generated metadata file.
            assertTrue(new File(demo, name + ".sol").length() > 0);
        }
        assertFalse(new File(demo, "broken.sol").exists());
        // The progress dialog for generation is closed once generation ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingMetadataGenerationListsOnlyMediaWithMetadata() throws Exception {
        File demo = TestMain.demoFolder(TestMain.MEDIA);
        // second.wav already has metadata, so it needs no generation and survives cancelling.
        Files.write(new File(demo, "second.sol").toPath(), new byte[] {1});
        // Holds the generation tasks until runAll, so the cancel happens before any of them
        // starts.
        PausedExecutorService generation = new PausedExecutorService();
        MainActivity activity = TestMain.startMain(generation);

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        TestMain.idle();
        // The held tasks run only after the cancel and must write nothing: first.sol stays absent,
        // and only the file with metadata is listed, unselected.
        generation.runAll();
        TestMain.idle();

        assertEquals("[]second.wav", TestMain.rows(activity));
        assertTrue(TestMain.info(activity).getVideoFilePath().isEmpty());
        assertFalse(new File(demo, "first.sol").exists());
    }

    @Test
    public void startedWithoutReadPermissionTheListStaysEmpty() throws Exception {
        TestMain.demoFolder(TestMain.MEDIA);
        // Built directly rather than through TestMain.startMain, so the permission is not granted
        // and the activity waits for the callback.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1 is the activity's read-permission request code; a denial still adds the fragments but
        // leaves the list empty.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        TestMain.idle();

        assertEquals("", TestMain.rows(activity));
        assertTrue(TestMain.info(activity).getVideoFilePath().isEmpty());
    }

    @Test
    public void presetsUserGainsAndAutoEqSetTheSlidersAndPlaybackInformation() throws Exception {
        MainActivity activity = TestMain.startMain();
        PlaybackInformation info = TestMain.info(activity);
        Button idol2 = activity.findViewById(R.id.btnEqualizerIdol2);

        // Idol2 sets mode 17 and fixes upmixer 2, DRC, limiter, reverb 1 and -1 dB global gain,
        // with its band curve in disabled sliders.
        idol2.performClick();
        assertEquals(17, (int) info.getEqualizerMode());
        assertPreset(activity, 17);
        assertEquals(2, (int) info.getUpmixerType());
        assertTrue(info.getIsDrc());
        assertTrue(info.getIsLimiter());
        assertEquals(1f, info.getReverbIntensity(), 0f);
        assertEquals(-1f, info.getGlobalGainDb(), 0f);

        activity.findViewById(R.id.btnEqualizerUser).performClick();
        SeekBar band1 = activity.findViewById(R.id.mainSeekbar1);
        assertTrue(band1.isEnabled());
        // User mode enables the sliders. Progress maps to gain as (progress - 60) / 5, so 90 gives
        // (90 - 60) / 5 = 6 dB in both the information and the label.
        band1.setProgress(90);
        assertEquals(6f, info.getEqGainDb().get(0), 0f);
        assertEquals("6.0 dB", TestMain.text(activity, R.id.frequencyDbText1));

        // Auto EQ keeps the user curve: Play shows it again once Auto EQ is turned off there.
        Button autoEq = activity.findViewById(R.id.buttonAutoEq);
        autoEq.performClick();
        // PlayActivity opened with Auto EQ on shows band 1 flat at 60, i.e. 0 dB.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, TestMain.play(activity)).setup().get();
        assertEquals(60, ((SeekBar) play.findViewById(R.id.mainSeekbar1)).getProgress());
        // Turning Auto EQ off in PlayActivity brings back the stored 6 dB user value as progress
        // 90.
        play.findViewById(R.id.buttonAutoEq).performClick();
        assertEquals(90, ((SeekBar) play.findViewById(R.id.mainSeekbar1)).getProgress());
        assertEquals(6f, info.getEqGainDb().get(0), 0f);

        idol2.performClick();
        autoEq.performClick();
        assertTrue(info.getIsAutoEQ());
        assertEquals(4, (int) info.getUpmixerType());
        for (int band = 1; band <= 10; band++) {
            SeekBar seekBar = activity.findViewById(seekBarId(activity, band));
            assertEquals(60, seekBar.getProgress());
            assertFalse(seekBar.isEnabled());
        }
        // With Auto EQ on, all ten bands sit flat at 60 and are disabled. The preset button is
        // greyed to show its curve is not in use.
        assertEquals(Color.GRAY, idol2.getCurrentTextColor());

        autoEq.performClick();
        assertFalse(info.getIsAutoEQ());
        // Turning Auto EQ off again restores the Idol2 curve and the button's cyan colour.
        assertPreset(activity, 17);
        assertEquals(CYAN, idol2.getCurrentTextColor());
    }

    /**
     * Checks that each of the ten sliders and labels show preset row mode of EqBandGains,
     * disabled.
     */
    private static void assertPreset(MainActivity activity, int mode) {
        for (int band = 1; band <= 10; band++) {
            SeekBar seekBar = activity.findViewById(seekBarId(activity, band));
            // Inverse of the slider mapping: a gain of -12 dB gives progress 0, 0 dB gives 60 and
            // +12 dB gives 120.
            int progress = (int) ((EqBandGains.eqBandTable[mode][band - 1] + 12) * 5);
            assertEquals(progress, seekBar.getProgress());
            assertFalse(seekBar.isEnabled());
            int label = activity.getResources().getIdentifier("frequencyDbText" + band, "id", activity.getPackageName());
            // The label is recomputed from the progress, so it shows the slider's rounding to
            // steps of 0.2 dB.
            assertEquals(String.format("%.1f dB", (progress - 60) / 5f), TestMain.text(activity, label));
        }
    }

    private static int seekBarId(MainActivity activity, int band) {
        return activity.getResources().getIdentifier("mainSeekbar" + band, "id", activity.getPackageName());
    }

    private static String path(File folder, String name) {
        return new File(folder, name + ".wav").getAbsolutePath();
    }

    /**
     * Opens the folder dialog from the play list's button and returns the newest alert dialog,
     * after idling so it is shown.
     */
    private static AlertDialog openChooser(MainActivity activity) {
        activity.findViewById(R.id.btnSearchFolder).performClick();
        TestMain.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the entry whose text equals name, so ".." and folder names are matched exactly.
     */
    private static void enter(AlertDialog chooser, String name) {
        ListView entries = (ListView) shadowOf(chooser).getView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).equals(name)) {
                entries.performItemClick(null, i, i);
                return;
            }
        }
        // Fails at once when the entry is missing, instead of letting a later assertion fail on a
        // stale listing.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Idles after the press so the list refresh that the button starts has finished before the
     * caller asserts.
     */
    private static void click(AlertDialog chooser, int button) {
        chooser.getButton(button).performClick();
        TestMain.idle();
    }
}
