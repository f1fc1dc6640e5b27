/*
 * Reads the extras of the hosting activity's launch intent and sorts out why the authentication
 * screen was opened, returning one of the integer cause constants. Each private check fetches the
 * extras bundle again through getIntentBundle and answers false when there is no intent or no
 * extras. getCause runs those checks in a fixed priority order. getUnlockedToggleID separately
 * reads the toggle id extra that goes with the switch-off case.
 */
package com.taldelia.waagent.waLockFeature.activities.helpers;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.R;

public class AuthenticationCause {

    /**
     * Returned by getCause when none of the recognised extras are present or matching.
     */
    public static final int UNDEFINED_CAUSE = -1;
    public static final int TO_CHANGE_AUTH= 1;
    public static final int TO_SWITCH_OFF_TOGGLE = 2;
    public static final int TO_UNLOCK_APP = 3;
    public static final int TO_OPEN_INTRUDERS_ACTIVITY = 4;
    public static final int TO_UNLOCK_OUR_APP = 5;

    private AppCompatActivity appCompatActivity;

    public AuthenticationCause(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    private Bundle getIntentBundle() {
        Intent intent = appCompatActivity.getIntent();
        Bundle intentBundle = null;
        if (intent != null) {
            intentBundle = intent.getExtras();
        }
        return intentBundle;
    }

    private boolean isLaunchedToChangeAuth() {
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            return bundle.getBoolean(appCompatActivity.getString(R.string.intent_key_to_change_auth), false);
        }
        return false;
    }

    private boolean isLaunchedToUnlockApp() {
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            // Only the presence of the locked-app key counts here, not its value.
            // isLaunchedToUnLockOurApp compares the value.
            return bundle.containsKey(appCompatActivity.getString(R.string.intent_extra_key_locked_app));
        }
        return false;
    }

    private boolean isLaunchedDueToSwitchOff() {
        String key = appCompatActivity.getString(R.string.intent_extra_key_check_auth_when_switch_selected_off);
        String value = appCompatActivity.getString(R.string.intent_extra_value_check_auth_when_switch_selected_off);

        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            // The empty-string default keeps equals from being called on null when the key is
            // missing.
            String bundleValue = bundle.getString(key, "");
            return bundleValue.equals(value);
        }
        return false;
    }

    private boolean isLaunchedToUnLockOurApp() {
        if (isLaunchedToUnlockApp()) {
            Bundle bundle = getIntentBundle();
            if (bundle != null) {
                String packageName = bundle.getString(appCompatActivity.getString(R.string.intent_extra_key_locked_app), "");
                // True only when the locked package named in the intent is this app's own package.
                return (packageName.equals(appCompatActivity.getPackageName()));
            }
        }
        return false;
    }

    private boolean isLaunchedToOpenIntruderActivity() {
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            return bundle.getBoolean(appCompatActivity.getString(R.string.intent_extra_launched_due_open_intruder_activity), false);
        }

        return false;
    }

    /**
     * Priority: change-auth wins outright. The locked-app key counts as an unlock request only
     * while the intruder flag is false. For example, extras holding a locked app plus the intruder
     * flag set to true skip the unlock branch and fall to the switch-off check, then to
     * TO_OPEN_INTRUDERS_ACTIVITY.
     */
    public int getCause() {
        if (isLaunchedToChangeAuth()) {
            return TO_CHANGE_AUTH;
        } else if ((isLaunchedToUnlockApp()) && !isLaunchedToOpenIntruderActivity()) {
            if (isLaunchedToUnLockOurApp()) {
                return TO_UNLOCK_OUR_APP;
            } else {
                return TO_UNLOCK_APP;
            }
        } else if (isLaunchedDueToSwitchOff()) {
            return TO_SWITCH_OFF_TOGGLE;
        } else if (isLaunchedToOpenIntruderActivity()) {
            return TO_OPEN_INTRUDERS_ACTIVITY;
        } else {
            return UNDEFINED_CAUSE;
        }

    }

    /**
     * Gives -1 when the intent has no extras or the toggle key is absent.
     */
    public int getUnlockedToggleID() {
        Bundle bundle = getIntentBundle();
        int id = -1;
        if (bundle != null) {
            id = bundle.getInt(appCompatActivity.getString(R.string.intent_key_which_toggle_checked_off), -1);
        }
        return id;
    }

}
