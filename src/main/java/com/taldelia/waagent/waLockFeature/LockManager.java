/*
 * Keeps the lock state in a private SharedPreferences file. It records which apps are locked (WA,
 * WA business and this app), whether a PIN or a pattern is in use, a locked/unlocked flag, and the
 * time the user returned home. itIsLockTiming combines that return time with the delay stored by
 * LockSettingsSharedPrefs to decide whether the lock should show again. Toggle view ids reach the
 * per-app flags through operateOnSpecificApp. Every boolean defaults to false, and writes use
 * apply(), so later reads see them at once.
 */
package com.taldelia.waagent.waLockFeature;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;

public class LockManager {
    final String TAG = "loc_ma";

    private final String PREF_ID = "lock_manager_pref";

    private final String IS_USE_PIN_KEY = "is_use_pin_key";
    private final String IS_USE_PATTERN_KEY = "is_use_pattern_key";

    private final String IS_LOCK_WA_KEY = "IS_LOCK_WA_KEY";
    private final String IS_LOCK_WA_BUSINESS_KEY = "IS_LOCK_WA_BUSINESS_KEY";
    private final String IS_LOCK_OUR_APP_KEY = "IS_LOCK_OUR_APP_KEY";
    private final String SET_UNLOCK_KEY = "SET_UNLOCK_KEY";


    private final String KEY_RETURNED_HOME_TIME = "KEY_RETURNED_HOME_TIME";

    private SharedPreferences sharedPreferences;

    private Context context;

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public LockManager(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(GeneralUtilsParent.createSharedPrefsID(context, LockManager.class), Context.MODE_PRIVATE);
    }

    /**
     * Clears the three per-app flags and the PIN/pattern choice so they all read back as false.
     * SET_UNLOCK_KEY and the returned-home time are left as they are.
     */
    public void deActivateLock() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(IS_LOCK_WA_KEY);
        editor.remove(IS_LOCK_WA_BUSINESS_KEY);
        editor.remove(IS_LOCK_OUR_APP_KEY);
        editor.remove(IS_USE_PIN_KEY);
        editor.remove(IS_USE_PATTERN_KEY);
        editor.apply();
    }

    public void setUsePattern(boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_USE_PATTERN_KEY, value);
        editor.apply();
    }



    public boolean getIsUsePattern() {
        return sharedPreferences.getBoolean(IS_USE_PATTERN_KEY, false);
    }



    public void setUsePin(boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_USE_PIN_KEY, value);
        editor.apply();
    }

    public boolean getIsUsePin() {
        return sharedPreferences.getBoolean(IS_USE_PIN_KEY, false);
    }

    public void setLockOurApp(boolean shouldLock){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_LOCK_OUR_APP_KEY, shouldLock);
        editor.apply();
    }
    public boolean getLockOurApp(){
        return sharedPreferences.getBoolean(IS_LOCK_OUR_APP_KEY, false);
    }

    public void setLockWA(boolean shouldLock){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_LOCK_WA_KEY, shouldLock);
        editor.apply();
    }

    public boolean getLockWA(){
        return sharedPreferences.getBoolean(IS_LOCK_WA_KEY, false);
    }

    public void setLockWABusiness(boolean shouldLock){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_LOCK_WA_BUSINESS_KEY, shouldLock);
        editor.apply();
    }
    public boolean getLockWABusiness(){
        return sharedPreferences.getBoolean(IS_LOCK_WA_BUSINESS_KEY, false);
    }

    /**
     * SET_UNLOCK_KEY holds the inverse of "locked": false means locked and true means unlocked.
     */
    public void lock(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SET_UNLOCK_KEY,false);
        editor.apply();
    }

    public void unlock(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SET_UNLOCK_KEY,true);
        editor.apply();
    }

    public boolean isLocked(){
        // A missing key reads as false, so before any lock() or unlock() call the state counts as
        // locked.
        return !sharedPreferences.getBoolean(SET_UNLOCK_KEY,false);
    }

    public boolean isUnlocked(){
        return !isLocked();
    }




    /**
     * -1 means no return time has been recorded, and itIsLockTiming treats that as time to lock.
     */
    public long getReturnedHomeTime() {
        return sharedPreferences.getLong(KEY_RETURNED_HOME_TIME, -1);
    }

    public void setReturningHomeTime(long returningHomeTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_RETURNED_HOME_TIME, returningHomeTime);
        editor.apply();
    }

    /**
     * Example: with a return time of 10,000 ms and a delay of 30,000 ms, this returns true only
     * once the clock passes 40,000. At exactly 40,000 the strict comparison still gives false.
     * With the default delay of 0, any later moment counts.
     */
    public boolean itIsLockTiming(){
        boolean isLockTimeNow = false;
        long returnedHomeTime = getReturnedHomeTime();
        if ( returnedHomeTime== -1) {
            isLockTimeNow =  true;
        } else {

            // A fresh settings object is created on each call, so the delay read is always the one
            // currently stored.
            LockSettingsSharedPrefs lockSettingsSharedPrefs = new LockSettingsSharedPrefs(context);
            long timeExpirationPeriod = lockSettingsSharedPrefs.getLockedWhen();


            if (System.currentTimeMillis() > returnedHomeTime + timeExpirationPeriod) {
                isLockTimeNow = true;
            }
        }
        return isLockTimeNow;
    }

    /**
     * True when at least one of the three per-app flags is set, whatever the PIN/pattern choice.
     */
    public boolean isThereAnyLockActivated() {
        return getLockWA() || getLockWABusiness() || getLockOurApp();
    }


    /**
     * True only when WA or WA business is locked while this app's own lock is off. It is false
     * when this app is locked or when none of the three is locked.
     */
    public boolean shouldAuthenticateIntrudersActivity() {
        return (getLockWA() || getLockWABusiness())
                && !getLockOurApp();
    }



    public void lockAppropriateApp(int toggleId) {
        operateOnSpecificApp(toggleId, true);
    }

    public void unlockAppropriateApp(int toggleId) {
        operateOnSpecificApp(toggleId, false);
    }

    /**
     * Toggle ids other than the three lock toggles fall to default and change nothing.
     */
    private void operateOnSpecificApp(int toggleId, boolean operationValue) {
        switch (toggleId) {
            case R.id.toggle_lock_ourApp:
                setLockOurApp(operationValue);
                break;

            case R.id.toggle_lock_WhatsApp:
                setLockWA(operationValue);
                break;

            case R.id.toggle_lock_WhatsApp_business:
                setLockWABusiness(operationValue);
                break;

            default:
                break;
        }
    }
}
