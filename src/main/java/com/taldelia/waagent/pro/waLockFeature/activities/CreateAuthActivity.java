/*
 * Tells the shared create-authentication screen to go to this package's AuthenticationActivity,
 * the reverse of that activity's link back here.
 */
package com.taldelia.waagent.pro.waLockFeature.activities;

import android.content.Intent;

import com.taldelia.waagent.waLockFeature.activities.CreateAuthActivityParent;

public class CreateAuthActivity extends CreateAuthActivityParent {

    @Override
    public Intent getAuthenticationActivityIntent() {
        return new Intent(this, AuthenticationActivity.class);
    }
}
