/*
 * Robolectric tests that drive the app lock from the lock tab (WALockFragment) through
 * CreateAuthActivity, AuthenticationActivity, LockService and ParentActivity, then check what
 * LockManager, AuthenticationSaving and LockSettingsSharedPrefs hold afterwards. Each activity is
 * built on its own, so a test hands results back itself by calling the tab's onActivityResult or
 * the shadow's receiveResult. Dialog choices, PIN entry, pattern drawing and main-looper idling
 * come from LockTestSupport. The service test runs a real background loop, so it waits in short
 * sleeps and counts the loop's threads across the whole JVM.
 */
package com.taldelia.waagent;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.taldelia.waagent.pro.ParentActivity;
import com.taldelia.waagent.pro.fragments.WALockFragment;
import com.taldelia.waagent.pro.waLockFeature.activities.AuthenticationActivity;
import com.taldelia.waagent.pro.waLockFeature.activities.CreateAuthActivity;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

import static com.taldelia.waagent.LockTestSupport.choose;
import static com.taldelia.waagent.LockTestSupport.drawPattern;
import static com.taldelia.waagent.LockTestSupport.enterPin;
import static com.taldelia.waagent.LockTestSupport.idle;
import static com.taldelia.waagent.LockTestSupport.latestDialog;
import static com.taldelia.waagent.LockTestSupport.lockTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * JUnit makes a new instance for each test, so these fields are rebuilt every time and the
     * LockManager is bound to that test's application.
     */
    private final android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private final LockManager lockManager = new LockManager(app);

    /**
     * Runs before every test, so each one starts from the same phone setup before touching the
     * lock state.
     */
    @Before
    public void phone() {
        LockTestSupport.phoneWithWhatsAppAndLockPermissions();
    }

    /**
     * Resolves a string resource used as an intent extra key or broadcast action, so assertions
     * use the same keys the app reads and sends.
     */
    private String extra(int key) {
        return app.getString(key);
    }

    /**
     * Puts WhatsApp under a PIN lock by writing the state directly, skipping the creation screens,
     * for tests that need a lock already on.
     */
    private void lockWhatsAppWithPin1234() {
        lockManager.setLockWA(true);
        lockManager.setUsePin(true);
        new AuthenticationSaving(app).savePin("1234");
    }

    /**
     * Each call takes the next recorded start from the activity's shadow, so repeated calls walk
     * through the starts in order and return null once none are left.
     */
    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void turningALockOnCreatesThePinAndStartsTheService() {
        // With no lock on, clicking the toggle opens the method dialog rather than a PIN check.
        WALockFragment tab = lockTab();
        tab.requireView().findViewById(R.id.toggle_lock_WhatsApp).performClick();
        assertEquals(app.getString(R.string.auth_method_dialog_title),
                ((android.widget.TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // The second choice in the method dialog leads to CreateAuthActivity in PIN mode, which
        // the two PIN entries below rely on.
        choose(1);

        Intent create = nextStarted(tab.requireActivity());
        assertEquals(CreateAuthActivity.class.getName(), create.getComponent().getClassName());
        CreateAuthActivity createAuth = Robolectric.buildActivity(CreateAuthActivity.class, create).setup().get();
        // The first entry sets the new PIN and the second confirms it; only after both does the
        // screen finish with RESULT_OK and store it.
        enterPin(createAuth, "1234");
        enterPin(createAuth, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(createAuth).getResultCode());
        assertEquals("1234", new AuthenticationSaving(app).getSavedPin());

        // The creation result is handed to the tab by hand; on RESULT_OK the tab starts
        // LockService, which the shadow records.
        tab.onActivityResult(app.getResources().getInteger(R.integer.authentication_created_request_code), Activity.RESULT_OK, null);
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(lockManager.getLockWA());

        // Backing out of changing the method, after picking the pattern, keeps the lock and the PIN.
        tab.requireView().findViewById(R.id.changeAuthLayout).performClick();
        // These two calls act as if the change screen had already switched the method to pattern,
        // so the cancel below has to put the PIN method back.
        lockManager.setUsePin(false);
        lockManager.setUsePattern(true);
        tab.onActivityResult(app.getResources().getInteger(R.integer.authentication_created_request_code), Activity.RESULT_CANCELED, null);
        assertTrue(lockManager.getLockWA());
        assertTrue(lockManager.getIsUsePin());
        assertEquals("1234", new AuthenticationSaving(app).getSavedPin());

        // A cancelled creation switches every lock off again.
        tab.onActivityResult(app.getResources().getInteger(R.integer.authentication_created_request_code), Activity.RESULT_CANCELED, null);
        // The click on the change row came before the first cancel only, so this same cancel now
        // counts as a failed creation rather than a backed-out change.
        assertFalse(lockManager.isThereAnyLockActivated());
        assertFalse(((ToggleButton) tab.requireView().findViewById(R.id.toggle_lock_WhatsApp)).isChecked());
    }

    @Test
    public void grantingTheOverlayPermissionGoesOnToTheMethod() {
        // Set before the tab is built, so the toggle stops at the overlay request instead of
        // reaching the method dialog.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        WALockFragment tab = lockTab();
        tab.requireView().findViewById(R.id.toggle_lock_WhatsApp).performClick();
        assertEquals(app.getString(R.string.overlay_permission_android_q_permission_msg),
                ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // The result code is RESULT_CANCELED, yet the method dialog follows, so the tab decides
        // from the permission it can now see and not from the code.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        tab.onActivityResult(app.getResources().getInteger(R.integer.SYSTEM_ALERT_WINDOW_REQUEST_CODE), Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.auth_method_dialog_title),
                ((android.widget.TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void withoutUsageAccessTheToggleAsksForIt() {
        // Sets the usage-stats operation to MODE_IGNORED for this app's uid and package, so the
        // toggle shows the usage-access request first.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_IGNORED);
        WALockFragment tab = lockTab();
        tab.requireView().findViewById(R.id.toggle_lock_WhatsApp).performClick();
        assertEquals(app.getString(R.string.usage_access_request_dialog_msg),
                ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void lockServiceLocksWhatsAppInFrontAndRelocksAtHomeAndScreenOff() throws Exception {
        lockWhatsAppWithPin1234();
        // Only create runs here, so the screen-off receiver is live before any start command
        // begins polling.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create();

        // An unlocked state followed by a screen-off broadcast; idle lets the receiver run on the
        // main looper, which relocks and stamps the time of returning home.
        lockManager.unlock();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(lockManager.isLocked());
        assertTrue(lockManager.getReturnedHomeTime() > 0);
        // The stamp left by the screen-off is cleared before the foreground polling part starts.
        lockManager.setReturningHomeTime(-1);

        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // A WhatsApp move-to-foreground event at the current time is what the service's polling
        // reads as WhatsApp being in front.
        usage.addEvent(WhatsAppPosts.WHATSAPP, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Threads from earlier tests live in the same JVM, so the count is taken as a baseline and
        // only the difference is checked.
        long loopsBefore = pollingLoops();
        service.startCommand(0, 1);
        // Started again, as the main screen and the lock tab do, it still polls with one loop.
        service.startCommand(0, 2);
        try {
            Intent lockScreen = null;
            // Polls for up to 100 × 20 ms = 2 s, because the lock screen is started from the
            // background loop and not in step with this thread.
            for (int i = 0; i < 100 && lockScreen == null; i++) {
                Thread.sleep(20);
                lockScreen = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(lockScreen);
            assertEquals(AuthenticationActivity.class.getName(), lockScreen.getComponent().getClassName());
            assertEquals(WhatsAppPosts.WHATSAPP, lockScreen.getStringExtra(extra(R.string.intent_extra_key_locked_app)));
            // Gives a second loop up to 2 s to end before asserting that exactly one loop is left
            // above the baseline.
            for (int i = 0; i < 100 && pollingLoops() - loopsBefore > 1; i++) {
                Thread.sleep(20);
            }
            assertEquals(1, pollingLoops() - loopsBefore);

            lockManager.unlock();
            // The launcher event is stamped 1 ms after the WhatsApp one, so it is the newest event
            // and reads as a return to the home screen.
            usage.addEvent("com.android.launcher3", System.currentTimeMillis() + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
            for (int i = 0; i < 100 && lockManager.isUnlocked(); i++) {
                Thread.sleep(20);
            }
            assertTrue(lockManager.isLocked());
        } finally {
            // Destroying in finally means a failed assertion cannot skip the service teardown.
            service.destroy();
        }
    }

    /**
     * Counts every live thread whose current stack holds a frame of a method named runForever, in
     * any class; one loop sleeping inside that method counts as 1.
     */
    private static long pollingLoops() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("runForever"))).count();
    }

    @Test
    public void rightPinUnlocksWrongPinIsRefusedAndOwnLockAskedOnResume() {
        lockWhatsAppWithPin1234();
        Intent intent = new Intent(app, AuthenticationActivity.class)
                .putExtra(extra(R.string.intent_extra_key_locked_app), WhatsAppPosts.WHATSAPP);
        // Built with WhatsApp as the locked app, so a correct PIN unlocks WhatsApp and sends the
        // unlock broadcast.
        AuthenticationActivity lock = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        enterPin(lock, "1111");
        assertEquals(app.getString(R.string.pin_no_match), ShadowToast.getTextOfLatestToast());
        // A wrong PIN only shows the no-match toast; the screen stays open for another try.
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertTrue(lockManager.isUnlocked());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(extra(R.string.INTENT_ACTION_UNLOCK), broadcasts.get(broadcasts.size() - 1).getAction());

        lockManager.setLockOurApp(true);
        lockManager.lock();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ParentActivity main = Robolectric.buildActivity(ParentActivity.class).setup().get();
        Intent ownLock = null;
        // The main screen may start several activities, so every recorded start is drained and the
        // last lock screen among them is kept.
        for (Intent started = nextStarted(main); started != null; started = nextStarted(main)) {
            if (AuthenticationActivity.class.getName().equals(started.getComponent().getClassName())) {
                ownLock = started;
            }
        }
        assertNotNull(ownLock);
        // The locked-app extra is this app's own package, which tells the lock screen apart from
        // the WhatsApp case above.
        assertEquals(app.getPackageName(), ownLock.getStringExtra(extra(R.string.intent_extra_key_locked_app)));
    }

    @Test
    public void turningTheLastLockOffAsksForThePinAndStopsTheService() {
        lockWhatsAppWithPin1234();
        WALockFragment tab = lockTab();
        // With a lock already on, the toggle first asks for the current PIN instead of switching
        // off at once.
        tab.requireView().findViewById(R.id.toggle_lock_WhatsApp).performClick();
        Intent check = nextStarted(tab.requireActivity());
        assertEquals(AuthenticationActivity.class.getName(), check.getComponent().getClassName());

        AuthenticationActivity lock = Robolectric.buildActivity(AuthenticationActivity.class, check).setup().get();
        enterPin(lock, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The lock screen's result intent is passed on too, together with the request code for
        // switching a lock off.
        tab.onActivityResult(app.getResources().getInteger(R.integer.authenticate_when_switching_locking_off_request_code),
                Activity.RESULT_OK, shadowOf(lock).getResultIntent());

        assertFalse(lockManager.isThereAnyLockActivated());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.app_lock_deactivaed),
                ((MaterialTextView) tab.requireView().findViewById(R.id.change_auth_value)).getText().toString());
    }

    @Test
    public void changingTheMethodAsksForTheSecretThenTheNewOneTwice() {
        lockWhatsAppWithPin1234();
        // The change-method extra makes CreateAuthActivity first ask for the current secret by
        // starting AuthenticationActivity.
        Intent change = new Intent(app, CreateAuthActivity.class).putExtra(extra(R.string.intent_key_to_change_auth), true);
        CreateAuthActivity createAuth = Robolectric.buildActivity(CreateAuthActivity.class, change).setup().visible().get();
        Intent check = nextStarted(createAuth);
        assertEquals(AuthenticationActivity.class.getName(), check.getComponent().getClassName());

        AuthenticationActivity lock = Robolectric.buildActivity(AuthenticationActivity.class, check).setup().get();
        enterPin(lock, "1234");
        // Delivers the PIN check's result to the change screen by hand; idle then runs the posted
        // work that opens the method dialog.
        shadowOf(createAuth).receiveResult(check, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        idle();
        // The first choice is the pattern method, which shows the pattern view.
        choose(0);
        assertEquals(View.VISIBLE, createAuth.findViewById(R.id.patternLockView).getVisibility());

        // Drawn once to set and once to confirm; the dot indexes 0, 1, 2 and 5 are stored joined
        // as "0125".
        drawPattern(createAuth, 0, 1, 2, 5);
        drawPattern(createAuth, 0, 1, 2, 5);
        assertEquals("0125", new AuthenticationSaving(app).getSavedPattern());
        assertTrue(lockManager.getIsUsePattern());
        assertEquals(Activity.RESULT_OK, shadowOf(createAuth).getResultCode());
    }

    @Test
    public void lockWhenDelayAndFingerprintSwitchAreStoredAndShown() {
        ShadowBiometricManager biometric = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        // BiometricManager reports that fingerprints can be used, so the tab shows the fingerprint
        // row.
        biometric.setCanAuthenticate(true);
        WALockFragment tab = lockTab();
        tab.requireView().findViewById(R.id.lockWhenLayout).performClick();
        // The third delay option stores 30000 ms and is shown as 30000 / 1000 = 30 seconds.
        choose(2);
        LockSettingsSharedPrefs settings = new LockSettingsSharedPrefs(app);
        assertEquals(30000, settings.getLockedWhen());
        assertEquals(app.getString(R.string.lock_when_for_seconds, 30L),
                ((MaterialTextView) tab.requireView().findViewById(R.id.lock_when_value)).getText().toString());

        SwitchMaterial fingerprint = tab.requireView().findViewById(R.id.fingerPrintSwitch);
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.useFingerprintLayout).getVisibility());
        fingerprint.performClick();
        assertTrue(settings.isUseFingerPrint());
        // A newly built tab reads the saved switch state back, so the setting outlives the view.
        assertTrue(((SwitchMaterial) lockTab().requireView().findViewById(R.id.fingerPrintSwitch)).isChecked());
    }
}
