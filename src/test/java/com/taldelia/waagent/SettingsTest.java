/*
 * Exercises the global settings screen and the removed-messages settings screen under Robolectric.
 * Each test builds a fresh settings activity, clicks a row, answers the dialog it raises through
 * the LockTestSupport helpers, and then checks stored state through GeneralSharedPreferences or
 * MonitoredMessageRetriever together with the row's summary text. keepMessages is the shared
 * fixture of four kept messages from two senders, ten minutes apart, that the export, old-message
 * and sender tests count against.
 */
package com.taldelia.waagent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.pro.settings.activities.GlobalSettingsActivity;
import com.taldelia.waagent.pro.settings.activities.WARemovedSettingsActivity;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.taldelia.waagent.LockTestSupport.choose;
import static com.taldelia.waagent.LockTestSupport.latestDialog;
import static com.taldelia.waagent.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; the fixture's times are minute offsets back from it.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Reads the text of a view by id; throws ClassCastException if that view is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Three messages of Alice's and one of Bob's, kept as the listener keeps them. */
    private void keepMessages() {
        WhatsAppPosts posts = new WhatsAppPosts();
        // Ages are 40, 30 and 10 minutes for Alice and 20 for Bob, so the two oldest are both
        // Alice's; the first body holds HTML special characters that the export test checks are
        // escaped.
        posts.keepDeletedMessage("Alice", now - 40 * 60000, "first <b>&");
        posts.keepDeletedMessage("Alice", now - 30 * 60000, "second");
        posts.keepDeletedMessage("Bob", now - 20 * 60000, "from Bob");
        posts.keepDeletedMessage("Alice", now - 10 * 60000, "third");
    }

    /**
     * Builds and resumes a new screen on each call, so a test calls it again after changing
     * storage to see fresh summaries.
     */
    private WARemovedSettingsActivity removedSettings() {
        return Robolectric.buildActivity(WARemovedSettingsActivity.class).setup().get();
    }

    /**
     * A screen opened before the theme change is recreated when it resumes, while screens built
     * afterwards read the stored dark theme at once.
     */
    @Test
    public void themeChoiceIsStoredAndTakenOnResume() {
        ActivityController<com.taldelia.waagent.pro.NavigationItems.PrivacyPolicyActivity> other =
                Robolectric.buildActivity(com.taldelia.waagent.pro.NavigationItems.PrivacyPolicyActivity.class).setup();
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.light_theme_text), text(settings, R.id.theme_selection_summary));

        settings.findViewById(R.id.theme_selection_layout).performClick();
        // Index 1 in the theme list is the dark theme, as the stored preference and the active
        // style then show.
        choose(1);
        assertTrue(new GeneralSharedPreferences(app).isDarkTheme());
        assertEquals(R.style.AppTheme_Dark, GeneralUtilsParent.getActiveTheme(app));
        GlobalSettingsActivity recreated = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.dark_theme_text), text(recreated, R.id.theme_selection_summary));

        android.app.Activity before = other.get();
        // Pausing and resuming the older screen, then idling, lets it pick up the new theme;
        // Robolectric's recreate leaves the controller holding a new instance and destroys the old
        // one.
        other.pause().resume();
        idle();
        // The screen opened before the change is recreated in the new theme.
        assertTrue(before.isDestroyed());
        assertTrue(other.get() != before);
    }

    /**
     * Before the app is exempt the row reads deactivated and its dialog leads to the system's
     * battery optimisation list; once the shadow PowerManager marks the package as ignoring
     * optimisations, a new screen reads activated and the dialog shows the
     * ask_user_confirm_allow_battery_opt message instead.
     */
    @Test
    public void batteryOptimisationRowExplainsAndOpensTheSystemSettings() {
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.deactivated_text), text(settings, R.id.ignore_battery_summary));
        settings.findViewById(R.id.ignore_battery_layout).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.ignore_battery_opt_dialog_msg, app.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        GlobalSettingsActivity exempt = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.activated_text), text(exempt, R.id.ignore_battery_summary));
        exempt.findViewById(R.id.ignore_battery_layout).performClick();
        assertEquals(app.getString(R.string.ask_user_confirm_allow_battery_opt, app.getString(R.string.app_name)),
                ((TextView) latestDialog().findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void translationErrorIsReportedByEmail() {
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        settings.findViewById(R.id.report_translation_layout).performClick();
        // The started intent wraps an ACTION_SENDTO intent in EXTRA_INTENT, addressed to the
        // contact_email string with the translation-error subject.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(app.getString(R.string.contact_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.email_subject_translation_error), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * With no stored messages the export row only shows a toast; with the fixture it reports a
     * failed write, then writes an HTML file under the external files directory with escaped
     * message text and offers to open it.
     */
    @Test
    public void exportWritesEachSenderWithEscapedMessagesAndOffersTheFile() throws Exception {
        WARemovedSettingsActivity empty = removedSettings();
        empty.findViewById(R.id.exportHistoryLayout).performClick();
        assertEquals(app.getString(R.string.no_removed_messaes_detected_yet_toast), ShadowToast.getTextOfLatestToast());

        keepMessages();
        WARemovedSettingsActivity settings = removedSettings();
        // The expected path is the external files directory, then the "exported chats history"
        // folder, then the formatted file name with an .html extension.
        File exported = new File(app.getExternalFilesDir(null), "exported chats history/"
                + app.getString(R.string.exported_chat_history_file_name, app.getString(R.string.app_name)) + ".html");
        // A file that can not be written, here because a folder has its name, is reported.
        exported.mkdirs();
        settings.findViewById(R.id.exportHistoryLayout).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.export_failed_toast), ShadowToast.getTextOfLatestToast());
        // Deleting the empty folder frees the name, so the next export can create the file.
        exported.delete();

        settings.findViewById(R.id.exportHistoryLayout).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        String html = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains(app.getString(R.string.chat_history_file_header, app.getString(R.string.app_name), "")));
        // Cuts Alice's section out of the page: from her header up to Bob's header when Bob comes
        // later, otherwise to the end, so the count works in either sender order.
        String alice = html.substring(html.indexOf("<b><p>Alice</p></b>"), html.indexOf("<b><p>Bob</p></b>") > html.indexOf("<b><p>Alice</p></b>")
                ? html.indexOf("<b><p>Bob</p></b>") : html.length());
        // split with limit -1 gives one more piece than there are "<p>" tags; the section has one
        // tag in its header and one per message, so 3 messages give 4 tags, 5 pieces, and 5 - 2 =
        // 3.
        assertEquals(3, alice.split("<p>", -1).length - 2);
        assertTrue(alice.contains("first &lt;b&gt;&amp;"));
        assertTrue(html.contains("<b><p>Bob</p></b>"));
        assertTrue(html.contains(" :from Bob</p>"));
        // The raw form of the first message's special characters must appear nowhere, only its
        // escaped form.
        assertFalse(html.contains("<b>&"));

        AlertDialog useFile = latestDialog();
        assertEquals(app.getString(R.string.use_export_file_dialog_title),
                ((TextView) useFile.findViewById(android.R.id.message)).getText().toString());
        useFile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Opening the file starts a wrapping intent whose inner ACTION_VIEW intent carries a URI
        // under the app's provider authority.
        Intent view = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.taldelia.waagent.pro.provider", view.getData().getAuthority());
        // The latest-history summary starts with the latest_chat_history_created_on text formatted
        // with an empty argument, the part that comes before the date.
        assertTrue(text(settings, R.id.latest_chat_history_summary).startsWith(
                app.getString(R.string.latest_chat_history_created_on, "")));
    }

    /**
     * The seek bar ranges over the four kept messages; progress 2 selects the two oldest, 40 and
     * 30 minutes old, so the period label reads 30 minutes, and confirming leaves Bob's message
     * and Alice's third.
     */
    @Test
    public void deleteOldMessagesRemovesTheOldest() {
        keepMessages();
        WARemovedSettingsActivity settings = removedSettings();
        settings.findViewById(R.id.cleanOldMessagesLayout).performClick();
        // Idling commits the dialog fragment's transaction so findFragmentByTag can return it.
        idle();
        DialogFragment fragment = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("delete_old_");
        SeekBar bar = fragment.getDialog().findViewById(R.id.daysProgressBar);
        assertEquals(4, bar.getMax());
        bar.setProgress(2);
        assertEquals(app.getString(R.string.messsges_to_remove_text, 2),
                ((TextView) fragment.getDialog().findViewById(R.id.howManyDeletedMessagesTextView)).getText().toString());
        assertEquals(app.getString(R.string.periodToRemove_to_remove_text, 30, app.getString(R.string.text_minutes)),
                ((TextView) fragment.getDialog().findViewById(R.id.daysTextView)).getText().toString());
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        List<String> left = new ArrayList<>();
        for (WAMessage message : new MonitoredMessageRetriever(app).getAllFinalMessages()) {
            left.add(message.getMessageBody());
        }
        assertEquals(2, left.size());
        assertTrue(left.contains("from Bob"));
        assertTrue(left.contains("third"));
        assertEquals(app.getString(R.string.clean_old_messages_summary_text, 2), text(settings, R.id.cleanOldMessagesSummary));
    }

    @Test
    public void emptyCacheDeletesTheCacheFolders() throws Exception {
        // A 4096-byte file in the cache folder must show as "4 KB"; after emptying, the same
        // screen's summary reads "0 bytes" without being rebuilt.
        Files.write(new File(app.getCacheDir(), "big").toPath(), new byte[4096]);
        WARemovedSettingsActivity settings = removedSettings();
        assertEquals("4 KB", text(settings, R.id.emptyCacheSummary));
        settings.findViewById(R.id.emptyCacheLayout).performClick();
        assertEquals(app.getString(R.string.cache_cleared_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getCacheDir(), "big").exists());
        assertEquals("0 bytes", text(settings, R.id.emptyCacheSummary));
    }

    /**
     * Without senders the row only shows a toast; with the fixture the summary counts two senders,
     * and choosing Bob leaves Alice alone and one in the count.
     */
    @Test
    public void deletingASenderRemovesAllItsMessages() {
        WARemovedSettingsActivity none = removedSettings();
        none.findViewById(R.id.cleanSenderLayout).performClick();
        assertEquals(app.getString(R.string.no_senders_there), ShadowToast.getTextOfLatestToast());

        keepMessages();
        WARemovedSettingsActivity settings = removedSettings();
        assertEquals(app.getString(R.string.total_x_senders, 2), text(settings, R.id.cleanSenderSummary));
        settings.findViewById(R.id.cleanSenderLayout).performClick();
        List<String> senders = new MonitoredMessageRetriever(app).getFinalSendersNames();
        // The index comes from the retriever's sender list, so the test relies on the dialog
        // listing senders in that same order.
        choose(senders.indexOf("Bob"));
        assertEquals(java.util.Collections.singletonList("Alice"), new MonitoredMessageRetriever(app).getFinalSendersNames());
        assertEquals(app.getString(R.string.total_x_senders, 1), text(settings, R.id.cleanSenderSummary));
    }

    /**
     * The switch starts checked; turning it off stores the choice and broadcasts the stop action
     * at once, while turning it back on goes through a confirmation dialog whose positive button
     * stores the choice and starts the launch activity.
     */
    @Test
    public void serviceSwitchFollowsAndStoresTheUsersChoice() {
        GeneralSharedPreferences preferences = new GeneralSharedPreferences(app);
        WARemovedSettingsActivity settings = removedSettings();
        SwitchCompat serviceSwitch = settings.findViewById(R.id.notification_service_switch);
        assertTrue(serviceSwitch.isChecked());

        serviceSwitch.performClick();
        assertFalse(preferences.isUserActivatedService());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast is the one sent by this click.
        assertEquals(app.getString(R.string.intent_action_stop_not_service), broadcasts.get(broadcasts.size() - 1).getAction());
        // A newly built screen reads the stored choice, so its switch comes up unchecked.
        assertFalse(((SwitchCompat) removedSettings().findViewById(R.id.notification_service_switch)).isChecked());

        serviceSwitch.performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences.isUserActivatedService());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                restart.getComponent());
    }
}
