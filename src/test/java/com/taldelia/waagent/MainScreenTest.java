/*
 * Exercises the launch screen, the main screen with its navigation drawer, and the dialogs and
 * activities reached from it, under Robolectric. Most tests start from mainScreen, which grants
 * storage read access before building ParentActivity, then act through drawer items, dialog
 * buttons and clickable links and read the started intents, toasts and preferences that result.
 * The preferences object persists across steps within a test, so earlier steps set up the counts
 * later screens read. After each action the main looper is drained with idle so posted dialog and
 * fragment work has run before the assertions.
 */
package com.taldelia.waagent;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.pro.Global.LaunchScreenActivity;
import com.taldelia.waagent.pro.NavigationItems.PrivacyPolicyActivity;
import com.taldelia.waagent.pro.ParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.taldelia.waagent.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GeneralSharedPreferences preferences = new GeneralSharedPreferences(app);

    /**
     * Fires the first clickable span in the view's text; the text must be a Spanned with at least
     * one such span, or the cast or the array index fails.
     */
    static void clickLink(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textView);
        idle();
    }

    private ParentActivity mainScreen() {
        // Storage read access is granted first; without it the screen asks for the permission and
        // leaves its pager empty, as the permission test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ParentActivity main = Robolectric.buildActivity(ParentActivity.class).setup().get();
        idle();
        return main;
    }

    private MenuItem drawerItem(ParentActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private AlertDialog dialogTitled(int title) {
        // The shadow keeps dialogs that were shown even after they close, so only one still
        // showing with the wanted title counts; the first match wins and null means none matched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.alertTitle);
            if (dialog.isShowing() && titleView != null && app.getString(title).equals(titleView.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void launchScreenCountsLaunchesLinksThePolicyAndSkipsOnceAccepted() {
        LaunchScreenActivity first = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // Building the launch screen counts a launch, 1 here.
        assertEquals(1, preferences.getLaunchesCount());
        // With the policy not yet accepted, the notice link opens the policy screen and the launch
        // screen finishes.
        clickLink(first.findViewById(R.id.launch_privacy_notice));
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        preferences.setPrivacyPolicyAccepted();
        // Once accepted, the second launch raises the count to 2 and forwards straight to the main
        // screen.
        LaunchScreenActivity later = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        assertEquals(2, preferences.getLaunchesCount());
        assertEquals(ParentActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void mainScreenShowsDrawerAndRefusesWithoutLicence() {
        // One detected message makes the drawer header show a count of 1.
        preferences.setTotalDetectedMessagesPlusOne();
        ParentActivity main = mainScreen();
        assertEquals(app.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.myToolbar)).getTitle().toString());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals(app.getString(R.string.recovered_messages_nav_info, 1),
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.recovered_messages_info)).getText().toString());
        assertEquals(app.getString(R.string.app_name),
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("1.1.3-pro", ((NavigationView) main.findViewById(R.id.second_nav_view)).getMenu().getItem(0).getTitle().toString());
        assertFalse(drawerItem(main, R.id.remove_ads_nav_item).isVisible());

        // Without a licence a dialog appears on start; its positive button opens the store page
        // for this package.
        AlertDialog noLicence = dialogTitled(R.string.no_license_dialog_title);
        noLicence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // The neutral button must show at least one more dialog, measured against the count shown
        // so far; the no-licence dialog is then looked up again and its negative button closes the
        // main screen.
        int shown = ShadowDialog.getShownDialogs().size();
        noLicence.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(ShadowDialog.getShownDialogs().size() > shown);
        dialogTitled(R.string.no_license_dialog_title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutStoragePermissionTheTabsWaitAndCancelCloses() {
        ActivityController<ParentActivity> controller = Robolectric.buildActivity(ParentActivity.class).setup();
        ParentActivity main = controller.get();
        idle();
        // Without the storage grant no adapter is set on the pager and the request dialog is
        // showing.
        assertNull(((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getAdapter());
        AlertDialog ask = dialogTitled(R.string.permission_request_title);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        // A closed main screen no longer listens for the unlock broadcast.
        controller.destroy();
        // After destroy no receiver matches the unlock action, so the registration ends with the
        // screen.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(app.getString(R.string.INTENT_ACTION_UNLOCK))).isEmpty());
    }

    /**
     * Raises the stored launch and message counts up to the given totals, leaving either alone
     * when already there, then opens the main screen and reports whether the rate dialog fragment
     * was added. Counts persist between calls within a test, so each call only adds the
     * difference.
     */
    private boolean rateUsShownAfterLaunches(int launches, int keptMessages) {
        for (int i = preferences.getLaunchesCount(); i < launches; i++) {
            preferences.setLaunchesCountPlusOne();
        }
        for (int i = preferences.getTotalDetectedMessages(); i < keptMessages; i++) {
            preferences.setTotalDetectedMessagesPlusOne();
        }
        ParentActivity main = mainScreen();
        return main.getSupportFragmentManager().findFragmentByTag("rateUsDia") != null;
    }

    @Test
    public void rateUsRules() {
        // The dialog shows for 10 launches with 3 kept messages, but not with 2 messages or at 11
        // launches, and after the opt-out not even at 20.
        assertFalse(rateUsShownAfterLaunches(10, 2));
        assertTrue(rateUsShownAfterLaunches(10, 3));
        assertFalse(rateUsShownAfterLaunches(11, 3));
        preferences.setNotShowRateDialogAgain();
        assertFalse(rateUsShownAfterLaunches(20, 3));
    }

    @Test
    public void rateUsButtonsAndTheDrawersRateItem() {
        // Reaches the 10 launches and 3 messages for which the rules test shows the dialog.
        for (int i = 0; i < 10; i++) {
            preferences.setLaunchesCountPlusOne();
        }
        for (int i = 0; i < 3; i++) {
            preferences.setTotalDetectedMessagesPlusOne();
        }
        ParentActivity main = mainScreen();
        AlertDialog rate = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rateUsDia")).getDialog();
        // The negative button leaves the dialog enabled, so the next main screen built below shows
        // it again.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(preferences.getShouldShowRateUsDialog());

        main = mainScreen();
        rate = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rateUsDia")).getDialog();
        // The positive button opens the store page and turns the dialog off for good.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(preferences.getShouldShowRateUsDialog());

        // Without a store app the drawer's item opens the web page.
        shadowOf(app).checkActivities(true);
        // With activity checks on, starting an intent nothing resolves fails; only the web link is
        // registered here, so the store intent fails and the web address is started instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.app_link_prefix) + app.getPackageName())),
                new android.content.pm.ResolveInfo());
        main.onNavigationItemSelected(drawerItem(main, R.id.rate_item_nav));
        assertEquals(app.getString(R.string.app_link_prefix) + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsVersionAndLinksThePolicyWhichGoesBackAccordingly() {
        ParentActivity main = mainScreen();
        main.onNavigationItemSelected(drawerItem(main, R.id.about_item_nav));
        idle();
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("aboutDialog");
        // The about dialog shows the version name and the app name.
        assertEquals("1.1.3-pro", ((TextView) about.requireView().findViewById(R.id.version_text)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) about.requireView().findViewById(R.id.app_name)).getText().toString());
        clickLink(about.requireView().findViewById(R.id.privacy_policy_notice));
        Intent policy = shadowOf(main).getNextStartedActivity();
        // The policy intent carries the from-about flag set to true.
        assertTrue(policy.getBooleanExtra(app.getString(R.string.intent_extra_key_from_about_dialog), false));

        PrivacyPolicyActivity fromAbout = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) fromAbout.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opened from about, back only finishes the screen and starts nothing.
        fromAbout.onBackPressed();
        assertTrue(fromAbout.isFinishing());
        assertNull(shadowOf(fromAbout).getNextStartedActivity());

        // Without the flag, back sends the user to the launch screen instead.
        PrivacyPolicyActivity fromLaunch = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        fromLaunch.onBackPressed();
        assertEquals(LaunchScreenActivity.class.getName(), shadowOf(fromLaunch).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the direct-chat dialog from the drawer, fills country code, number and message, and
     * presses send; code must be decimal digits for parseInt. The dialog is returned so callers
     * can check whether it stayed open.
     */
    private AlertDialog directChat(ParentActivity main, String code, String number, String message) {
        main.onNavigationItemSelected(drawerItem(main, R.id.direct_chat_nav));
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("directChatDi")).getDialog();
        ((com.hbb20.CountryCodePicker) dialog.findViewById(R.id.countryCodePicker)).setCountryForPhoneCode(Integer.parseInt(code));
        ((TextView) dialog.findViewById(R.id.phNumberEditText)).setText(number);
        ((TextView) dialog.findViewById(R.id.whatsAppMessage)).setText(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void directChatRules() {
        ParentActivity main = mainScreen();
        AlertDialog dialog = directChat(main, "44", "7700900123", "hi there");
        Intent chat = shadowOf(main).getNextStartedActivity();
        // Code 44 and the number join into one digit string, the space in the message is encoded
        // as %20, the intent targets the WhatsApp package and the dialog closes.
        assertEquals("https://wa.me/447700900123?text=hi%20there", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        assertFalse(dialog.isShowing());

        // A two-digit number is refused with the enter-number toast; the dialog stays and nothing
        // starts, a check that holds because the earlier chat intent was already taken from the
        // queue.
        dialog = directChat(main, "44", "12", "hi");
        assertEquals(app.getString(R.string.please_enter_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Spaces inside the number make it invalid rather than missing.
        dialog = directChat(main, "44", "7700 900 123", "hi");
        assertEquals(app.getString(R.string.please_enter_valide_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With activity checks on and no WhatsApp activity registered, the chat cannot start,
        // which shows the error toast.
        shadowOf(app).checkActivities(true);
        directChat(main, "44", "7700900123", "");
        assertEquals(app.getString(R.string.direct_chat_error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndContactOpenTheirChoosers() {
        ParentActivity main = mainScreen();
        main.onNavigationItemSelected(drawerItem(main, R.id.share_item_nav));
        // Both items start a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_link_prefix) + app.getPackageName()));

        main.onNavigationItemSelected(drawerItem(main, R.id.contact_us_nav));
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail text is built from the app name, the version name and the running SDK level.
        assertEquals(app.getString(R.string.contact_us_email_subject, app.getString(R.string.app_name), "1.1.3-pro",
                String.valueOf(android.os.Build.VERSION.SDK_INT)), mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
