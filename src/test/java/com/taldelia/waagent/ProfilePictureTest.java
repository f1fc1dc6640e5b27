/*
 * Follows the profile-picture flow: taking or picking a photo on ScrappingActivity, cropping it on
 * CroppingActivity and showing the result on CameraActivity. Each step is checked through the
 * intent the previous screen starts, and that intent then builds the next screen. The camera test
 * grants the permission only after it is requested and recreates the screen before the result
 * arrives, so the pending photo must outlive recreation. The gallery test writes a real PNG and
 * feeds its file URI back as the pick result.
 */
package com.taldelia.waagent;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.taldelia.waagent.ProfilePictureScrapping.CameraActivity;
import com.taldelia.waagent.ProfilePictureScrapping.CroppingActivity;
import com.taldelia.waagent.ProfilePictureScrapping.ScrappingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void takingAPhotoAsksForTheCameraThenHandsItAFileToWrite() {
        // Registering an activity for the capture action lets the camera intent resolve.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        cameraApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        org.robolectric.android.controller.ActivityController<ScrappingActivity> controller =
                Robolectric.buildActivity(ScrappingActivity.class).setup();
        ScrappingActivity scrapping = controller.get();
        scrapping.findViewById(R.id.take_photo_btn).performClick();
        // The first tap only requests the camera permission, under the app's camera request code.
        assertEquals(app.getResources().getInteger(R.integer.camera_permission_request_code),
                shadowOf(scrapping).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granting and then reporting the grant is what starts the capture.
        scrapping.onRequestPermissionsResult(app.getResources().getInteger(R.integer.camera_permission_request_code),
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(scrapping).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI under the app's provider authority.
        assertEquals("com.taldelia.waagent.pro.provider", output.getAuthority());

        // The system recreates the screen while the camera app is in front; then the photo comes.
        ScrappingActivity recreated = controller.recreate().get();
        // The result carries no data intent, so the recreated screen must already know the photo
        // path; the cropping intent then names a .jpg file.
        shadowOf(recreated).callOnActivityResult(1024, Activity.RESULT_OK, null);
        Intent crop = shadowOf(recreated).getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getStringExtra(app.getString(R.string.bitmap_extra_intent_key)).endsWith(".jpg"));
    }

    @Test
    public void aPickedPhotoIsCroppedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ScrappingActivity scrapping = Robolectric.buildActivity(ScrappingActivity.class).setup().get();
        scrapping.findViewById(R.id.open_gallery).performClick();
        Intent pick = shadowOf(scrapping).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(app.getFilesDir(), "photo.png");
        // A 40 by 20 solid red PNG is written to app storage and returned as the pick result.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scrapping).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(scrapping).getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), crop.getComponent().getClassName());

        // Next before the picture has loaded does nothing.
        CroppingActivity loading = Robolectric.buildActivity(CroppingActivity.class, crop).create().get();
        loading.findViewById(R.id.next_button).performClick();
        File pic = new File(app.getCacheDir(), "pic");
        assertFalse(pic.exists());

        CroppingActivity cropping = Robolectric.buildActivity(CroppingActivity.class, crop).setup().get();
        // After full setup and a drained looper the picture is loaded, so Next writes cache/pic
        // and opens the display screen.
        shadowOf(Looper.getMainLooper()).idle();
        cropping.findViewById(R.id.next_button).performClick();
        assertTrue(pic.exists());
        Intent show = shadowOf(cropping).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), show.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, show).setup().get();
        ImageView shown = camera.findViewById(R.id.cropped_image);
        assertNotNull(shown.getDrawable());
        // The shown drawable is expected 20 pixels wide from the 40-pixel-wide source.
        assertEquals(20, shown.getDrawable().getIntrinsicWidth());
    }
}
