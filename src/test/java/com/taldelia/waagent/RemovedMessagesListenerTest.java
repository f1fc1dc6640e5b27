/*
 * Checks the notification listener that records WhatsApp messages and keeps those later replaced
 * by a deletion notice. WhatsAppPosts builds the service and posts notifications to it;
 * MonitoredMessageRetriever reads back saved and kept (final) messages, GeneralSharedPreferences
 * the detection count, and SaveAndFetch_WARemoved the monitored and final media copies. Media
 * arrives through the application's static recursive file observer, here fed events by hand. The
 * service tests cover going foreground, stopping on a broadcast and the restart broadcast on
 * destroy.
 */
package com.taldelia.waagent;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.pro.Global.GlobalNotifications;
import com.taldelia.waagent.waRemovedFeature.Objects.SaveAndFetch_WARemoved;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.constants.EmojiConstants;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemovedMessagesListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    /**
     * Messages kept as deleted, read fresh from storage on each call.
     */
    private List<WAMessage> kept() {
        return new MonitoredMessageRetriever(app).getAllFinalMessages();
    }

    @Test
    public void serviceGoesForegroundStopsOnRequestAndAsksForRestartOnDestroy() {
        WhatsAppPosts posts = new WhatsAppPosts();
        // The foreground notification uses the same id as the app's global notifications.
        assertEquals(new GlobalNotifications(app).getNotificationId(),
                shadowOf(posts.service).getLastForegroundNotificationId());

        // The stop request arrives as a broadcast, so the looper must run before the service has
        // stopped itself.
        app.sendBroadcast(new Intent(app.getString(R.string.intent_action_stop_not_service)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(posts.service).isStoppedBySelf());

        posts.service.onDestroy();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The restart request is the last broadcast sent.
        Intent restart = broadcasts.get(broadcasts.size() - 1);
        assertEquals(app.getString(R.string.ACTION_NOTIFICATION_SERVICE_RESTART), restart.getAction());
    }

    @Test
    public void noRestartOnDestroyWhenUserSwitchedServiceOff() {
        WhatsAppPosts posts = new WhatsAppPosts();
        new GeneralSharedPreferences(app).setNotificationServiceWorking(false);
        posts.service.onDestroy();
        // Every broadcast is checked, not just the last, so no restart request slipped in earlier.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!app.getString(R.string.ACTION_NOTIFICATION_SERVICE_RESTART).equals(broadcast.getAction()));
        }
    }

    @Test
    public void whatsAppMessageIsCapturedAndOtherAppsIgnored() {
        WhatsAppPosts posts = new WhatsAppPosts();
        // A notification from another package saves nothing.
        posts.service.onNotificationPosted(WhatsAppPosts.notification("com.example.chat", "Bob", now, "ignored"));
        assertTrue(new MonitoredMessageRetriever(app).getAllSavedMessages().isEmpty());

        posts.post("Alice", now, "hello there");
        List<WAMessage> saved = new MonitoredMessageRetriever(app).getAllSavedMessages();
        assertEquals(1, saved.size());
        WAMessage message = saved.get(0);
        assertEquals("Alice", message.getSender());
        assertEquals("hello there", message.getMessageBody());
        assertEquals(now, message.getPostingTime());
        assertNotNull(message.getId());
    }

    @Test
    public void deletionRules() {
        // "hello there", then WhatsApp's notice in its place: kept, counted, notified, broadcast.
        WhatsAppPosts posts = new WhatsAppPosts();
        posts.post("Alice", now, "hello there");
        posts.post("Alice", now, "This message was deleted");
        assertEquals(1, kept().size());
        assertEquals("hello there", kept().get(0).getMessageBody());
        // The detection count rises to 1 and a notification is posted under the id the test reads;
        // the last broadcast tells the deleted list to refresh.
        assertEquals(1, new GeneralSharedPreferences(app).getTotalDetectedMessages());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(145));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getString(R.string.INTENT_ACTION_FOR_DELETED_LIST),
                broadcasts.get(broadcasts.size() - 1).getAction());

        // Two lines, the second replaced: that one is kept.
        posts.post("Carol", now + 1, "Hi");
        // Carol's post at now + 2 first shows two lines; the deletion notice then takes the second
        // line's place, so "secret plan" is kept.
        posts.post("Carol", now + 2, "Hi", "secret plan");
        posts.post("Carol", now + 2, "Hi", "This message was deleted");
        assertEquals(2, kept().size());
        assertTrue(keptBodies().contains("secret plan"));

        // A new message, and a new message that pushes the oldest line out: nothing is kept.
        posts.post("Dan", now + 3, "Hi");
        posts.post("Dan", now + 4, "Hi", "How are you");
        posts.post("Erin", now + 5, "a");
        posts.post("Erin", now + 6, "a", "b");
        posts.post("Erin", now + 7, "b", "c");
        assertEquals(2, kept().size());
        assertEquals(2, new GeneralSharedPreferences(app).getTotalDetectedMessages());
    }

    @Test
    public void anotherChatsPostIsNoDeletion() {
        WhatsAppPosts posts = new WhatsAppPosts();
        posts.post("Bob", now, "Yo");
        posts.post("Family", now + 1, "Meet at the gate");

        posts.post("Erin", now + 2, "a");
        posts.post("Erin", now + 3, "a", "b");
        posts.post("Gus", now + 4, "x");
        posts.post("Gus", now + 5, "x", "y");

        // Erin's earlier post repeats before Gus's notice, which carries the same time as Gus's
        // last post; the test expects nothing kept from this sequence.
        posts.post("Erin", now + 3, "a", "b");
        posts.post("Gus", now + 5, "x", "This message was deleted");
        assertTrue(kept().isEmpty());
    }

    private List<String> keptBodies() {
        List<String> bodies = new ArrayList<>();
        for (WAMessage message : kept()) {
            bodies.add(message.getMessageBody());
        }
        return bodies;
    }

    @Test
    public void mediaIsCopiedAsItArrivesAndGoesToTheDeletedMessage() throws Exception {
        WhatsAppPosts posts = new WhatsAppPosts();
        // WhatsApp's image folder under external storage; observer events give paths relative to
        // its media folder.
        File images = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images");
        images.mkdirs();
        File photo = new File(images, "IMG-1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A MOVED_TO event copies the new file into the monitored store as it arrives.
        MyAppClassParent.recursiveFileObserver.onEvent(FileObserver.MOVED_TO, "WhatsApp Images/IMG-1.jpg");
        SaveAndFetch_WARemoved files = new SaveAndFetch_WARemoved(app);
        assertNotNull(files.getSpecificFileFromMonitored("IMG-1.jpg"));

        posts.post("Alice", now, EmojiConstants.PHOTO_EMOJI + " Photo");
        // The original is removed and a DELETE event sent before the deletion notice, leaving the
        // monitored copy as the only one.
        photo.delete();
        MyAppClassParent.recursiveFileObserver.onEvent(FileObserver.DELETE, "WhatsApp Images/IMG-1.jpg");
        posts.post("Alice", now, "This message was deleted");

        // On deletion the copy moves from monitored to final and the kept message records its file
        // name.
        assertNull(files.getSpecificFileFromMonitored("IMG-1.jpg"));
        assertNotNull(files.getSpecificFileFromFinal("IMG-1.jpg"));
        assertEquals("IMG-1.jpg", kept().get(0).getFileName());

        // A copy into the final folder that fails, here because a folder has the file's name,
        // keeps the monitored copy.
        Files.write(new File(images, "IMG-2.jpg").toPath(), new byte[]{4});
        MyAppClassParent.recursiveFileObserver.onEvent(FileObserver.MOVED_TO, "WhatsApp Images/IMG-2.jpg");
        // A directory at the file's final path makes the copy fail.
        new File(app.getFilesDir(), "myParen_files_final_saved/IMG-2.jpg").mkdir();
        MyAppClassParent.recursiveFileObserver.onEvent(FileObserver.DELETE, "WhatsApp Images/IMG-2.jpg");
        assertNotNull(files.getSpecificFileFromMonitored("IMG-2.jpg"));
    }
}
