/*
 * Fills in the service-specific parts of the shared lock service. It runs in the foreground with a
 * notification from GlobalNotifications, starts the lock screen for a package through
 * LockScreenInitializer, and names ServiceRestartReceiver as the target of restart intents.
 */
package com.taldelia.waagent.pro.waLockFeature.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.taldelia.waagent.pro.Global.GlobalNotifications;
import com.taldelia.waagent.pro.waLockFeature.LockScreenInitializer;
import com.taldelia.waagent.pro.waLockFeature.receivers.ServiceRestartReceiver;
import com.taldelia.waagent.waLockFeature.services.LockServiceParent;

public class LockService extends LockServiceParent {

    @Override
    public void startNotification() {
        GlobalNotifications globalNotifications = new GlobalNotifications(this);
        NotificationCompat.Builder notificationBuilderForService = globalNotifications.getNotificationBuilderForService();
        Notification notification = notificationBuilderForService.build();
        // The id comes from the same GlobalNotifications object that built the notification, so
        // this notification is the one tied to the foreground service.
        startForeground(globalNotifications.getNotificationId(), notification);
    }

    @Override
    public void startLockScreen(String packageName) {
        log("activate lock screen");
        // A new initializer is made on every call, with this service as its context.
        final LockScreenInitializer mLockScreenInitializer = new LockScreenInitializer(this);
        mLockScreenInitializer.initialize(packageName);
    }

    @Override
    public Intent getRestartReceiverIntent(Context context) {
        return new Intent(context, ServiceRestartReceiver.class);
    }

}
