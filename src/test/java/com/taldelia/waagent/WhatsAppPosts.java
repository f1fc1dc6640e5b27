package com.taldelia.waagent;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.taldelia.waagent.pro.waRemovedFeature.services.MyNotificationListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Posts notifications to the app's listener service as WhatsApp posts them: the chat's title,
 * the last message as text and, with several messages, all of them as inbox lines.
 */
public class WhatsAppPosts {

    public static final String WHATSAPP = "com.whatsapp";

    public final MyNotificationListenerService service =
            Robolectric.buildService(MyNotificationListenerService.class).create().get();

    public static StatusBarNotification notification(String packageName, String title, long when, String... lines) {
        Context context = RuntimeEnvironment.getApplication();
        Notification.Builder builder = new Notification.Builder(context, packageName)
                .setContentTitle(title)
                .setContentText(lines[lines.length - 1])
                .setWhen(when);
        if (lines.length > 1) {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            for (String line : lines) {
                inbox.addLine(line);
            }
            builder.setStyle(inbox);
        }
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                builder.build(), Process.myUserHandle(), null, when);
    }

    public void post(String title, long when, String... lines) {
        service.onNotificationPosted(notification(WHATSAPP, title, when, lines));
    }

    /**
     * A message from the sender at the given time, then WhatsApp's notice that it was deleted,
     * as the listener sees them: the deleted message is kept.
     */
    public void keepDeletedMessage(String sender, long when, String body) {
        post(sender, when, body);
        post(sender, when, "This message was deleted");
    }
}
