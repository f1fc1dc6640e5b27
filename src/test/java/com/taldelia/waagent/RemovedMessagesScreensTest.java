/*
 * Drives the removed-messages tab and the per-sender screen under Robolectric. Each test stores
 * deleted messages through the WhatsAppPosts helper, builds the screen, and then checks views,
 * toasts, dialogs and started intents through Robolectric shadows. removedTab hosts a
 * WARemovedFragment in a bare AppCompatActivity, openSender opens RemovedMessagesActivity with a
 * sender's last kept message, and dayList reaches the inner list of one day on that screen.
 * Messages are stored before the screen that should show them is built, so a new screen is built
 * after each change to storage.
 */
package com.taldelia.waagent;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.pro.fragments.WARemovedFragment;
import com.taldelia.waagent.pro.waRemovedFeature.activities.RemovedMessagesActivity;
import com.taldelia.waagent.pro.waRemovedFeature.services.MyNotificationListenerService;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.activities.ShowRemovedMediaActivity;
import com.taldelia.waagent.waRemovedFeature.constants.EmojiConstants;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 3000dp-tall screen gives the short lists room to lay out all their rows, which the
 * getChildAt calls by index depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RemovedMessagesScreensTest {

    @org.junit.Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; message times are offsets back from it, so a smaller offset
     * means a newer message, as with Bob at now - 1000 against Alice at now - 2000.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Robolectric's MimeTypeMap resolves only mappings added to it, so the three extensions the
     * stored files use are registered before every test; the pdf and txt intents later assert the
     * types set here.
     */
    @Before
    public void knownFileTypes() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    /**
     * Each call builds a new host activity; commitNow attaches the fragment at once, and idling
     * the main looper runs work it posts, such as the access dialog, before the caller inspects
     * the screen.
     */
    private AppCompatActivity removedTab() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WARemovedFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }


    /**
     * Without notification access the tab raises a dialog; its positive button opens the system
     * listener settings, and both a return with no access and the negative button end in the
     * access-denied toast.
     */
    @Test
    public void removedTabAsksForNotificationAccess() {
        AppCompatActivity host = removedTab();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        // Coming back without access granted.
        WARemovedFragment fragment = (WARemovedFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Result code 0 is Activity.RESULT_CANCELED, and no data intent is passed.
        fragment.onActivityResult(app.getResources().getInteger(R.integer.notifications_listener_request_code), 0, null);
        assertEquals(app.getString(R.string.notification_listener_access_denied), ShadowToast.getTextOfLatestToast());

        removedTab();
        // Clearing the toast recorded by the first path makes the next assertion prove that the
        // negative button shows its own toast.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_listener_access_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removedTabListsSendersAndFollowsTheUsersActivation() {
        WhatsAppPosts.grantNotificationAccess();
        AppCompatActivity empty = removedTab();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());

        WhatsAppPosts posts = new WhatsAppPosts();
        posts.keepDeletedMessage("Alice", now - 2000, "first");
        posts.keepDeletedMessage("Bob", now - 1000, "second");
        // Marked as not working so that the tab shows the service_not_running banner checked
        // below.
        new GeneralSharedPreferences(app).setNotificationServiceWorking(false);

        AppCompatActivity host = removedTab();
        RecyclerView senders = host.findViewById(R.id.wa_removed_recycler);
        // Measuring and laying out the list creates its child views, without which getChildAt
        // would return null.
        senders.measure(0, 0);
        senders.layout(0, 0, 1000, 1000);
        assertEquals(2, senders.getAdapter().getItemCount());
        assertEquals(View.GONE, host.findViewById(R.id.emptyView).getVisibility());
        // The newest kept message's sender comes first.
        assertEquals("Bob", ((TextView) senders.getChildAt(0).findViewById(R.id.senderName)).getText().toString());

        View banner = host.findViewById(R.id.service_not_running_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Activating the service both stores the user's choice and starts the app's launch
        // activity, compared by component with the package manager's launch intent.
        host.findViewById(R.id.activate_service_button).performClick();
        assertTrue(new GeneralSharedPreferences(app).isUserActivatedService());
        Intent restart = shadowOf(host).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                restart.getComponent());

        senders.getChildAt(0).performClick();
        // This start is recorded on the application's shadow rather than the host's, so it is read
        // from there.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RemovedMessagesActivity.class.getName(), open.getComponent().getClassName());

        // Carol's chat has a picture; a row that showed it, reused for Bob, shows the placeholder.
        WhatsAppPosts.installWhatsApp();
        posts.picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        posts.keepDeletedMessage("Carol", now, "third");
        RecyclerView withCarol = removedTab().findViewById(R.id.wa_removed_recycler);
        // One view holder is created and bound twice to imitate recycling: position 0 is Carol,
        // the newest sender, and shows the bitmap view; rebinding the same holder to Bob at
        // position 1 must switch back to the placeholder view.
        RecyclerView.ViewHolder row = withCarol.getAdapter().createViewHolder(withCarol, 0);
        withCarol.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.profilePicBitmap).getVisibility());
        withCarol.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.profilePic).getVisibility());
    }

    /**
     * Looks up the sender's newest kept message and passes it as the extra under the
     * intent_extra_sender_name key; visible() attaches the window so rows are laid out, and
     * runToEndOfTasks runs every task queued on the main looper, delayed ones included, before the
     * controller is returned.
     */
    private ActivityController<RemovedMessagesActivity> openSender(String sender) {
        WAMessage last = new MonitoredMessageRetriever(app).getSenderLastFinalMessage(sender);
        Intent intent = new Intent(app, RemovedMessagesActivity.class)
                .putExtra(app.getString(R.string.intent_extra_sender_name), last);
        ActivityController<RemovedMessagesActivity> controller =
                Robolectric.buildActivity(RemovedMessagesActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return controller;
    }

    /**
     * Returns the per-day inner list at adapter position day; if that position has no laid-out
     * view holder, findViewHolderForAdapterPosition gives null and this throws
     * NullPointerException.
     */
    private static RecyclerView dayList(RemovedMessagesActivity activity, int day) {
        RecyclerView days = activity.findViewById(R.id.removed_messages_recycler);
        return days.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.messagesList);
    }

    /**
     * One message from yesterday and four from today give two day groups, the older day first;
     * today's four rows get view types 0, 1, 4 and 5 for text, photo, pdf and other file, and each
     * file row opens its matching viewer.
     */
    @Test
    public void senderScreenGroupsByDayWithARowPerFileType() throws Exception {
        WhatsAppPosts posts = new WhatsAppPosts();
        // 24 * 3600 * 1000 = 86,400,000 ms, one day, computed in long arithmetic because of the L
        // suffix.
        long yesterday = now - 24L * 3600 * 1000;
        WhatsAppPosts.keepOldDeletedMessage("Alice", yesterday, "from yesterday");
        posts.keepDeletedMessage("Alice", now - 3000, "text today");
        posts.keepDeletedMessageWithFile("Alice", now - 2000, EmojiConstants.PHOTO_EMOJI + " Photo", "IMG-2.jpg", new byte[]{1});
        // The pdf body is a minimal PDF header with one 200 by 100 page object; the pdf row below
        // must show a thumbnail drawable for it.
        posts.keepDeletedMessageWithFile("Alice", now - 1000, EmojiConstants.PAGE_FACING_APP + " plan.pdf", "plan.pdf",
                "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 200 100] >> endobj\n".getBytes());
        posts.keepDeletedMessageWithFile("Alice", now, EmojiConstants.PAGE_FACING_APP + " notes.txt", "notes.txt", new byte[]{2});

        RemovedMessagesActivity activity = openSender("Alice").get();
        RecyclerView days = activity.findViewById(R.id.removed_messages_recycler);
        assertEquals(2, days.getAdapter().getItemCount());

        RecyclerView today = dayList(activity, 1);
        assertEquals(4, today.getAdapter().getItemCount());
        assertEquals("text today", ((TextView) today.getChildAt(0).findViewById(R.id.msgBody)).getText().toString());
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) {
            types[i] = today.getAdapter().getItemViewType(i);
        }
        assertEquals(0, types[0]);
        assertEquals(1, types[1]);
        assertEquals(4, types[2]);
        assertEquals(5, types[3]);

        today.getChildAt(1).performClick();
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowRemovedMediaActivity.class.getName(), media.getComponent().getClassName());
        ShowRemovedMediaActivity shown = Robolectric.buildActivity(ShowRemovedMediaActivity.class, media).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.imageView).getVisibility());

        android.widget.ImageView pdfThumbnail = today.getChildAt(2).findViewById(R.id.imageView);
        assertNotNull(pdfThumbnail.getDrawable());
        pdfThumbnail.performClick();
        // The started intent wraps the viewing intent in EXTRA_INTENT, as a chooser does, and the
        // inner type comes from the pdf mapping registered in knownFileTypes.
        Intent pdf = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());

        today.getChildAt(3).findViewById(R.id.imageView).performClick();
        Intent other = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("text/plain", other.getType());
    }

    /**
     * Covers long-press selection, sharing and deleting on the sender screen: deleting one of two
     * messages redraws the list with one row, and deleting the last one finishes the activity and
     * leaves storage empty.
     */
    @Test
    public void selectedMessageIsSharedAndDeleted() {
        WhatsAppPosts posts = new WhatsAppPosts();
        posts.keepDeletedMessage("Alice", now - 1000, "keep me");
        posts.keepDeletedMessage("Alice", now, "delete me");
        ActivityController<RemovedMessagesActivity> controller = openSender("Alice");
        RemovedMessagesActivity activity = controller.get();

        // Both messages fall on the same day, so day 0 holds them with row 0 as "keep me" and row
        // 1 as "delete me", which the share text below confirms.
        RecyclerView messages = dayList(activity, 0);
        // A row raised by a long press and lowered by a tap stays lowered when the list is drawn
        // again.
        messages.getChildAt(0).performLongClick();
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 1000);
        messages.getChildAt(0).performClick();
        messages.getAdapter().notifyDataSetChanged();
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 1000);
        assertEquals(0f, messages.getChildAt(0).getElevation(), 0f);

        messages.getChildAt(1).performLongClick();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.myToolbar)).getMenu();
        assertTrue(menu.findItem(R.id.share_intruder_image).isVisible());

        shadowOf(activity).clickMenuItem(R.id.share_intruder_image);
        // Sharing starts a wrapping intent from the application; the inner intent's EXTRA_TEXT is
        // share_removed_message_body formatted with the sender and the selected body.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_removed_message_body, "Alice", "delete me"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.delete_intruder_image);
        shadowOf(Looper.getMainLooper()).idle();
        List<WAMessage> left = new MonitoredMessageRetriever(app).getFinalMessagesOfThisSender("Alice");
        assertEquals(1, left.size());
        // Looked up again after the delete; the one remaining message is then the only row, which
        // the next long press selects.
        RecyclerView redrawn = dayList(activity, 0);
        redrawn.measure(0, 0);
        assertEquals(1, redrawn.getAdapter().getItemCount());

        redrawn.getChildAt(0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.delete_intruder_image);
        assertTrue(activity.isFinishing());
        assertFalse(new MonitoredMessageRetriever(app).isThereAnyFinalMessages());
    }
}
