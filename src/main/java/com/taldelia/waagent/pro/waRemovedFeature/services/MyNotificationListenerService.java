/*
 * Fills in the hooks that MyNotificationListenerServiceParent calls on this listener service. They
 * post the foreground notification, show alerts for deleted WhatsApp messages, name the receiver
 * used for restarts, and ask the system to reconnect the listener. Notification building is
 * delegated to GlobalNotifications and DeletedMessagesNotification, so this class only wires them
 * to the service lifecycle.
 */
package com.taldelia.waagent.pro.waRemovedFeature.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taldelia.waagent.pro.Global.GlobalNotifications;
import com.taldelia.waagent.pro.waLockFeature.receivers.ServiceRestartReceiver;
import com.taldelia.waagent.pro.waRemovedFeature.Objects.DeletedMessagesNotification;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.services.MyNotificationListenerServiceParent;

public class MyNotificationListenerService extends MyNotificationListenerServiceParent {



    @Override
    public void sendServiceNotification() {
        GlobalNotifications notifications = new GlobalNotifications(this);
        NotificationCompat.Builder builder = notifications.getNotificationBuilderForService();
        // startForeground ties the built notification to the service, so the notification id from
        // GlobalNotifications must stay the same for later updates to replace rather than
        // duplicate it.
        startForeground(notifications.getNotificationId(), builder.build());
    }

    @Override
    public void sendDeletedMessageNotification(WAMessage waMessage) {
        DeletedMessagesNotification deletedMessagesNotification = new DeletedMessagesNotification(this);
        deletedMessagesNotification.showNotification(waMessage);
    }

    @Override
    public Intent getRestartReceiverIntent(Context context) {
        // The explicit intent targets ServiceRestartReceiver inside this app; the given context is
        // not used, and the service itself serves as the package context.
        return new Intent(this, ServiceRestartReceiver.class);
    }

    @Override
    public void tryConnectService(Context context) {
        // requestRebind exists only from API 24 (N), so on older versions this method does nothing
        // and reconnection depends on the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.requestRebind(new ComponentName(context, MyNotificationListenerService.class));
        }
    }

    @Override
    public void toggleNotificationListenerService() {
        // Disabling and then re-enabling the same component cycles its enabled state, and
        // DONT_KILL_APP keeps the app process alive between the two calls. The order matters:
        // ending in the enabled state leaves the listener registered.
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, MyNotificationListenerService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, MyNotificationListenerService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
