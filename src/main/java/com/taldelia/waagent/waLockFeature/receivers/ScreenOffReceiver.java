package com.taldelia.waagent.waLockFeature.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldelia.waagent.waLockFeature.LockManager;

/**
 * The screen turning off relocks an unlocked app, as going to the home screen does.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LockManager lockManager = new LockManager(context);
        if (lockManager.isUnlocked()) {
            lockManager.lock();
            lockManager.setReturningHomeTime(System.currentTimeMillis());
        }
    }
}
