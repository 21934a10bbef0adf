/*
 * Test helpers that copy sample media into a folder on Robolectric's emulated external storage,
 * start MainActivity with read permission granted, and read back the screen, what "Play" passes on
 * and what was logged. startMain swaps the AsyncTask executor before the activity is built, so the
 * executor a test passes decides when metadata generation runs. idle() then drains the paused main
 * looper, so posted work has run before views or logs are read.
 */
package com.renvodor.sol_musicone_eq;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

/** What the tests share: media in the demo folder, and MainActivity started as the launcher starts it. */
final class TestMain {
    /**
     * A relative path, so it resolves against the working directory the tests run in, not against
     * the emulated storage.
     */
    static final File MEDIA = new File("src/test/media");

    static File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        // The result of mkdirs is ignored, so a folder that already exists is reused as it is.
        folder.mkdirs();
        return folder;
    }

    static File demoFolder(File media) throws IOException {
        File demo = folder("Gaudio/EQ");
        for (File file : media.listFiles()) {
            // Files.copy with no options throws FileAlreadyExistsException when the name is
            // already there, so a second call for the same demo folder fails.
            Files.copy(file.toPath(), new File(demo, file.getName()).toPath());
        }
        return demo;
    }

    /** Grants read permission and starts MainActivity; metadata generation runs at once. */
    static MainActivity startMain() {
        return startMain(Runnable::run);
    }

    static MainActivity startMain(Executor metadataGeneration) {
        // Set before buildActivity so any AsyncTask run during setup already uses it; the default
        // Runnable::run runs tasks inline on the caller, while an executor that holds tasks lets a
        // test run them later.
        ShadowPausedAsyncTask.overrideExecutor(metadataGeneration);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() can leave work posted to the paused main looper, such as onPostExecute of a task
        // that ran inline; this runs it before the activity is returned.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses "Play" and returns the intent that it starts PlayActivity with. */
    static Intent play(MainActivity activity) {
        activity.findViewById(R.id.btnPlay).performClick();
        // Gives null if the click started no activity, and consumes the intent it returns, so a
        // later call sees only later starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The PlaybackInformation that MainActivity hands on, as "Play" passes it. */
    static PlaybackInformation info(Intent play) {
        return (PlaybackInformation) play.getSerializableExtra(PlaybackInformation.KEY_PLAYBACK_INFORMATION);
    }

    static PlaybackInformation info(MainActivity activity) {
        return info(play(activity));
    }

    /** The texts of the list's rows: selection order, then name. */
    static String rows(Activity activity) {
        ListView list = activity.findViewById(R.id.contentView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter with no recycled view, so rows that
            // would be off screen are included too.
            View row = list.getAdapter().getView(i, null, list);
            rows.append('[').append(((TextView) row.findViewById(R.id.index_view)).getText()).append(']')
                    .append(((TextView) row.findViewById(R.id.name_view)).getText()).append(' ');
        }
        // Each row ends in a space and trim drops the last one, so rows with indexes 1 and 2 and
        // names a and b give "[1]a [2]b".
        return rows.toString().trim();
    }

    static boolean logged(String message) {
        // The whole message must equal the text; tag and level are not compared.
        return ShadowLog.getLogs().stream().anyMatch(item -> message.equals(item.msg));
    }
}
