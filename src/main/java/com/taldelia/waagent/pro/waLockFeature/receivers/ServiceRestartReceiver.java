/*
 * Names the concrete services that the shared restart receiver brings back, LockService and
 * MyNotificationListenerService.
 */
package com.taldelia.waagent.pro.waLockFeature.receivers;

import android.content.Context;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;
import com.taldelia.waagent.pro.waRemovedFeature.services.MyNotificationListenerService;
import com.taldelia.waagent.waLockFeature.receivers.ServiceRestartReceiverParent;

public class ServiceRestartReceiver extends ServiceRestartReceiverParent {

    @Override
    public void startLockService(Context context) {
        GeneralUtilsParent.startService(context, LockService.class);

    }

    @Override
    public void startNotificationService(Context context) {
        // Both methods go through the same GeneralUtilsParent helper with the context they
        // receive, so how a service is started is decided in one place.
        GeneralUtilsParent.startService(context, MyNotificationListenerService.class);
    }

}
