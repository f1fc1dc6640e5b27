/*
 * Builds and posts one ongoing notification under a fixed id, with text chosen by which of two
 * services the subclass reports as running. Subclasses supply the tap intent and both running
 * checks. updateNotification re-reads those checks on each call and either reposts or cancels, so
 * it needs calling whenever either service starts or stops. The builder's channel id is the
 * package name, so on Android O and later a channel with that id must exist for the notification
 * to show.
 */
package com.taldelia.waagent.Global;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taldelia.waagent.R;

/**
 * The ongoing notification that the lock service and the removed-messages listener share. Its
 * text says which of the two runs.
 */
public abstract class GlobalNotificationsParent {

    /**
     * A single id for both services, so posting again replaces the shown notification instead of
     * adding a second one.
     */
    private static final int SERVICE_NOTIFICATION_ID = 77;

    private final Context context;

    public GlobalNotificationsParent(Context context) {
        this.context = context;
    }

    public abstract PendingIntent getPendingIntent();

    public abstract boolean isAppLockRunning();

    public abstract boolean isRemovedFeatureRunning();

    public int getNotificationId() {
        return SERVICE_NOTIFICATION_ID;
    }

    public NotificationCompat.Builder getNotificationBuilderForService() {
        boolean lockRunning = isAppLockRunning();
        boolean removedRunning = isRemovedFeatureRunning();
        int textRes;
        if (lockRunning && removedRunning) {
            textRes = R.string.service_notification_both;
        } else if (lockRunning) {
            textRes = R.string.service_notification_lock;
        } else {
            textRes = R.string.service_notification_removed;
        }
        return new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(context.getString(GeneralUtilsParent.getAppNameRes()))
                .setContentText(context.getString(textRes))
                .setOngoing(true)
                .setContentIntent(getPendingIntent());
    }

    /**
     * Posts the notification again with fresh text, or removes it when neither service runs.
     */
    public void updateNotification() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (isAppLockRunning() || isRemovedFeatureRunning()) {
            manager.notify(getNotificationId(), getNotificationBuilderForService().build());
        } else {
            manager.cancel(getNotificationId());
        }
    }
}
