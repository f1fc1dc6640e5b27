/*
 * Helpers that act for the user and for the device in the lock tests: granting the phone state the
 * lock needs, hosting the lock fragment, answering dialogs, tapping PIN keys and drawing patterns.
 * Each helper that triggers UI work ends by draining the main looper through idle, so callers can
 * assert on the outcome at once.
 */
package com.taldelia.waagent;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.taldelia.waagent.pro.fragments.WALockFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/** What the lock tests do as the user and as the phone. */
public class LockTestSupport {

    /** WhatsApp installed, usage access and the overlay permission granted. */
    static void phoneWithWhatsAppAndLockPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        WhatsAppPosts.installWhatsApp();
        // The usage-stats app-op is set for this process's uid and this app's package name.
        shadowOf((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    static WALockFragment lockTab() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WALockFragment fragment = new WALockFragment();
        // commitNow attaches the fragment synchronously; idle then runs whatever the fragment
        // posted to the main looper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest single-choice dialog and presses OK. */
    static void choose(int item) {
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        // The view argument is null and the id equals the position; OK is pressed afterwards to
        // confirm the chosen position.
        list.performItemClick(null, item, item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void enterPin(Activity activity, String pin) {
        int[] buttons = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
                R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};
        for (char digit : pin.toCharArray()) {
            // Each character must be a digit: its offset from '0' indexes the button array, so "7"
            // clicks btnSeven, and any other character falls outside the array.
            activity.findViewById(buttons[digit - '0']).performClick();
        }
        idle();
    }

    /** Draws through the given dots (row * 3 + column) of a 300 x 300 pattern view. */
    static void drawPattern(Activity activity, int... dots) {
        PatternLockView view = activity.findViewById(R.id.patternLockView);
        // A fixed 300 by 300 layout gives each dot a 100-pixel cell; an unlaid-out view would have
        // no size to hit.
        view.layout(0, 0, 300, 300);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot presses down and later dots move; all events share one timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, time, action, dots[i]);
        }
        touch(view, time, MotionEvent.ACTION_UP, dots[dots.length - 1]);
        idle();
    }

    private static void touch(View view, long time, int action, int dot) {
        // Maps a dot to its cell centre: dot 7 is column 1, row 2, so x = 150 and y = 250.
        float x = 50 + 100 * (dot % 3);
        float y = 50 + 100 * (dot / 3);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }
}
