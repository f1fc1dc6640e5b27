/*
 * Entry screen that gets a picture either from the camera or from the gallery and hands it to
 * CroppingActivity. Each button first checks its permission. If the permission is missing, the
 * button only requests it, and onRequestPermissionsResult starts the same action once it is
 * granted. Camera results are located through the path that CameraIntent recorded when creating
 * the output file. Gallery results carry their URI in the returned intent. Both end as a URI
 * string extra for CroppingActivity. The photo path is written to the saved-instance bundle so a
 * recreated screen can still find the camera's output.
 */
package com.taldelia.waagent.ProfilePictureScrapping;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.permissionsUtils.StoragePermissionRequests;
import com.taldelia.waagent.waLockFeature.CameraPermissionRequests;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ScrappingActivity extends AppCompatActivity {
    private CameraPermissionRequests cameraPermissionRequests;

    private ImageButton takePhotoButton;
    private ImageButton chooseFromGalleryButton;
    private StoragePermissionRequests storagePermissionRequests;
    private CameraIntent cameraIntent;
    /**
     * Request code for the gallery picker. The camera uses CameraIntent's code, and both results
     * return through onActivityResult.
     */
    private static final int RESULT_LOAD_IMG = 1025;
    /**
     * Bundle key for the photo path. It is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String PHOTO_PATH_KEY = "current_photo_path";
    private FirebaseAnalytics firebaseAnalytics;
    private int activeTheme ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrapping);

        initViews();
        initObjects();
        // A screen recreated while the camera app was in front gets back the file it handed out.
        if (savedInstanceState != null) {
            cameraIntent.setCurrentPhotoPath(savedInstanceState.getString(PHOTO_PATH_KEY));
        }
        configureTakePhotoButton();
        configureChooseFromGallery();

    }

    private void configureChooseFromGallery() {
        chooseFromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the storage permission, the click only asks for it. The gallery then
                // opens from onRequestPermissionsResult once the permission is granted, so the
                // user does not need to tap again.
                if(storagePermissionRequests.isPermissionGranted()){
                    startGettingPhotoFromGallery();
                }

                else{
                    storagePermissionRequests.requestPermission();
                }

            }
        });
    }

    private void configureTakePhotoButton(){
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same pattern applies to the camera: a denied permission triggers a request,
                // and the camera is launched from the permission callback on success.
                if(cameraPermissionRequests.isPermissionsDenied(ScrappingActivity.this)){
                    log("requesting premission");
                    cameraPermissionRequests.requestCameraPermissionsByActivity();
                }
                else{
                    startCameraIntent();
                }
            }
        });
    }

    private void startCameraIntent(){
        cameraIntent.takePicture();
    }

    private void startGettingPhotoFromGallery(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // The MIME filter limits the picker to images. The URI of the chosen item comes back as
        // the result intent's data.
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
    }

    private void initObjects() {
        cameraPermissionRequests = new CameraPermissionRequests(this);
        storagePermissionRequests = new StoragePermissionRequests(this);
        cameraIntent = new CameraIntent(this);
    }

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
        GeneralUtilsParent.setScreenNameForFirebase(this, firebaseAnalytics, this.getClass());
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved even when it is null, for example before any photo was taken, and
        // onCreate then restores null.
        outState.putString(PHOTO_PATH_KEY, cameraIntent.getCurrentPhotoPath());
    }

    private void initViews(){
        takePhotoButton = findViewById(R.id.take_photo_btn);
        chooseFromGalleryButton = findViewById(R.id.open_gallery);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The camera code is read from resources and the storage code from its helper. A result
        // matching neither code is ignored.
        int cameraPermissionRequestCode = getResources().getInteger(R.integer.camera_permission_request_code);
        int storageRequestCode = storagePermissionRequests.getCode();

        if (requestCode == cameraPermissionRequestCode) {
            // Only the first grant entry is checked. An empty array, as happens when the request
            // is interrupted, counts as a denial and shows the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraIntent();
            }
            else {
                GeneralUtilsParent.toastLong(this, R.string.feature_permission_denied_toast);
            }
        }

        else if(requestCode == storageRequestCode){
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                startGettingPhotoFromGallery();
            }
            else {
                GeneralUtilsParent.toastLong(this, R.string.feature_permission_denied_toast);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("on act results called");
        // The camera wrote into the file passed as EXTRA_OUTPUT, so the result intent is not read
        // here. Instead, the path stored by CameraIntent is turned into a file URI. Any result
        // other than RESULT_OK, such as a cancel, opens nothing.
        if (requestCode == cameraIntent.getRequestCode() && resultCode == RESULT_OK) {
            String imagePath = cameraIntent.getCurrentPhotoPath();
            startCroppingActivity(Uri.fromFile(
                    new File(imagePath)));
        }

        else if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK) {
            log("gallery request code");


            // Both checks are needed because the picker may return no intent, or an intent without
            // data. In either case nothing is opened.
            if ( data != null) {
                Uri uri = data.getData();
                if(uri!=null){
                    startCroppingActivity(uri);
                }
            }
        }
    }

    private void startCroppingActivity( Uri uri){
        Intent intent = new Intent(this, CroppingActivity.class);
        // The URI travels as a string under the shared key, and CroppingActivity parses it back
        // with Uri.parse.
        intent.putExtra(getString(R.string.bitmap_extra_intent_key), uri.toString());
        startActivity(intent);
    }

    private void startCroppingActivity( Bitmap bitmap){
        Intent intent = new Intent(this, CroppingActivity.class);
        intent.putExtra(getString(R.string.bitmap_extra_intent_key), bitmap);
        startActivity(intent);
    }

    private void startCameraActivity( Bitmap bitmap){
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra(getString(R.string.bitmap_extra_intent_key), bitmap);
        startActivity(intent);
    }

    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }



    private void log(String msg){
        Log.i("scrapp_act", msg);
    }
}
