/*
 * Robolectric tests for intruder selfies: switching them on in the lock tab, wrong PINs on
 * AuthenticationActivity leading to a saved picture, and the gallery and single-picture screens
 * grouping, opening, sharing and deleting saved pictures. Each test gets a phone with a front
 * camera and camera permission. FreshProcess clears FileProvider's cache first, so share URIs are
 * built for this test's folders. Pictures are either taken through the lock screen or written
 * straight in through IntruderImagesSavingUtils.
 */
package com.taldelia.waagent;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.pro.fragments.WALockFragment;
import com.taldelia.waagent.pro.waLockFeature.activities.AuthenticationActivity;
import com.taldelia.waagent.pro.waLockFeature.activities.IntruderImagesGlobalActivity;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;
import com.taldelia.waagent.waLockFeature.activities.DisplayIntruderSelfieActivity;
import com.taldelia.waagent.waLockFeature.intruders.IntruderImagesSavingUtils;
import com.taldelia.waagent.waLockFeature.lockEventsHandling.LockEventsSharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.taldelia.waagent.LockTestSupport.choose;
import static com.taldelia.waagent.LockTestSupport.enterPin;
import static com.taldelia.waagent.LockTestSupport.idle;
import static com.taldelia.waagent.LockTestSupport.latestDialog;
import static com.taldelia.waagent.LockTestSupport.lockTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 2000dp-tall screen lets the RecyclerViews lay out every row the test looks up by position or
 * by child index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class IntruderSelfieTest {

    @org.junit.Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneWithFrontCamera() {
        LockTestSupport.phoneWithWhatsAppAndLockPermissions();
        // A single camera with id "1" facing front is added to the CameraManager, and the camera
        // permission is granted, so a selfie can be taken.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void wrongAttemptsTakeASelfieThatTheLockTabAnnounces() {
        WALockFragment tab = lockTab();
        tab.requireView().findViewById(R.id.intruder_selfie_switch).performClick();
        // The second option of the attempts dialog stores a limit of 2 wrong attempts.
        choose(1);
        assertEquals(2, new LockSettingsSharedPrefs(app).getWrongAttempts());
        assertEquals(app.getString(R.string.intruder_selfie_info_activated, 2),
                ((MaterialTextView) tab.requireView().findViewById(R.id.intruder_selfie_value)).getText().toString());

        LockManager lockManager = new LockManager(app);
        lockManager.setLockWA(true);
        lockManager.setUsePin(true);
        new AuthenticationSaving(app).savePin("1234");
        Intent intent = new Intent(app, AuthenticationActivity.class)
                .putExtra(app.getString(R.string.intent_extra_key_locked_app), WhatsAppPosts.WHATSAPP);
        AuthenticationActivity lock = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        enterPin(lock, "1111");
        // One wrong PIN is below the limit of 2, so nothing is saved yet; the second reaches it
        // and one picture lands in the intruders folder.
        assertTrue(new IntruderImagesSavingUtils(app).getSavedImages().isEmpty());
        enterPin(lock, "1111");

        List<File> pictures = new IntruderImagesSavingUtils(app).getSavedImages();
        assertEquals(1, pictures.size());
        assertEquals(new File(app.getFilesDir(), "parent_intruders_file"), pictures.get(0).getParentFile());
        assertTrue(new LockEventsSharedPrefs(app).isThereNewIntrudersSelfie());

        // A newly built tab shows the new-selfie badge and the intruder alert, since the
        // new-selfie flag is now set.
        WALockFragment again = lockTab();
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.badge_new_intruder_selfie).getVisibility());
        assertEquals(app.getString(R.string.intruder_alert_dialog_title),
                ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    /**
     * Writes a 2-byte file into the cache and hands it to saveFile; the date is then set on the
     * folder entry named by the part after the first six characters, so "IMG_1765000000001.jpeg"
     * maps to "65000000001.jpeg".
     */
    private static void takenPicture(Context context, String name) throws Exception {
        File capture = new File(context.getCacheDir(), name);
        Files.write(capture.toPath(), new byte[]{1, 2});
        new IntruderImagesSavingUtils(context).saveFile(capture);
        // Dated by the phone's clock, which Robolectric keeps apart from the file system's.
        new File(context.getFilesDir(), "parent_intruders_file/" + name.substring(6)).setLastModified(System.currentTimeMillis());
    }

    /**
     * The inner list of the first day row; the view holder is null until that row has been laid
     * out.
     */
    private static RecyclerView todayRow(IntruderImagesGlobalActivity gallery) {
        RecyclerView days = gallery.findViewById(R.id.globalRecyclerView);
        return days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.childRecyclerView);
    }

    @Test
    public void galleryGroupsByDayAndOpensSharesAndDeletesAPicture() throws Exception {
        // Both pictures are dated now, so the gallery groups them under a single day shown as
        // today.
        takenPicture(app, "IMG_1765000000001.jpeg");
        takenPicture(app, "IMG_1765000000002.jpeg");
        ActivityController<IntruderImagesGlobalActivity> controller =
                Robolectric.buildActivity(IntruderImagesGlobalActivity.class).setup().visible();
        IntruderImagesGlobalActivity gallery = controller.get();
        // The gallery's adapter is set only after its load, so this waits up to 100 × 10 ms,
        // idling the main looper each time; runToEndOfTasks then binds the rows.
        for (int i = 0; i < 100 && ((RecyclerView) gallery.findViewById(R.id.globalRecyclerView)).getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        shadowOf(android.os.Looper.getMainLooper()).runToEndOfTasks();
        RecyclerView days = gallery.findViewById(R.id.globalRecyclerView);
        assertEquals(1, days.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.today_text),
                ((TextView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals(2, todayRow(gallery).getAdapter().getItemCount());

        todayRow(gallery).getChildAt(0).findViewById(R.id.intruder_image).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        DisplayIntruderSelfieActivity picture = Robolectric.buildActivity(DisplayIntruderSelfieActivity.class, open).setup().get();
        // The opened screen gets the picture as a File extra and shows its date from the file's
        // lastModified.
        File shown = (File) open.getSerializableExtra(app.getString(R.string.intent_extra_file_intruder_image));
        assertEquals(DisplayingDatesUtils.getCompleteDateAndTime(app, shown.lastModified()),
                ((TextView) picture.findViewById(R.id.image_date)).getText().toString());

        shadowOf(picture).clickMenuItem(R.id.share_intruder_image);
        // Sharing goes through a chooser, so the real share intent sits in EXTRA_INTENT, and its
        // stream URI uses the app's FileProvider authority.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.taldelia.waagent.pro.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        shadowOf(picture).clickMenuItem(R.id.delete_intruder_image);
        // Confirming the dialog deletes the picture; idle runs the deletion before the file is
        // checked.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown.exists());
        // The pager stays on its page, which now shows the other picture.
        File other = new IntruderImagesSavingUtils(app).getSavedImages().get(0);
        shadowOf(picture).clickMenuItem(R.id.share_intruder_image);
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share after deletion points to the remaining picture, which shows the pager moved
        // its page on to it.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(other.getName()));

        // Pausing and resuming reloads the gallery, which now finds the one remaining picture.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(1, todayRow(gallery).getAdapter().getItemCount());

        // A picture taken while the gallery was left shows when it comes back.
        takenPicture(app, "IMG_1765000000003.jpeg");
        // The new picture, written while the gallery was paused, is picked up by the reload on
        // resume, making two.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(2, todayRow(gallery).getAdapter().getItemCount());
    }
}
