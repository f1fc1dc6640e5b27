package com.taldelia.waagent;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.taldelia.waagent.pro.waRemovedFeature.services.MyNotificationListenerService;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.savingUtils.DeletedMessageHandler;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageSaver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Posts notifications to the app's listener service as WhatsApp posts them: the chat's title,
 * the last message as text and, with several messages, all of them as inbox lines. Each chat's
 * notification has the chat as its tag.
 */
public class WhatsAppPosts {

    public static final String WHATSAPP = "com.whatsapp";

    public final MyNotificationListenerService service;

    /** The chat's picture in the notifications posted from now on; none when null. */
    public android.graphics.Bitmap picture;

    public WhatsAppPosts() {
        // The folder the listener watches, as on a phone with WhatsApp. The observer is one per
        // process; each test has its own storage, so it is pointed there.
        java.io.File media = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "WhatsApp/Media");
        media.mkdirs();
        MyAppClassParent.recursiveFileObserver.setPath(media.getPath());
        service = Robolectric.buildService(MyNotificationListenerService.class).create().get();
    }

    /** WhatsApp is installed on the phone. */
    public static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = WHATSAPP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    public static StatusBarNotification notification(String packageName, String title, long when, String... lines) {
        return notification(packageName, title, when, null, lines);
    }

    private static StatusBarNotification notification(String packageName, String title, long when,
                                                      android.graphics.Bitmap picture, String... lines) {
        Context context = RuntimeEnvironment.getApplication();
        Notification.Builder builder = new Notification.Builder(context, packageName)
                .setContentTitle(title)
                .setContentText(lines[lines.length - 1])
                .setWhen(when)
                .setLargeIcon(picture);
        if (lines.length > 1) {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            for (String line : lines) {
                inbox.addLine(line);
            }
            builder.setStyle(inbox);
        }
        return new StatusBarNotification(packageName, packageName, 1, title, Process.myUid(), 0,
                builder.build(), Process.myUserHandle(), null, when);
    }

    /** The user lets the app read notifications. */
    public static void grantNotificationAccess() {
        Context context = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + MyNotificationListenerService.class.getName());
    }

    public void post(String title, long when, String... lines) {
        service.onNotificationPosted(notification(WHATSAPP, title, when, picture, lines));
    }

    /**
     * A media message whose file WhatsApp stored and then deleted with the message: the message
     * is kept with its file.
     */
    public void keepDeletedMessageWithFile(String sender, long when, String body, String fileName, byte[] content)
            throws java.io.IOException {
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "WhatsApp/Media/Files");
        folder.mkdirs();
        java.nio.file.Files.write(new java.io.File(folder, fileName).toPath(), content);
        MyAppClassParent.recursiveFileObserver.onEvent(android.os.FileObserver.MOVED_TO, "Files/" + fileName);
        post(sender, when, body);
        MyAppClassParent.recursiveFileObserver.onEvent(android.os.FileObserver.DELETE, "Files/" + fileName);
        post(sender, when, "This message was deleted");
    }

    /**
     * A message kept long ago: the listener only pairs lines with messages of the last hour, so
     * it is saved and handled as deleted by the same classes the listener uses.
     */
    public static void keepOldDeletedMessage(String sender, long when, String body) {
        Context context = RuntimeEnvironment.getApplication();
        StatusBarNotification sbn = notification(WHATSAPP, sender, when, body);
        MonitoredMessageSaver saver = new MonitoredMessageSaver(context);
        saver.saveAMessage(sbn);
        WAMessage message = new MonitoredMessageRetriever(context)
                .getSavedMessage(saver.getMessageDataFromNotification(sbn).getId());
        new DeletedMessageHandler(context).handleDeletedMessage(message, null);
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
