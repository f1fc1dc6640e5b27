/*
 * Shows an image in a cropping view; the image's URI arrives as a string in the launching intent.
 * When Next is pressed, the cropped area is written as a JPEG to the app cache and CameraActivity
 * is opened. The image loads asynchronously, so a cropped bitmap exists only after loading
 * finishes. The crop reaches CameraActivity only through the fixed cache file, not through the
 * intent.
 */
package com.taldelia.waagent.ProfilePictureScrapping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CropImageView cropImageView;
    private ImageButton nextButton;
    /**
     * Holds the theme resource applied in onCreate and passed to the helper on every resume. It is
     * -1 until onCreate runs.
     */
    private int activeTheme=-1;

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen and set before super.onCreate and setContentView so that the
        // inflated views use it.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping);
        initViews();
        LayoutGeneralUtils.setupToolbar(this, toolbar, "");

        Uri uri = getPassedUri();
        log("is image uri null? " + (uri==null));
        // Loading runs asynchronously, so onCreate returns before the picture is shown.
        cropImageView.setImageUriAsync(uri);

        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // This callback only logs. The Next button reads the crop synchronously with
                // getCroppedImage instead of waiting for it.
                log("crop completed");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = cropImageView.getCroppedImage();
                // Null until the picture has loaded; Next then does nothing.
                if (bitmap != null) {
                    passBitmap(bitmap);
                }
            }
        });

    }

    private void initViews() {
        cropImageView = findViewById(R.id.cropImageView);
        toolbar = findViewById(R.id.myToolbar);
        nextButton = findViewById(R.id.next_button);
    }

    private void passBitmap(Bitmap bitmap) {
        if (saveBitmapToCache(bitmap)) {
            // CameraActivity is started only after a successful write, and with no extras, so the
            // cropped picture reaches it solely through the cache file.
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The fixed name means each crop overwrites the previous one. JPEG quality is 100, the
     * highest. Returns false when the file could not be written.
     */
    private boolean saveBitmapToCache(Bitmap bitmap) {
        File dir = getCacheDir();
        File bitmapFile = new File(dir, "pic");
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            log("exeption saving in cache");
            e.printStackTrace();
            return false;
        }
    }

    private Uri getPassedUri() {
        String key = getString(R.string.bitmap_extra_intent_key);
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // If extras exist but the key is missing, the empty default still parses to a
            // non-null, empty Uri. Null is returned only when the intent has no extras at all.
            return Uri.parse(extras.getString(key, ""));
        }
        return null;
    }

    private void log(String msg){
        Log.i("crop_ac", msg);
    }

}
