/*
 * Checks, in order, the list rows, the select-all toggle, the intent's path and .sol lists and the
 * playback cycle. Expected rows are rebuilt here from the demo folder's .wav files, sorted and
 * numbered 1 to n. The playback loop counts "setupCore : 0" log lines to notice each new file and
 * stops after one extra start. The -Dmedia property lets other media be used without changing the
 * test.
 */
package com.renvodor.sol_musicone_eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The app's start here: puts the media (src/test/media, or the folder that -Dmedia names) into the demo folder, grants read permission, launches
 * MainActivity, prints the rows that its list shows, saves target/start.png, then presses "Play"
 * and prints each file that PlayActivity shows until the play list comes round again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startListsAndSelectsTheDemoFolderMedia() throws Exception {
        // Falls back to the bundled media when the media system property is unset.
        File demo = TestMain.demoFolder(new File(System.getProperty("media", TestMain.MEDIA.getPath())));
        MainActivity activity = TestMain.startMain();

        ArrayList<String> paths = new ArrayList<>();
        StringBuilder rows = new StringBuilder();
        for (File file : demo.listFiles()) {
            if (file.getName().endsWith(".wav")) {
                paths.add(file.getAbsolutePath());
            }
        }
        // null sorts by natural String order; all paths share one folder, so this is name order,
        // matching the selection that startMain makes.
        paths.sort(null);
        for (int i = 0; i < paths.size(); i++) {
            // No space before the first row, matching TestMain.rows, e.g. "[1]first.wav
            // [2]second.wav".
            rows.append(i == 0 ? "" : " ").append('[').append(i + 1).append(']').append(new File(paths.get(i)).getName());
        }
        System.out.println("rows: " + TestMain.rows(activity));
        assertEquals(rows.toString(), TestMain.rows(activity));
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleCheckAll)).isChecked());

        // Draws the laid-out window into an ARGB bitmap of the same size, so the screenshot shows
        // what Robolectric rendered.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = TestMain.play(activity);
        PlaybackInformation info = TestMain.info(intent);
        assertEquals(paths, info.getVideoFilePath());
        for (int i = 0; i < paths.size(); i++) {
            // Each .sol path is its .wav path with only the final extension replaced, at the same
            // index.
            assertEquals(paths.get(i).replaceAll("\\.wav$", ".sol"), info.getSolFilePath().get(i));
            assertTrue(new File(info.getSolFilePath().get(i)).exists());
        }

        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // Runs at most 36000 steps of 100 ms, one hour of virtual time. It stops once the starts
        // exceed the file count: with 3 files, the fourth start means the first file is playing
        // again.
        for (int step = 0, started = 0; step < 36000 && started <= paths.size(); step++) {
            // Counts all engine setups logged so far; each new one marks a file starting, whose
            // name is then printed.
            int setups = (int) ShadowLog.getLogs().stream().filter(item -> "setupCore : 0".equals(item.msg)).count();
            if (setups > started) {
                started = setups;
                System.out.println("playing: " + TestMain.text(player, R.id.contentsName));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
