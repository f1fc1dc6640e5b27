/*
 * Keeps copies of status files in a private folder under the app's internal files directory and
 * lists them back. The constructor creates that folder, so saveFile can write straight into it.
 * saveFile copies a file's bytes into that folder under the same name. getSavedStatuses finds the
 * folder again through the context's file list and returns its entries newest first.
 */
package com.taldelia.waagent.statusesSaverFeature;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class SaveAndFetch_Statuses {
    final String TAG = "save_fetch";
    private static final String PARENT_FILE_NAME = "myParent_statuses";
    Context context;

    public SaveAndFetch_Statuses(Context context) {
        this.context = context;
        createParent();
    }

    private  void createParent() {
        File contextDirPath = context.getFilesDir();
        File dir = new File(contextDirPath, PARENT_FILE_NAME);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    public boolean saveFile(File sourceFile) {
        boolean result;
        try {
            String fileName = sourceFile.getName();
            //target file inside the internal parent directory
            File targetFile = new File( context.getApplicationContext().getFilesDir() + File.separator +
                    PARENT_FILE_NAME + File.separator + fileName);

            // Copies in 1 KB chunks. An existing file with the same name is overwritten, and both
            // streams close even when a read or write throws.
            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(targetFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            result = true;
        } catch( Exception e ) {
            // Any failure, such as a missing source or an unwritable target, is reported only as
            // false.
            result = false;
        }
        return result;
    }

    //This will return the parent file even if it didn't contain any files inside.
    private File getParentFile(){
        File contextDirPath = context.getFilesDir();
        File parentFile = null;

        //loop to see if the parent exists.
        String[] files = context.fileList();
        // fileList names the entries of getFilesDir, so a match means the folder was created.
        // Without a match the method returns null.
        for (String file : files){
            if (file.equals(PARENT_FILE_NAME)) {
                parentFile = new File(contextDirPath + File.separator + PARENT_FILE_NAME);
                break;
            }
        }
        return parentFile;
    }

    //gets files from parent folder. Return empty ArrayList if there's no parent or files inside parent.
    public ArrayList<File> getSavedStatuses(){
        File parent = getParentFile();
        ArrayList<File> arrayFiles = new ArrayList<>();

        if (parent != null) {
            File[] files = parent.listFiles();
            if (files != null  &&  files.length > 0){
                arrayFiles.addAll(Arrays.asList(files));
            }
        }

        //newest first
        Collections.sort(arrayFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Sorts by modification time, largest first: a file changed at 200 ms sorts before
                // one changed at 100 ms.
                return Long.compare(f2.lastModified(),f1.lastModified());
            }
        });

        return arrayFiles;
    }

}
