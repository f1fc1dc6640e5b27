/*
 * Keeps copies of files in two folders inside the app's private files directory: a monitored
 * folder for newly arrived files and a final folder for files to keep. saveFileInMonitored copies
 * a file in, and saveFileToFinal later moves it by name from monitored to final. The getters look
 * files up by exact name or list a whole folder. The constructor creates both folders, so each
 * instance can assume they exist unless creation failed.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class SaveAndFetch_WARemoved {

    Context context;
    private static final String PARENT_FILE_NAME_MONITORED = "myParen_files_monitored";
    private static final String PARENT_FILE_NAME_FINAL_SAVED = "myParen_files_final_saved";
    final String TAG = "save_fetch";

    public SaveAndFetch_WARemoved(Context context) {
        this.context = context;
        createParent(PARENT_FILE_NAME_MONITORED);
        createParent(PARENT_FILE_NAME_FINAL_SAVED);
    }

    /**
     * The mkdir result is ignored; if creation fails, getParent later returns null and lookups
     * find nothing.
     */
    private void createParent(String parentName) {
        File same_parent_dir = context.getFilesDir();
        File temp = new File(same_parent_dir, parentName);
        if (!temp.exists()) {
            temp.mkdir();
        }
    }

    /**
     * Returns the folder only if its name appears in the files-directory listing, otherwise null;
     * callers pass that null on to getSavedFilesInParent, which treats it as empty.
     */
    private File getParent(String parentName) {
        File same_parent_dir = context.getFilesDir();
        File parent = null;
        String files[] = context.fileList();
        for (String currFile : files) {
            if (currFile.equals(parentName)) {
                String fullPath = (same_parent_dir + File.separator + parentName);
                parent = new File(fullPath);
                return parent;
            }
        }
        return parent;
    }

    /**
     * Copies under the same name into the target folder, replacing any file of that name. Errors
     * are logged and reported by the result.
     */
    private boolean saveFile(File file, String parentName) {
        try {
            File newFile = createNewSavedFile(parentName, file.getName());
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(newFile)) {
                // Copies in 1024-byte chunks until read reports end of stream; try-with-resources
                // closes both streams even when a write fails.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            log("saving done");
            return true;
        } catch (Exception e) {
            log("saving exception");
            return false;
        }
    }

    /**
     * Linear scan for an exact, case-sensitive name match; returns null when the folder is missing
     * or empty, or has no such file.
     */
    private File getSavedFile(String fileName, File parentDir) {
        ArrayList<File> savedFiles = getSavedFilesInParent(parentDir);

        if (savedFiles.size() > 0) {
            Iterator<File> iterator = savedFiles.iterator();
            while (iterator.hasNext()) {
                File file = iterator.next();
                if (file.getName().equals(fileName)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Copies into the final folder first, then deletes the monitored copy, which a failed copy
     * keeps. A name not present in the monitored folder does nothing.
     */
    public void saveFileToFinal(String fileName) {

        File fileToMove = getSavedFile(fileName, getParent(PARENT_FILE_NAME_MONITORED));

        if (fileToMove != null) {
            if (saveFile(fileToMove, PARENT_FILE_NAME_FINAL_SAVED)) {
                deleteFile(fileToMove);
            }
        }
    }

    /**
     * The copy result is dropped, so callers cannot tell a failed copy from a successful one.
     */
    public void saveFileInMonitored(File newArrivedFile) {
        saveFile(newArrivedFile, PARENT_FILE_NAME_MONITORED);
    }

    public File getSpecificFileFromMonitored(String fileName) {
        return getSavedFile(fileName, getParent(PARENT_FILE_NAME_MONITORED));
    }

    public File getSpecificFileFromFinal(String fileName) {
        return getSavedFile(fileName, getParent(PARENT_FILE_NAME_FINAL_SAVED));
    }

    /**
     * Never returns null: a null folder or a failed listing gives an empty list.
     */
    private ArrayList<File> getSavedFilesInParent(File parentDir) {
        ArrayList<File> savedFiles = new ArrayList<>();
        //get files in the directory
        File[] files = null;
        if (parentDir != null) {
            files = parentDir.listFiles();
            if (null != files && files.length > 0) {
                savedFiles.addAll(Arrays.asList(files));
            }
        }

        return savedFiles;
    }

    /**
     * Builds the target path only; nothing is created until saveFile opens the stream.
     */
    private File createNewSavedFile(String parentFolderName, String fileName) {
        return new File(context.getApplicationContext().getFilesDir() +
                File.separator + parentFolderName + File.separator + fileName);
    }

    private void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * The deletion result is ignored.
     */
    private void deleteFile(File f) {
        if (f != null) {
            f.delete();
        }
    }

    /**
     * Entries come in the order listFiles returns them, which is not sorted.
     */
    public ArrayList<File> getAllMonitoredFiles() {
        return getSavedFilesInParent(getParent(PARENT_FILE_NAME_MONITORED));
    }

    public ArrayList<File> getAllFinalFiles() {
        return getSavedFilesInParent(getParent(PARENT_FILE_NAME_FINAL_SAVED));
    }

}
