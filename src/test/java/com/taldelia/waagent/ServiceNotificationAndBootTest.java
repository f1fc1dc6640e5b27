/*
 * Checks the persistent service notification and the two start-up paths, the boot receiver and the
 * application's onCreate, under Robolectric. The running helper sets which services the shadow
 * ActivityManager reports as running, and the notification text follows that list. Started
 * services are read back from the application's shadow one at a time, in the order they were
 * started.
 */
package com.taldelia.waagent;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.taldelia.waagent.pro.BootCompletedReceivers;
import com.taldelia.waagent.pro.Global.GlobalNotifications;
import com.taldelia.waagent.pro.MyAppClass;
import com.taldelia.waagent.pro.ParentActivity;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;
import com.taldelia.waagent.pro.waRemovedFeature.services.MyNotificationListenerService;
import com.taldelia.waagent.waLockFeature.LockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationAndBootTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Replaces the whole running-services list of the shadow ActivityManager with one entry per
     * class; called with no arguments it reports nothing running.
     */
    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }


    /**
     * With both services listed, the notification uses the service_notification_both text, is
     * ongoing, sits on the channel named after the package and opens ParentActivity;
     * updateNotification switches to the lock text with LockService alone and cancels the
     * notification when nothing runs.
     */
    @Test
    public void serviceNotificationSaysWhatRunsOpensTheMainScreenAndIsReposted() {
        running(LockService.class, MyNotificationListenerService.class);
        GlobalNotifications global = new GlobalNotifications(app);
        Notification notification = global.getNotificationBuilderForService().build();
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.service_notification_both),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ParentActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        running(LockService.class);
        global.updateNotification();
        assertEquals(app.getString(R.string.service_notification_lock), shadowOf(notifications)
                .getNotification(global.getNotificationId()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        running();
        global.updateNotification();
        assertNull(shadowOf(notifications).getNotification(global.getNotificationId()));
    }

    @Test
    public void bootStartsTheLockServiceWhenLockedAndTheListenerWhenAllowed() {
        // In the starting state boot starts no service; after the lock is turned on and access
        // granted it starts LockService and then the listener, the order in which
        // getNextStartedService returns them.
        new BootCompletedReceivers().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        new LockManager(app).setLockWA(true);
        WhatsAppPosts.grantNotificationAccess();
        new BootCompletedReceivers().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MyNotificationListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void applicationCreatesTheChannelAndStartsTheListenerWhenAllowed() {
        // The channel already exists because Robolectric runs the application's onCreate before
        // each test, and that run started no service.
        assertNotNull(notifications.getNotificationChannel(app.getPackageName()));
        assertNull(shadowOf(app).getNextStartedService());

        // Granting access and calling onCreate again reruns start-up, which now starts the
        // listener service.
        WhatsAppPosts.grantNotificationAccess();
        ((MyAppClass) app).onCreate();
        assertEquals(MyNotificationListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
