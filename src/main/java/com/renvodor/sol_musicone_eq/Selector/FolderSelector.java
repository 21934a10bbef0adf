/*
 * Shows a dialog for picking a folder: it lists the readable subfolders and readable files of a
 * current folder and lets the user walk the tree by tapping entries. The caller must call refresh
 * to fill the list, then showDialog. A tap on a folder row calls refresh with that folder, and a
 * tap on ".." calls it with the parent, so mCurrentPath always follows the browsing. Choose hands
 * mCurrentPath to the listener and stores it as the last path. Cancel calls refresh with that last
 * path.
 */
package com.renvodor.sol_musicone_eq.Selector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FolderSelector {

    /**
     * Label of the first row in any non-root folder; getChosenFile turns it back into the parent
     * directory.
     */
    private static final String PARENT_DIR = "..";
    private final Activity mActivity;
    private ListView mList;
    private FileSelectedListener fileListener;
    private AlertDialog mDialog;
    /**
     * The folder currently listed and the one Choose reports; mLastPath is the last chosen folder,
     * which Cancel returns to.
     */
    private File mCurrentPath;
    /**
     * Lowercased suffixes from setExtensions; null means every readable file is listed.
     */
    private String[] extensions = null;
    private File mLastPath;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public void setLastPath(File folderPath) {
        mLastPath = folderPath;
    }

    public File getLastPath() { return mLastPath; }

    public FolderSelector(Activity activity) {
        mActivity = activity;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Without a listener, Choose only closes the dialog and the last path is not
                // updated.
                if(fileListener != null){
                    setLastPath(mCurrentPath);
                    fileListener.fileSelected(mCurrentPath);
                }
                mDialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(fileListener != null){
                    // Lists the last chosen folder again so the next showDialog opens there rather
                    // than where browsing stopped; if no folder was ever chosen, getLastPath
                    // returns null and refresh does nothing.
                    refresh(getLastPath());
                }
                mDialog.cancel();
            }
        });

        mList = new ListView(mActivity);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                String fileChosen = (String) mList.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                // An entry named "emulated" closes the dialog instead of being entered; a tap on a
                // plain file does nothing.
                if(chosenFile.getName().equals("emulated")){
                    mDialog.dismiss();
                }
                else if (chosenFile.isDirectory()) {
                    refresh(chosenFile);
                }
            }
        });

        mDialog = alertDialogBuilder.create();
        // The list starts empty; refresh must run at least once before showDialog for the dialog
        // to show any entries.
        mDialog.setView(mList);
    }

    public void setExtensions(String[] extensions) {
        // A null array keeps whatever filter was set before; entries are lowercased so that, for
        // example, "MP3" matches "song.mp3".
        if (extensions != null) {
            this.extensions = new String[extensions.length];
            int i = 0;
            for (String ext : extensions){
                ext = ext.toLowerCase();
                this.extensions[i] = ext;
                i++;
            }
        }
    }

    public FolderSelector setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    public void showDialog() {
        mDialog.show();
    }

    /**
     * Records the path as current even when it does not exist, but rebuilds the title and list
     * only when it exists, so a missing path leaves the old rows on screen while Choose would
     * report the new path.
     */
    public void refresh(File path) {
        if (path != null) {
            this.mCurrentPath = path;
            if (path.exists()) {
                // listFiles returns null for an unreadable or non-directory path, which is then
                // listed as empty.
                File[] dirs = path.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return (file.isDirectory() && file.canRead());
                    }
                });

                File[] files = path.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (!file.isDirectory()) {
                            if (!file.canRead()) {
                                return false;
                            } else if (extensions != null) {
                                boolean accepted = false;
                                for (String ext : extensions) {
                                    // Matching is a plain suffix test on the lowercased name, so
                                    // an extension given without a dot, such as "mp3", also
                                    // matches a name like "foomp3".
                                    accepted = file.getName().toLowerCase().endsWith(ext);
                                    if (accepted) {
                                        break;
                                    }
                                }
                                return accepted;
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // If either listing failed, both are cleared so the dialog shows at most the ".."
                // row.
                if (dirs == null || files == null) {
                    dirs = new File[0];
                    files = new File[0];
                }
                int i = 0;
                String[] fileList;
                // A root folder has no parent and so gets no ".." row; any other folder needs one
                // extra slot. For example, 2 folders and 3 files below root give 6 rows: ".." at
                // index 0, folders at 1 and 2, files at 3 to 5.
                if (path.getParentFile() == null) {
                    fileList = new String[dirs.length + files.length];
                } else {
                    fileList = new String[dirs.length + files.length + 1];
                    fileList[i++] = PARENT_DIR;
                }

                // File ordering compares pathnames, and since all entries share one parent this
                // orders them by name, with all folders listed before all files.
                Arrays.sort(dirs);
                Arrays.sort(files);
                for (File dir : dirs) {
                    fileList[i++] = dir.getName();
                }

                for (File file : files) {
                    fileList[i++] = file.getName();
                }

                mDialog.setTitle(mCurrentPath.getPath());

                mList.setAdapter(new ArrayAdapter(mActivity,
                        android.R.layout.simple_list_item_1, fileList) {
                    @Override
                    public View getView(int pos, View view, ViewGroup parent) {
                        // Each row is forced onto one line so long names do not wrap.
                        view = super.getView(pos, view, parent);
                        ((TextView) view).setSingleLine(true);
                        return view;
                    }
                });
            }

        }
    }

    /**
     * Resolves a row label against the current folder; ".." appears only when a parent exists, so
     * for rows built by refresh the parent returned here is not null.
     */
    private File getChosenFile(String fileChosen){
        if(fileChosen.equals(PARENT_DIR)){
            return mCurrentPath.getParentFile();
        }
        else{
            return new File(mCurrentPath, fileChosen);
        }
    }
}
