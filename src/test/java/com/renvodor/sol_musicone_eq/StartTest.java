package com.renvodor.sol_musicone_eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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
        File demo = TestMain.demoFolder(new File(System.getProperty("media", TestMain.MEDIA.getPath())));
        MainActivity activity = TestMain.startMain();

        ListView list = activity.findViewById(R.id.contentView);
        ArrayList<String> paths = new ArrayList<>();
        for (File file : demo.listFiles()) {
            if (file.getName().endsWith(".wav")) {
                paths.add(file.getAbsolutePath());
            }
        }
        paths.sort(null);
        assertEquals(paths.size(), list.getAdapter().getCount());
        for (int i = 0; i < paths.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String index = ((TextView) row.findViewById(R.id.index_view)).getText().toString();
            String name = ((TextView) row.findViewById(R.id.name_view)).getText().toString();
            System.out.println("row " + i + ": [" + index + "] " + name);
            assertEquals(new File(paths.get(i)).getName(), name);
            assertEquals(String.valueOf(i + 1), index);
        }
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleCheckAll)).isChecked());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.btnPlay).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PlaybackInformation info = (PlaybackInformation) intent.getSerializableExtra(PlaybackInformation.KEY_PLAYBACK_INFORMATION);
        assertEquals(paths, info.getVideoFilePath());
        for (int i = 0; i < paths.size(); i++) {
            assertEquals(paths.get(i).replaceAll("\\.wav$", ".sol"), info.getSolFilePath().get(i));
            assertTrue(new File(info.getSolFilePath().get(i)).exists());
        }

        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        for (int step = 0, started = 0; step < 36000 && started <= paths.size(); step++) {
            int setups = (int) ShadowLog.getLogs().stream().filter(item -> "setupCore : 0".equals(item.msg)).count();
            if (setups > started) {
                started = setups;
                System.out.println("playing: " + TestMain.text(player, R.id.contentsName));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
