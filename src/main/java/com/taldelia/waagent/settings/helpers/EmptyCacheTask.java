/*
 * Measures and clears the app's internal and external cache directories through the Context passed
 * in. getCacheSize walks both directory trees and adds up the file lengths. The two deletion
 * methods each remove one whole directory and report the outcome as a boolean instead of throwing.
 */
package com.taldelia.waagent.settings.helpers;

import android.content.Context;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class EmptyCacheTask {

    private final Context context;

    public EmptyCacheTask(Context context){
        this.context = context;
    }


    //region =============================================================================>get cache size
    public long getCacheSize(){

        long size = 0;

        size += getDirSize(context.getCacheDir());

        // getExternalCacheDir can return null when shared storage is unavailable, so that tree is
        // only counted when it is present.
        File externalCacheDir = context.getExternalCacheDir();
        if(externalCacheDir != null){
            size += getDirSize(externalCacheDir);
        }

        return size;
    }

    private long getDirSize(File dir) {
        long size = 0;
        // listFiles returns null when the path is not a readable directory, so a null or empty
        // listing adds 0; subdirectories recurse, and only regular files add their length.
        File[] files = dir.listFiles();
        if (files != null && files.length>0) {
            for (File file : files) {
                if(file != null && file.isDirectory()){
                    size += getDirSize(file);
                }else if (file != null && file.isFile()) {
                    size += file.length();
                }

            }
        }

        return size;
    }
    //endregion

    //region =============================================================================>empty cache
    public boolean isInternalCacheDeleted() {
        try {
            return  FileUtils.deleteQuietly(context.getCacheDir());

        } catch (Exception e) {
            return false;
        }
    }

    public boolean isExternalCacheDeleted() {
        try {
            // deleteQuietly returns false rather than throwing when the directory is null, as
            // getExternalCacheDir can be, or when it cannot be removed.
            return  FileUtils.deleteQuietly(context.getExternalCacheDir());

        } catch (Exception e) {
            return false;
        }
    }

    //endregion
}
