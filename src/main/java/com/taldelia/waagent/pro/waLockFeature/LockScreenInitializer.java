/*
 * Adapts the shared lock-screen initializer to this package by supplying an intent for its own
 * AuthenticationActivity.
 */
package com.taldelia.waagent.pro.waLockFeature;

import android.content.Context;
import android.content.Intent;

import com.taldelia.waagent.pro.waLockFeature.activities.AuthenticationActivity;
import com.taldelia.waagent.waLockFeature.LockScreenInitializerParent;

public class LockScreenInitializer extends LockScreenInitializerParent {

    /**
     * In the code shown, used only to build the authentication intent.
     */
    private final Context context;

    public LockScreenInitializer(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Intent getAuthActivityIntent(){
        return new Intent(context, AuthenticationActivity.class);
    }

}
