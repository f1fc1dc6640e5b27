/*
 * Displays the image read from the file "pic" in the app's cache directory. The stored theme is
 * applied in onCreate, and onResume recreates the screen if that theme has changed since.
 */
package com.taldelia.waagent.ProfilePictureScrapping;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;

import java.io.File;

/**
 * Shows the crop that CroppingActivity wrote to the cache file "pic".
 */
public class CameraActivity extends AppCompatActivity {

    private int activeTheme = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ImageView croppedImage = findViewById(R.id.cropped_image);
        // decodeFile returns null when the file is missing or unreadable, which leaves the image
        // view empty.
        croppedImage.setImageBitmap(BitmapFactory.decodeFile(new File(getCacheDir(), "pic").getAbsolutePath()));
    }

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }
}
