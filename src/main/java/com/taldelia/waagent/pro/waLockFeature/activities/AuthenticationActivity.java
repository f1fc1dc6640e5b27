/*
 * Gives the shared authentication activity its navigation targets: the intruder images screen, the
 * main ParentActivity and the create-authentication screen.
 */
package com.taldelia.waagent.pro.waLockFeature.activities;

import android.content.Intent;

import com.taldelia.waagent.pro.ParentActivity;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.waLockFeature.activities.AuthenticationActivityParent;

public class AuthenticationActivity extends AuthenticationActivityParent {


    @Override
    public void sendUserToIntrudersActWithIntent() {
        Intent intent = new Intent(this, IntruderImagesGlobalActivity.class);
        // The true boolean extra tells the intruder screen it was opened from here. The receiver
        // must read it with the same string-resource key.
        intent.putExtra(getString(R.string.intent_extra_launched_due_open_intruder_activity), true);
        startActivity(intent);
    }

    @Override
    public void startParentActivity() {
        startActivity(new Intent(this, ParentActivity.class));
    }

    @Override
    public Intent getCreateAuthActivityIntent() {
        // Only builds the intent; the parent decides when to start it.
        return new Intent(this, CreateAuthActivity.class);
    }
}
