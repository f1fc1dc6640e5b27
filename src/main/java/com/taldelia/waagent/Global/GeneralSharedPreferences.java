/*
 * Wraps one private SharedPreferences file, named per class by createSharedPrefsID, with typed
 * getters and setters for six keys. Every setter writes with apply(), which changes the in-memory
 * values at once and saves to disk in the background. The defaults decide first-run behaviour:
 * light theme, listener switch on, rate-us prompt on, and consent not given until it is recorded.
 */
package com.taldelia.waagent.Global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings and counters: theme, launches, the listener switch, detected messages, the
 * rate-us prompt and the privacy consent.
 */
public class GeneralSharedPreferences {

    private final SharedPreferences sharedPreferences;

    /**
     * These strings are the stored names. Renaming one leaves the saved value under the old name,
     * and the getter falls back to its default.
     */
    private final String KEY_DARK_THEME = "KEY_DARK_THEME";
    private final String KEY_LAUNCHES_COUNT = "KEY_LAUNCHES_COUNT";
    private final String KEY_NOTIFICATION_SERVICE_ACTIVATED = "KEY_NOTIFICATION_SERVICE_ACTIVATED";
    private final String KEY_TOTAL_DETECTED_MESSAGES = "KEY_TOTAL_DETECTED_MESSAGES";
    private final String KEY_SHOW_RATE_US_DIALOG = "KEY_SHOW_RATE_US_DIALOG";
    private final String KEY_PRIVACY_CONSENT = "KEY_PRIVACY_CONSENT";

    public GeneralSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(
                GeneralUtilsParent.createSharedPrefsID(context, GeneralSharedPreferences.class), Context.MODE_PRIVATE);
    }

    public boolean isDarkTheme() {
        return sharedPreferences.getBoolean(KEY_DARK_THEME, false);
    }

    public void setIsDarkTheme(boolean isDarkTheme) {
        sharedPreferences.edit().putBoolean(KEY_DARK_THEME, isDarkTheme).apply();
    }

    public int getLaunchesCount() {
        return sharedPreferences.getInt(KEY_LAUNCHES_COUNT, 0);
    }

    public void setLaunchesCountPlusOne() {
        // Reads the current count, which is 0 when never set, and stores that plus one, so the
        // first launch stores 1.
        sharedPreferences.edit().putInt(KEY_LAUNCHES_COUNT, getLaunchesCount() + 1).apply();
    }

    /**
     * The user's choice for the removed-messages listener; on until the user switches it off.
     */
    public boolean isUserActivatedService() {
        return sharedPreferences.getBoolean(KEY_NOTIFICATION_SERVICE_ACTIVATED, true);
    }

    /**
     * Writes the same key that isUserActivatedService reads, so passing false here turns the
     * user's listener choice off.
     */
    public void setNotificationServiceWorking(boolean working) {
        sharedPreferences.edit().putBoolean(KEY_NOTIFICATION_SERVICE_ACTIVATED, working).apply();
    }

    public int getTotalDetectedMessages() {
        return sharedPreferences.getInt(KEY_TOTAL_DETECTED_MESSAGES, 0);
    }

    public void setTotalDetectedMessagesPlusOne() {
        sharedPreferences.edit().putInt(KEY_TOTAL_DETECTED_MESSAGES, getTotalDetectedMessages() + 1).apply();
    }

    public boolean getShouldShowRateUsDialog() {
        return sharedPreferences.getBoolean(KEY_SHOW_RATE_US_DIALOG, true);
    }

    /**
     * Only ever stores false; nothing in this class turns the prompt back on.
     */
    public void setNotShowRateDialogAgain() {
        sharedPreferences.edit().putBoolean(KEY_SHOW_RATE_US_DIALOG, false).apply();
    }

    public boolean isPrivacyPolicyAccepted() {
        return sharedPreferences.getBoolean(KEY_PRIVACY_CONSENT, false);
    }

    /**
     * Consent can be recorded here but not withdrawn.
     */
    public void setPrivacyPolicyAccepted() {
        sharedPreferences.edit().putBoolean(KEY_PRIVACY_CONSENT, true).apply();
    }
}
