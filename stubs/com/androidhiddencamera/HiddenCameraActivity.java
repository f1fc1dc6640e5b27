/*
 * Stand-in for the hidden camera library. The front camera is a device that is not here: once
 * started (which needs the CAMERA permission, as the real camera does), takePicture writes a
 * plain grey frame as cacheDir/IMG_<millis>.jpeg and hands the file to onImageCapture.
 */
package com.androidhiddencamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class HiddenCameraActivity extends AppCompatActivity {

    /** Reported to onCameraError when the picture can not be written. */
    public static final int ERROR_IMAGE_WRITE_FAILED = 1;

    private CameraConfig cameraConfig;

    public abstract void onImageCapture(File imageFile);

    public abstract void onCameraError(int errorCode);

    protected void startCamera(CameraConfig cameraConfig) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Camera permission not granted");
        }
        this.cameraConfig = cameraConfig;
    }

    protected void takePicture() {
        if (cameraConfig == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        File imageFile = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            onCameraError(ERROR_IMAGE_WRITE_FAILED);
            return;
        }
        onImageCapture(imageFile);
    }

    protected void stopCamera() {
        cameraConfig = null;
    }
}
