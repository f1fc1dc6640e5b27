/*
 * Stores the lock PIN and pattern strings in a private SharedPreferences file whose name is built
 * by GeneralUtilsParent.createSharedPrefsID for this class. The constructor opens that file, and
 * each getter returns an empty string when nothing has been saved yet.
 */
package com.taldelia.waagent.waLockFeature;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelia.waagent.Global.GeneralUtilsParent;

public class AuthenticationSaving
{
    SharedPreferences sharedPreferences;
    private Context context;

    final String PREF_ID = "auth_id";

    // KEYs for data inside that shared preferences.
    final String PIN_KEY = "my_pin_key";
    final String PATTERN_KEY = "my_pattern_key";

    public AuthenticationSaving(Context context) {
        prepareSaving(context);
    }

    private void prepareSaving(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(GeneralUtilsParent.createSharedPrefsID(context, AuthenticationSaving.class), Context.MODE_PRIVATE);
    }

    /**
     * Removes the saved PIN and pattern together. apply() makes the change visible to later reads
     * at once but writes it to disk in the background.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public String getSavedPin() {
        return sharedPreferences.getString(PIN_KEY, "");
    }

    public void savePin(String pin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PIN_KEY, pin);
        editor.apply();
    }

    public String getSavedPattern() {
        return sharedPreferences.getString(PATTERN_KEY, "");
    }

    public void savePattern(String pattern) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PATTERN_KEY, pattern);
        editor.apply();
    }
}
