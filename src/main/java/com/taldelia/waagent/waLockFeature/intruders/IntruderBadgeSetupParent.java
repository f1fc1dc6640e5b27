/*
 * Shows or hides a badge depending on whether the lock event preferences report a new intruder
 * selfie, and reads the preferences again on each check. setUpOnCreating sets the badge and, when
 * a new selfie exists, calls the subclass's showNewIntruderDialog. reviseBadgeVisibilityOnResume
 * only refreshes the badge.
 */
package com.taldelia.waagent.waLockFeature.intruders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.taldelia.waagent.waLockFeature.lockEventsHandling.LockEventsSharedPrefs;

public abstract class IntruderBadgeSetupParent {

    private Activity activity;
    private ImageView badge;


    public IntruderBadgeSetupParent(Activity activity, ImageView badge) {
        this.activity = activity;
        this.badge = badge;
    }

    public void setUpOnCreating(){
        setUpBadgeVisibility();
        showNewIntrudersDialog();
    }

    public void reviseBadgeVisibilityOnResume() {
        setUpBadgeVisibility();
    }

    private void showNewIntrudersDialog(){
        if (isThereNewIntruderImage()){
            showNewIntruderDialog();
        }
    }

    private void setUpBadgeVisibility() {
        if (isThereNewIntruderImage()){
            badge.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
            badge.setVisibility(View.GONE);
        }
    }

    private boolean isThereNewIntruderImage() {
        LockEventsSharedPrefs lockPreferences = new LockEventsSharedPrefs(activity);
        return lockPreferences.isThereNewIntrudersSelfie();
    }

    public abstract void showNewIntruderDialog();
}
