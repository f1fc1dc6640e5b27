/*
 * Receives a broadcast and, when the intent has an action, starts the lock service if either lock
 * flag in LockManager is set, then starts the notification listener service. Subclasses decide how
 * each service is started.
 */
package com.taldelia.waagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldelia.waagent.waLockFeature.LockManager;

public abstract class BootCompletedReceiversParent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without an action are dropped, so neither service starts.
        if (intent == null || intent.getAction() == null) return;

        if (isUserLockedAnyThing(context)) startLockService(context);
        startNotificationListenerService(context);

    }

    abstract public void startLockService(Context context);

    abstract public void startNotificationListenerService(Context context);

    private boolean isUserLockedAnyThing(Context context) {

        LockManager lockManager = new LockManager(context);
        return (lockManager.getLockWA() || lockManager.getLockWABusiness());
    }
}
