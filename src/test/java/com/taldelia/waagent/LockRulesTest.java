/*
 * Drives the app-lock rules through Robolectric: LockManager's locked state, lock timing and
 * per-app toggles, then CreateAuthActivity's two-entry setup for a PIN and for a pattern. The
 * creation tests share createAuth, which stores the chosen method before the screen is built, and
 * hint, which reads the prompt line the screen uses for feedback. Input goes through
 * LockTestSupport's enterPin and drawPattern, which click or touch real views and drain the main
 * looper so results can be read at once.
 */
package com.taldelia.waagent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldelia.waagent.pro.waLockFeature.activities.CreateAuthActivity;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.taldelia.waagent.LockTestSupport.drawPattern;
import static com.taldelia.waagent.LockTestSupport.enterPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockStateAndTiming() {
        // A fresh LockManager is expected to start locked and already due to lock.
        LockManager lockManager = new LockManager(app);
        assertTrue(lockManager.isLocked());
        assertTrue(lockManager.itIsLockTiming());
        lockManager.unlock();
        assertTrue(lockManager.isUnlocked());

        // With a 30000 ms delay, a return just now is not yet due, while one 31000 ms ago is past
        // the delay by 1000 ms and is.
        new LockSettingsSharedPrefs(app).setLockWhen(30000);
        lockManager.setReturningHomeTime(System.currentTimeMillis());
        assertFalse(lockManager.itIsLockTiming());
        lockManager.setReturningHomeTime(System.currentTimeMillis() - 31000);
        assertTrue(lockManager.itIsLockTiming());

        assertFalse(lockManager.isThereAnyLockActivated());
        // Locking the business toggle sets only its own flag; the plain WhatsApp flag stays off,
        // and unlocking it leaves no lock active.
        lockManager.lockAppropriateApp(R.id.toggle_lock_WhatsApp_business);
        assertTrue(lockManager.getLockWABusiness());
        assertFalse(lockManager.getLockWA());
        assertTrue(lockManager.isThereAnyLockActivated());
        lockManager.unlockAppropriateApp(R.id.toggle_lock_WhatsApp_business);
        assertFalse(lockManager.isThereAnyLockActivated());
    }

    /**
     * Stores exactly one method before building the screen: PIN when pin is true, pattern
     * otherwise. The extra names the WhatsApp toggle as the app being locked.
     */
    private CreateAuthActivity createAuth(boolean pin) {
        LockManager lockManager = new LockManager(app);
        lockManager.setUsePin(pin);
        lockManager.setUsePattern(!pin);
        Intent intent = new Intent(app, CreateAuthActivity.class)
                .putExtra(app.getString(R.string.intent_extra_key_locked_app), R.id.toggle_lock_WhatsApp);
        return Robolectric.buildActivity(CreateAuthActivity.class, intent).setup().get();
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fingerprintHint)).getText().toString();
    }

    @Test
    public void pinIsTakenTwiceAndAMismatchIsRefused() {
        CreateAuthActivity create = createAuth(true);
        enterPin(create, "1234");
        assertEquals(app.getString(R.string.enter_auth_second_time), hint(create));
        assertFalse(create.isFinishing());

        // A differing second entry shows the mismatch prompt, saves nothing and keeps the screen
        // open.
        enterPin(create, "4321");
        assertEquals(app.getString(R.string.pin_no_match), hint(create));
        assertEquals("", new AuthenticationSaving(app).getSavedPin());
        assertFalse(create.isFinishing());

        // This third entry is compared with the first, so the first entry survives a mismatch;
        // only now is the PIN saved and RESULT_OK set.
        enterPin(create, "1234");
        assertEquals("1234", new AuthenticationSaving(app).getSavedPin());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    @Test
    public void patternNeedsFourDots() {
        CreateAuthActivity create = createAuth(false);
        assertEquals(View.VISIBLE, create.findViewById(R.id.patternLockView).getVisibility());
        // Three dots are one short of the minimum: a toast refuses them and the confirmation
        // prompt does not appear.
        drawPattern(create, 0, 1, 2);
        assertEquals(app.getString(R.string.minimum_pattern_dots_limit), ShadowToast.getTextOfLatestToast());
        assertNotEquals(app.getString(R.string.enter_auth_second_time), hint(create));

        drawPattern(create, 0, 4, 8, 7);
        assertEquals(app.getString(R.string.enter_auth_second_time), hint(create));
        // The saved pattern is the dot indices joined in drawing order, so 0, 4, 8, 7 becomes
        // "0487".
        drawPattern(create, 0, 4, 8, 7);
        assertEquals("0487", new AuthenticationSaving(app).getSavedPattern());
    }
}
