/*
 * Lists the playable media files of one folder, lets the user pick them in an order, and mirrors
 * the picks into the shared PlaybackInformation as parallel lists of media paths and .sol paths.
 * findContentsItem scans a folder and rebuilds both the item list and the playback lists. It hands
 * media that lacks a .sol file to CheckMetadataTask, which generates those files on a worker
 * thread behind a progress dialog. Taps and the check-all toggle update mIndexList and each item's
 * order number through registerIndex and removeIndex, then videoFileSelect rewrites the playback
 * lists. setPlaybackInformation, setVideoFolderSelector and setReadPermission must be called
 * before onViewCreated, which uses all three.
 */
package com.renvodor.sol_musicone_eq.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.renvodor.sol_musicone_eq.Adapter.ContentAdapter;
import com.renvodor.sol_musicone_eq.Adapter.ContentItem;
import com.renvodor.sol_musicone_eq.PlaybackInformation;
import com.renvodor.sol_musicone_eq.R;
import com.renvodor.sol_musicone_eq.Selector.FolderSelector;
import com.renvodor.utils.SolMetaGen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlayListFragment extends Fragment {
    private ListView mContentView;
    private ArrayList<ContentItem> mContentItemList;
    private ContentAdapter mContentAdapter;
    private Button mBtnSearchFolder;
    private ToggleButton mToggleCheckAll;
    private FolderSelector mVideoFolderSelector;
    /**
     * Default folder, resolved under the external storage root only when read permission was
     * granted before the view was created.
     */
    private String localDemoFolderName = "Gaudio/EQ";
    /**
     * Positions in mContentItemList in the order they were picked; an item's order number is its
     * 1-based place here, and -1 marks an unpicked item.
     */
    private ArrayList<Integer> mIndexList;
    /**
     * Folder currently shown; passed to CheckMetadataTask so that a cancel can reload the same
     * folder.
     */
    private String mDestFolderPath;
    private SolMetaGen mSolMetaGen;
    private PlaybackInformation mPlaybackInfo;
    /**
     * Stays false unless setReadPermission runs first; then onViewCreated loads nothing and the
     * list fills only after a folder is picked.
     */
    private boolean mHasReadPermission = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_play_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first because the adapter and the listeners below are attached to
        // them.
        findUiId();
        mSolMetaGen = new SolMetaGen();
        mContentItemList = new ArrayList<>();
        mIndexList = new ArrayList<>();
        mContentAdapter = new ContentAdapter(getContext(), R.layout.content_item_view, mContentItemList);
        mContentView.setAdapter(mContentAdapter);
        initListener();

        // With permission, the default folder is scanned and then every listed item is picked
        // through the toggle's click handler.
        if (mHasReadPermission) {
            File mainFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), localDemoFolderName);
            mDestFolderPath = mainFolder.getAbsolutePath();
            findContentsItem(mainFolder.getAbsolutePath());
            // performClick flips the toggle and runs its listener; starting unchecked, that picks
            // every position in list order.
            mToggleCheckAll.performClick();
        }
    }

    public void setPlaybackInformation(PlaybackInformation playbackInfo) {
        mPlaybackInfo = playbackInfo;
    }

    public void setVideoFolderSelector(FolderSelector selector) {
        mVideoFolderSelector = selector;
    }

    private void findUiId() {
        // Ids are resolved through the activity, so these views must be reachable from the
        // activity's view hierarchy when this runs.
        mContentView = getActivity().findViewById(R.id.contentView);
        mBtnSearchFolder = getActivity().findViewById(R.id.btnSearchFolder);
        mToggleCheckAll = getActivity().findViewById(R.id.toggleCheckAll);
    }

    private void initListener() {
        mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the item: a picked position is dropped and later order numbers
                // close the gap, while an unpicked one is appended as the newest pick.
                if (mIndexList.contains(position)) {
                    removeIndex(position);
                } else {
                    registerIndex(position);
                }
                // The playback lists are rebuilt after every tap so that they follow the current
                // pick order.
                videoFileSelect(mIndexList);
            }
        });

        mBtnSearchFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFolderDialog();
            }
        });

        mVideoFolderSelector.setFileListener(new FolderSelector.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                // findContentsItem already recreates every item with order number -1; the steps
                // below also clear the selected flags and the pick list, so the new folder starts
                // with nothing picked and with empty playback lists.
                mDestFolderPath = file.getAbsolutePath();
                findContentsItem(file.getAbsolutePath());
                for (int i = 0; i < mContentItemList.size(); i++) {
                    mContentItemList.get(i).setIndex(-1);
                    mContentItemList.get(i).setSelected(false);
                }
                mIndexList.clear();
                videoFileSelect(mIndexList);
                mToggleCheckAll.setChecked(false);
            }
        });

        mToggleCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state here, because the click listener runs
                // after the toggle has flipped.
                if (mToggleCheckAll.isChecked()) {
                    mIndexList.clear();
                    for (int i = 0; i < (mContentItemList.size()); i++) {
                        // Starting from an empty pick list, positions get order numbers 1..n in
                        // list order; the last registerIndex call also sets the toggle checked.
                        registerIndex(i);
                    }
                    videoFileSelect(mIndexList);
                } else {
                    for (int i = 0; i < mContentItemList.size(); i++) {
                        mContentItemList.get(i).setIndex(-1);
                        mContentItemList.get(i).setSelected(false);
                    }
                    mIndexList.clear();
                    videoFileSelect(mIndexList);
                }
            }
        });
    }

    public void videoFolderDialog() {
        mVideoFolderSelector.showDialog();
    }

    /**
     * Returns true when at least one media file was listed. An entry counts as media when one of
     * the five extension substrings appears anywhere in its absolute path. It is listed if it
     * already has a matching .sol file, or if SolMetaGen.support_check returns 0 for it. The item
     * list and the playback lists are replaced wholesale, so earlier picks are not carried over.
     */
    public boolean findContentsItem(String destFolderPath) {
        boolean isItemsAdded = false;
        File mainFolder = new File(destFolderPath);
        int numberOfContents = 0;

        // A folder that can't be listed, such as an unreadable one, is treated as missing.
        File[] entries = mainFolder.listFiles();
        if(!mainFolder.exists() || entries == null){
            return false;
        }
        
        ArrayList<String> filePath = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();
        ArrayList<String> mInputMediaPath = new ArrayList<>();
        ArrayList<String> mOutputSolPath = new ArrayList<>();
        ArrayList<String> mOutputWavPath = new ArrayList<>();

        for (final File fileEntry : entries) {
            String entryPath = fileEntry.getAbsolutePath();
            if (entryPath.contains(".mov") || entryPath.contains(".mp4") || entryPath.contains(".wav") || entryPath.contains(".mp3") || entryPath.contains(".m4a")) {
                // Look for a .sol metadata file with the same base name in the folder
                boolean mMetadataFlag = false;
                for(final File metadataEntry: entries){
                    if(metadataEntry.getName().length()<4)
                        continue;
                    // Base names drop the last four characters, which are the dot and a
                    // three-letter extension; song.mp4 and song.sol both give song, so the pair
                    // matches.
                    String mMediaName = fileEntry.getName().substring(0, fileEntry.getName().length()-4);
                    String mMetadataName = metadataEntry.getName().substring(0, metadataEntry.getName().length()-4);
                    if(mMediaName.equals(mMetadataName)){
                        String mMetadataPath = metadataEntry.getAbsolutePath();
                        if(mMetadataPath.contains(".sol")){
                            mMetadataFlag = true;
                            break;
                        }
                    }
                }

                // Supported media without metadata is queued for generation
                if(!mMetadataFlag){
                    // A non-zero result drops the file from the list altogether, not just from
                    // generation.
                    int error_check = mSolMetaGen.support_check(entryPath);
                    if(error_check != 0)
                        continue;

                    mInputMediaPath.add(entryPath);
                    // For /x/song.mp4 this queues /x/song.sol and /x/song_output.tmp as the
                    // outputs for generate_sol.
                    mOutputSolPath.add(entryPath.substring(0, entryPath.length()-4) + ".sol");
                    mOutputWavPath.add(entryPath.substring(0, entryPath.length()-4) + "_output.tmp");
                }
                filePath.add(fileEntry.getAbsolutePath());
                fileNames.add(fileEntry.getName());
                numberOfContents++;
            }
        }

        // An empty folder clears the lists and the adapter, so the previous folder's files go.
        if (numberOfContents == 0) {
            mPlaybackInfo.getVideoFilePath().clear();
            mPlaybackInfo.getSolFilePath().clear();
            mContentItemList.clear();
            mContentAdapter.notifyDataSetChanged();
            isItemsAdded = false;
        } else {
            isItemsAdded = true;
            // Sorting makes the list and playback order follow the full paths alphabetically
            // rather than the order that listFiles returned.
            Collections.sort(filePath);
            Collections.sort(fileNames);

            mPlaybackInfo.getVideoFilePath().clear();
            mPlaybackInfo.getSolFilePath().clear();
            mContentItemList.clear();

            for (int i = 0; i < numberOfContents; i++) {
                mPlaybackInfo.getVideoFilePath().add(filePath.get(i));
                // Until something is picked, the playback lists hold every listed file, each .sol
                // path made by swapping the last four characters, even for files whose .sol is
                // still being generated.
                mPlaybackInfo.getSolFilePath().add(filePath.get(i).substring(0, filePath.get(i).length()-4) + ".sol");
                mContentItemList.add(new ContentItem(mPlaybackInfo.getVideoFilePath().get(i), -1));
            }
            mContentAdapter.notifyDataSetChanged();
            if (mInputMediaPath.size() > 0) {
                // The task's private fields are set directly from the outer class; a fresh task is
                // made for each scan because an AsyncTask instance can execute only once.
                CheckMetadataTask mTask = new CheckMetadataTask();
                mTask.inputMediaPath = mInputMediaPath;
                mTask.outputSolPath = mOutputSolPath;
                mTask.outputWavPath = mOutputWavPath;
                mTask.destFolderPath = mDestFolderPath;
                mTask.execute();
            }
        }
        return isItemsAdded;
    }

    /**
     * Generates the queued .sol files one by one on a worker thread while a horizontal progress
     * dialog is shown; cancelling the dialog reloads the folder's list and stops the loop before
     * the next file.
     */
    public class CheckMetadataTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<String> inputMediaPath = new ArrayList<>();
        private ArrayList<String> outputSolPath = new ArrayList<>();
        private ArrayList<String> outputWavPath = new ArrayList<>();
        private String destFolderPath;
        /**
         * Volatile because the dialog's cancel callback sets it on the main thread while the
         * worker loop reads it.
         */
        private volatile boolean isCancel = false;
        /**
         * Built when the task is constructed, so the fragment must have a context at that point.
         */
        ProgressDialog asyncDialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            asyncDialog.setMessage("Generating Metadata..");
            asyncDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Reloads only media that already has a .sol file, so files whose generation
                    // has not finished drop out of the list; then every pick is cleared.
                    refreshItems(destFolderPath);
                    for (int i = 0; i < mContentItemList.size(); i++) {
                        mContentItemList.get(i).setIndex(-1);
                        mContentItemList.get(i).setSelected(false);
                    }
                    mIndexList.clear();
                    videoFileSelect(mIndexList);
                    mToggleCheckAll.setChecked(false);
                    // The flag is raised last, and the file being generated at that moment still
                    // completes before the loop sees it.
                    cancelTask();
                }
            });
            asyncDialog.show();
            super.onPreExecute();
        }

        private void cancelTask(){
            isCancel = true;
        }

        @Override
        protected Void doInBackground(Void... aParams) {
            for (int i = 0; i < inputMediaPath.size(); i++) {
                // Checked before each file, so a cancel takes effect between files; the flag is
                // reset to false on the way out.
                if(isCancel){
                    isCancel = false;
                    break;
                }
                // Progress is the share of files started so far: with three files it is about 33,
                // then 67, then 100 capped to 99. The bar is set before each file is generated and
                // never shows 100.
                float per = 1.0f / inputMediaPath.size() * (i + 1.0f) * 100.0f;
                if ( per >= 99){
                    per = 99;
                }
                asyncDialog.setProgress((int)per);
                mSolMetaGen.generate_sol(inputMediaPath.get(i), outputSolPath.get(i), outputWavPath.get(i));
            }
            // The path lists are emptied whether the loop finished or was cancelled.
            inputMediaPath.clear();
            outputSolPath.clear();
            outputWavPath.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the loop ends, including after a cancel, when the
            // dialog is already closed.
            asyncDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        /**
         * Same scan and rebuild as findContentsItem, except that media without a .sol file is
         * skipped instead of queued, so no generation starts.
         */
        public boolean refreshItems(String destFolderPath) {
            boolean isItemsAdded = false;
            File mainFolder = new File(destFolderPath);
            if (!mainFolder.exists()) {
                return false;
            }
            int numberOfContents = 0;
            ArrayList<String> filePath = new ArrayList<>();
            ArrayList<String> fileNames = new ArrayList<>();
            File[] entries = mainFolder.listFiles();
            for (final File fileEntry : entries) {
                String entryPath = fileEntry.getAbsolutePath();
                if (entryPath.contains(".mov") || entryPath.contains(".mp4") || entryPath.contains(".wav") || entryPath.contains(".mp3") || entryPath.contains(".m4a")) {
                    boolean mMetadataFlag = false;
                    for(final File metadataEntry: entries){
                        if(metadataEntry.getName().length()<4)
                            continue;
                        String mMediaName = fileEntry.getName().substring(0, fileEntry.getName().length()-4);
                        String mMetadataName = metadataEntry.getName().substring(0, metadataEntry.getName().length()-4);
                        if(mMediaName.equals(mMetadataName)){
                            String mMetadataPath = metadataEntry.getAbsolutePath();
                            if(mMetadataPath.contains(".sol")){
                                mMetadataFlag = true;
                                break;
                            }
                        }
                    }
                    // Only media that already has metadata is listed
                    if(!mMetadataFlag){
                        continue;
                    }
                    filePath.add(fileEntry.getAbsolutePath());
                    fileNames.add(fileEntry.getName());
                    numberOfContents++;
                }
            }

            if (numberOfContents == 0) {
                mPlaybackInfo.getVideoFilePath().clear();
                mPlaybackInfo.getSolFilePath().clear();
                mContentItemList.clear();
                mContentAdapter.notifyDataSetChanged();
                isItemsAdded = false;
            } else {
                isItemsAdded = true;
                Collections.sort(filePath);
                Collections.sort(fileNames);

                mPlaybackInfo.getVideoFilePath().clear();
                mPlaybackInfo.getSolFilePath().clear();
                mContentItemList.clear();

                for (int i = 0; i < numberOfContents; i++) {
                    mPlaybackInfo.getVideoFilePath().add(filePath.get(i));
                    mPlaybackInfo.getSolFilePath().add(filePath.get(i).substring(0, filePath.get(i).length()-4) + ".sol");
                    mContentItemList.add(new ContentItem(mPlaybackInfo.getVideoFilePath().get(i), -1));
                }
                mContentAdapter.notifyDataSetChanged();
            }
            return isItemsAdded;
        }
    }

    private void removeIndex(int position) {
        // Wrapping the value in Integer makes remove drop the element equal to position;
        // remove(int) would drop by list index instead.
        mIndexList.remove(new Integer(position));
        // Example: picks at positions [2, 0, 3] have order numbers 1, 2 and 3; removing position 0
        // frees number 2, so position 3 moves from 3 to 2 and mIndexList becomes [2, 3].
        int removeIndex = mContentItemList.get(position).getIndex();
        mContentItemList.get(position).setSelected(false);
        mContentItemList.get(position).setIndex(-1);
        // Shift down the order numbers of items selected after the removed one
        for (int i = 0; i < mContentItemList.size(); i++) {
            int compareIndex = mContentItemList.get(i).getIndex();
            if (removeIndex < compareIndex) {
                // An order number that would reach 0 is stored as -1, the unpicked marker.
                if (compareIndex - 1 == 0) {
                    compareIndex = -1;
                } else {
                    compareIndex = compareIndex - 1;
                }
                mContentItemList.get(i).setIndex(compareIndex);
            }
        }

        // After a removal there are fewer picks than items, so the toggle is unchecked; setChecked
        // does not fire its click listener.
        if (mContentItemList.size() != mIndexList.size()) {
            mToggleCheckAll.setChecked(false);
        }
    }

    private void registerIndex(int position) {
        mIndexList.add(position);
        mContentItemList.get(position).setSelected(true);
        // The order number is the pick list's new size, so the first pick shows 1.
        mContentItemList.get(position).setIndex(mIndexList.size());
        // When every item is picked, the toggle is set checked to match.
        if (mContentItemList.size() == mIndexList.size()) {
            mToggleCheckAll.setChecked(true);
        }
    }

    private void videoFileSelect(ArrayList<Integer> playList) {
        // Rebuilds the playback lists in pick order; each .sol path is the media path with its
        // last four characters replaced, so /x/a.mp4 gives /x/a.sol.
        mPlaybackInfo.getVideoFilePath().clear();
        mPlaybackInfo.getSolFilePath().clear();
        for (int i = 0; i < playList.size(); i++) {
            int index = playList.get(i);
            ContentItem selected = mContentItemList.get(index);
            String sVideoPath = selected.getVideoPath();
            mPlaybackInfo.getVideoFilePath().add(sVideoPath);
            mPlaybackInfo.getSolFilePath().add(sVideoPath.substring(0, sVideoPath.length()-4) + ".sol");
        }
        updateItemList();
    }

    private void updateItemList() {
        // A short-lived thread only posts an empty message; mHandler then refreshes the adapter on
        // the thread it is bound to.
        new Thread() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the fragment; every message, whatever its content, refreshes the list.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mContentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Must be called before onViewCreated to affect the initial load.
     */
    public void setReadPermission(boolean hasReadPermission) {
        mHasReadPermission = hasReadPermission;
    }

    public void checkAllItems() {
        if (mToggleCheckAll != null) {
            // The null check skips the call until findUiId has run; performClick flips the toggle
            // and runs the same listener as a user tap.
            mToggleCheckAll.performClick();
        }
    }
}
