/*
 * Holds the user's lock settings in a private SharedPreferences file: the delay before relocking,
 * whether fingerprint unlock and intruder selfies are enabled, and a wrong-attempt count.
 * LockManager.itIsLockTiming reads the delay on each check, and Utils.getLockWhenHumanDate formats
 * the same millisecond value for display. Each getter returns a fixed default when its key is
 * absent.
 */
package com.taldelia.waagent.waLockFeature;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelia.waagent.Global.GeneralUtilsParent;

public class LockSettingsSharedPrefs {
    private SharedPreferences sharedPreferences;

    private final String LOCK_WHEN_VALUE = "LOCK_WHEN_VALUE";

    private final String USE_FINGER_PRINT_KEY = "USE_FINGER_PRINT_KEY";

    private final String TAKE_INTRUDER_SELFIE = "TAKE_INTRUDER_SELFIE";

    private final String KEY_WRONG_ATTEMPTS = "KEY_WRONG_ATTEMPTS";

    public LockSettingsSharedPrefs(Context context) {
        this.sharedPreferences = context.getSharedPreferences(GeneralUtilsParent.createSharedPrefsID(context, LockSettingsSharedPrefs.class), Context.MODE_PRIVATE);
    }

    /**
     * The value is in milliseconds. The default 0 shows as the "immediately" string in
     * getLockWhenHumanDate, and it makes itIsLockTiming lock as soon as the clock moves past the
     * return time.
     */
    public long getLockedWhen() {
        return sharedPreferences.getLong(LOCK_WHEN_VALUE, 0);
    }

    public void setLockWhen(long millis) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LOCK_WHEN_VALUE, millis);
        editor.apply();
    }

    public boolean isUseFingerPrint() {
        return sharedPreferences.getBoolean(USE_FINGER_PRINT_KEY, false);
    }

    public void setUseFingerPrint(boolean isOrNot) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(USE_FINGER_PRINT_KEY, isOrNot);
        editor.apply();
    }


    public boolean isTakeIntruderSelfie() {
        return sharedPreferences.getBoolean(TAKE_INTRUDER_SELFIE, false);
    }

    public void setTakeIntruderSelfie(boolean takeIntruderSelfie) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAKE_INTRUDER_SELFIE, takeIntruderSelfie);
        editor.apply();
    }



    /**
     * -1 means no value is stored, which is the same state removeMinimumWrongAttempts returns to.
     */
    public int getWrongAttempts() {
        return sharedPreferences.getInt(KEY_WRONG_ATTEMPTS, -1);
    }

    /**
     * Stores whatever number is passed. A stored -1 reads back the same as no value.
     */
    public void setWrongAttempts(int minimumAttempts) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_WRONG_ATTEMPTS, minimumAttempts);
        editor.apply();
    }

    public void removeMinimumWrongAttempts() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_WRONG_ATTEMPTS);
        editor.apply();
    }
}
