/*
 * Keeps copies of intruder images in a fixed subdirectory of the app's private files directory and
 * lists them back. The constructor makes sure the subdirectory exists. saveFile copies a given
 * file into it under a shortened name. getSavedImages finds the subdirectory among the files
 * directory entries and returns its direct children, sorted by modification time with the newest
 * first.
 */
package com.taldelia.waagent.waLockFeature.intruders;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntruderImagesSavingUtils {

    Context context;
    private final String parentFileName = "parent_intruders_file";
    final String TAG = "save_intr";

    public IntruderImagesSavingUtils(Context context) {
        this.context = context;
        createParent();
    }

    private void createParent() {
        File filesDir = context.getFilesDir();

        File parentFile = new File( filesDir, parentFileName);
        // if parent file doesn't exist, create it
        if (!parentFile.exists())
            parentFile.mkdir();
    }

    /**
     * Returns false when the picture could not be copied.
     */
    public boolean saveFile(File file) {
        try {
            Log.i(TAG, "inside try");
            // The first six characters of the source name are dropped. A name shorter than six
            // characters throws here, and the catch below turns that into false. An existing copy
            // with the same shortened name is overwritten.
            String newFileName = file.getName().substring(6);

            File newFile = new File( context.getApplicationContext().getFilesDir() + File.separator + parentFileName + File.separator + newFileName);
            Log.i(TAG, "SAVED FILE ABSOLUTE PATH: " + newFile.getAbsolutePath());
            // try-with-resources closes both streams even when a read or a write fails.
            try (InputStream inputStream = new FileInputStream(file);
                 OutputStream outputStream = new FileOutputStream(newFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // The file is copied in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((length = inputStream.read(buffer)) > 0){
                    outputStream.write(buffer, 0, length);
                }
            }
            Log.i(TAG, "saving done");
            return true;
        }
        catch (Exception e){
            // Failures are logged and reported to the caller by the result.
            Log.i(TAG, "SAVING EXCEPTION");
            return false;
        }
    }

    /**
     * Returns the subdirectory only when its name is among the entries listed by
     * context.fileList(); otherwise it returns null, and getSavedImages then yields an empty list.
     */
    private File getParentFile() {
        File parentFile = null;
        String[] directoryNames = context.fileList();
        File filesDir = context.getFilesDir();

        for (String name : directoryNames){
            Log.i(TAG, "FILE IN DIRECTORY; " + name);
            if (name.equals(parentFileName)){
                String parentPath = filesDir + File.separator + parentFileName;
                parentFile = new File(parentPath);
                break;
            }
        }
        return parentFile;
    }

    public ArrayList<File> getSavedImages() {
        File parentFile = getParentFile();
        ArrayList<File> files = new ArrayList<>();
        if (parentFile != null){
            Log.i(TAG, "parent file: " + parentFile.getAbsolutePath());
            // listFiles returns null when the path is not a readable directory. Only direct
            // children are taken, without descending into subfolders.
            File[] firstLevelFiles = parentFile.listFiles();
            if (firstLevelFiles != null && firstLevelFiles.length > 0) {
                List<File> firstLevelListFiles = Arrays.asList(firstLevelFiles);
                files.addAll(firstLevelListFiles);
            }
            else
                Log.i(TAG, "NO FILES IN PARENT");

        }

        // order the files array from the latest to the oldest and return them
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The arguments are swapped so that larger, newer timestamps come first. For
                // example, times 200 and 100 sort as 200, 100.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return files;

    }

    private ArrayList<File> getSortedDescending(ArrayList<File> files) {

        return null;
    }


}
