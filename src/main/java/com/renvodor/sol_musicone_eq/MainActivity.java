/*
 * Creates the single PlaybackInformation the whole screen edits and points a FolderSelector at the
 * external storage root with five media extensions. It then gives the play list both objects and
 * gives the settings fragment the information. No fragment is attached until the read permission
 * is known. addFragments runs either straight away or from the permission callback, and it tells
 * the play list the outcome before adding it. Each play button wraps the same information object
 * into an intent for the chosen player.
 */
package com.renvodor.sol_musicone_eq;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvodor.sol_musicone_eq.Fragment.PlayListFragment;
import com.renvodor.sol_musicone_eq.Fragment.SettingFragment;
import com.renvodor.sol_musicone_eq.Selector.FolderSelector;

/**
 * Launcher: shares one PlaybackInformation between the play list and the equalizer settings, and
 * hands it to PlayActivity or AudioPlayerService. The play list is added once the read permission
 * is known, so that it scans the demo folder only when it may.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Ties the answer in onRequestPermissionsResult back to this request; the tests pass 1
     * directly to simulate the answer.
     */
    private static final int REQUEST_READ_PERMISSION = 1;

    private PlaybackInformation mPlaybackInformation;
    private PlayListFragment mPlayListFragment;
    private SettingFragment mSettingFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);

        mPlaybackInformation = new PlaybackInformation();

        FolderSelector folderSelector = new FolderSelector(this);
        folderSelector.setExtensions(new String[] {"mov", "mp4", "wav", "mp3", "m4a"});
        folderSelector.refresh(Environment.getExternalStorageDirectory());

        mPlayListFragment = new PlayListFragment();
        mPlayListFragment.setPlaybackInformation(mPlaybackInformation);
        mPlayListFragment.setVideoFolderSelector(folderSelector);
        mSettingFragment = new SettingFragment();
        mSettingFragment.setPlaybackInformation(mPlaybackInformation);

        // With permission already granted the fragments go in now; otherwise they wait for the
        // user's answer, so the screen shows neither list nor settings until then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            addFragments(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);
        }

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a fresh intent, so the player gets the selection and equalizer
                // state as they stand at that moment.
                startActivity(playbackIntent(PlayActivity.class));
            }
        });
        findViewById(R.id.btnPlayBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting it as a foreground service lets audio keep playing when the activity is
                // gone; the service must then post its notification, which PlaybackTest checks.
                ContextCompat.startForegroundService(MainActivity.this, playbackIntent(AudioPlayerService.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PERMISSION) {
            // An empty result array counts as denied. The fragments are added either way, so the
            // settings still appear while the play list is told it may not read.
            addFragments(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void addFragments(boolean hasReadPermission) {
        // Set before the transaction so the fragment already knows whether it may scan the folder
        // when it is created.
        mPlayListFragment.setReadPermission(hasReadPermission);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.playListContainer, mPlayListFragment)
                .add(R.id.settingContainer, mSettingFragment)
                .commit();
    }

    private Intent playbackIntent(Class<?> player) {
        return new Intent(this, player).putExtra(PlaybackInformation.KEY_PLAYBACK_INFORMATION, mPlaybackInformation);
    }
}
