/*
 * Follows the first launch from the activity that the manifest marks as the launcher, through its
 * continue button, to ParentActivity, and checks the three tabs, the pager and the no-licence
 * dialog.
 */
package com.taldelia.waagent;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taldelia.waagent.pro.ParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchContinuesToMainScreenWithTabsAndNoLicenceDialog() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The launch intent comes from the package manager, so the test starts whichever activity
        // the manifest names and needs no class written in.
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = Robolectric.buildActivity(
                launchComponent(launchIntent), launchIntent).setup().get();

        launch.findViewById(R.id.continue_button).performClick();

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(ParentActivity.class.getName(), next.getComponent().getClassName());
        // The launch screen finishes after starting the main screen, so back does not return to
        // it.
        assertTrue(launch.isFinishing());

        ParentActivity main = Robolectric.buildActivity(ParentActivity.class, next).setup().get();
        // Idling the main looper runs the work the main screen posted, so its tabs and dialogs
        // exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = main.findViewById(R.id.tabsLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.removed_fragment_title), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.statuses_fragment_title), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.lock_fragment_title), tabs.getTabAt(2).getText().toString());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

        // The licence stand-in refuses, so the no-licence dialog is among those shown.
        boolean noLicenceDialogShown = false;
        // Every dialog shown so far is scanned and |= keeps any match, so the check holds whatever
        // the dialogs' order; a match also has to be still showing.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.alertTitle);
            noLicenceDialogShown |= dialog.isShowing() && title != null
                    && main.getString(R.string.no_license_dialog_title).equals(title.getText().toString());
        }
        assertTrue(noLicenceDialogShown);
    }

    /**
     * The cast is unchecked; a missing class becomes an AssertionError, which fails the test
     * instead of erroring it.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchComponent(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
