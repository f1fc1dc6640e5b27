/*
 * Links the shared intruder images screen to this package's lock flow and its main ParentActivity.
 */
package com.taldelia.waagent.pro.waLockFeature.activities;

import android.content.Intent;

import com.taldelia.waagent.pro.ParentActivity;
import com.taldelia.waagent.pro.waLockFeature.LockScreenInitializer;
import com.taldelia.waagent.waLockFeature.activities.IntruderImagesGlobalActivityParent;

public class IntruderImagesGlobalActivity extends IntruderImagesGlobalActivityParent {

    @Override
    public void sendUserToAuthenticate() {
        // Builds a new LockScreenInitializer on each call and asks it to set up unlocking for the
        // intruders screen, passing this activity and the app's own package name.
        LockScreenInitializer lockScreenInitializer = new LockScreenInitializer(this);
        lockScreenInitializer.initializeToUnlockIntrudersActivity(this, getPackageName());
    }

    @Override
    public void startParentActivity() {
        startActivity(new Intent(this, ParentActivity.class));
    }

}
