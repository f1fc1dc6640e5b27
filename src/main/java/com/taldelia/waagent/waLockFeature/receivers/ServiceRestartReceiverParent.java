/*
 * Maps restart broadcasts to service starts. The lock restart action calls startLockService
 * unconditionally, while the notification restart action calls startNotificationService only when
 * the general preferences record that the user activated that service. Intents with no action or
 * any other action are ignored, and subclasses supply how each service is started.
 */
package com.taldelia.waagent.waLockFeature.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.R;

public abstract class ServiceRestartReceiverParent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions come from string resources, so a sender must use the same resource strings
        // for its intent to be matched.
        String lockServiceAction = context.getApplicationContext().getString(R.string.ACTION_LOCK_SERVICE_RESTART);
        String notificationServiceAction = context.getApplicationContext().getString(R.string.ACTION_NOTIFICATION_SERVICE_RESTART);
        String actionName = intent.getAction();
        if (actionName != null) {
            if (actionName.equals(lockServiceAction)) {
                startLockService(context);
            } else if (actionName.equals(notificationServiceAction)) {
                if (userActivatedService(context))
                    startNotificationService(context);
            }
        }


    }

    private boolean userActivatedService(Context context) {
        return new GeneralSharedPreferences(context).isUserActivatedService();
    }

    public abstract void startLockService(Context context);

    public abstract void startNotificationService(Context context);
}
