/*
 * Finds status media on external storage by walking three fixed folder names down from the storage
 * root, and returns the image and video files found there, newest first. Each level is looked up
 * with loopToFind by exact name, and a missing level ends the walk.
 */
package com.taldelia.waagent.statusesSaverFeature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatusPreviewDirectoryUtils {
    /**
     * Resolved once, when the object is built, from the external storage directory at that time.
     */
    private File storageRootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    private final String NO_MEDIA_FILE_NAME= ".nomedia";

    private File loopToFind(File[] listFiles, String findText) {

        // A null array, which listFiles gives for a missing or unreadable folder, and an empty
        // array both give null.
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                if (file.getName().equals(findText)) {
                    return file;
                }
            }
        }
        return null;
    }

    public ArrayList<File> getStatusesFile(Context context, PackageManager packageManager) {

        // Returns null when this check fails or any folder on the path is missing. Returns an
        // empty list when the last folder holds no images or videos, so callers can tell the two
        // cases apart.
        if (com.taldelia.waagent.waLockFeature.Utils.isWAInstalled(context, packageManager)) {
            String FILE_IN_CHECK = "WhatsApp";
            File waFile = loopToFind(storageRootFile.listFiles(), FILE_IN_CHECK);
            if (waFile != null) {
                FILE_IN_CHECK = "Media";
                File waMediaFile = loopToFind(waFile.listFiles(), FILE_IN_CHECK);
                if (waMediaFile != null) {
                    FILE_IN_CHECK = ".Statuses";
                    File waStatusesFile = loopToFind(waMediaFile.listFiles(), FILE_IN_CHECK);
                    if (waStatusesFile != null) {
                        File[] listFiles = waStatusesFile.listFiles();
                        if (listFiles != null) {
                            ArrayList<File> files = new ArrayList<>();
                            for (File file : listFiles) {
                                // The type comes from the file name's extension, so files of any
                                // other type are dropped.
                                if (Utils.fileIsImage(file) || Utils.fileIsVideo(file)) {
                                    files.add(file);
                                }
                            }

                            //sort by date, newest first
                            Collections.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    return Long.compare(f2.lastModified(),f1.lastModified());
                                }
                            });

                            return files;
                        }
                    }
                }
            }
        }
        return null;
    }

}
