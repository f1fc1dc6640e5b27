/*
 * Launches the device camera app so that it writes a full-size photo into a new file under the
 * app's external Pictures directory. takePicture creates that file, records its absolute path in
 * currentPhotoPath, and starts the camera for a result on the owning activity. That activity then
 * matches the returned request code against getRequestCode and reads the path back to find the
 * photo. The path is held only in this object, so the caller saves and restores it across activity
 * recreation through the getter and setter.
 */
package com.taldelia.waagent.ProfilePictureScrapping;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.taldelia.waagent.Global.GeneralUtilsParent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraIntent {

    private Activity activity;
    /**
     * The owning activity compares the result code against this value in onActivityResult. It
     * differs from the gallery code 1025 that ScrappingActivity also handles there.
     */
    private static final int CAMERA_IMAGE_CAPTURE_REQUEST = 1024;
    private String currentPhotoPath;

    public CameraIntent(Activity activity){
        this.activity=activity;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        this.currentPhotoPath = currentPhotoPath;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileNamePrefix = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        log("storage dire: " + storageDir.getAbsolutePath());
        // createTempFile inserts generated characters between the prefix and the suffix, so two
        // calls within the same second still get distinct files.
        File image = File.createTempFile(
                fileNamePrefix,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is recorded here as a side effect so the caller can locate the photo once the
        // camera returns.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void takePicture(){

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                log("error creating image file");
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile!=null){
                // The camera app receives a content URI from the FileProvider under the shared
                // authority rather than a raw file path, and it writes its output to that URI.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        GeneralUtilsParent.FILE_PROVIDER_AUTHORITY,
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // If file creation failed, photoFile stays null and no activity is started, so the
                // caller receives no result for this attempt.
                activity.startActivityForResult(takePictureIntent, getRequestCode() );
            }
        }
    }

    private void log(String msg){
        Log.i("cam_in", msg);
    }

    public int getRequestCode(){
        return CAMERA_IMAGE_CAPTURE_REQUEST;
    }
}
