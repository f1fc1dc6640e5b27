/*
 * Checks whether the app is exempt from Android battery optimization and supplies the text and
 * settings navigation for a dialog about it. isIgnoredBatteryOptimization is the single source of
 * state: getDialogTitle and getDialogMessage each re-query it to choose between text for removing
 * an existing exemption and text for requesting one. goToWhiteList opens the system screen, and
 * building the dialog itself is left to subclasses.
 */
package com.taldelia.waagent.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;

public abstract class BatteryOptimizationUtilsParent {
    private final Activity activity;

    public BatteryOptimizationUtilsParent(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false below API 23 (M), where the PowerManager query does not exist, and also when
     * the system service lookup yields null, so callers treat both cases as not exempt.
     */
    public boolean isIgnoredBatteryOptimization() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {


            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

            if (pm != null) {
                return pm.isIgnoringBatteryOptimizations(activity.getPackageName());
            }
        }
        return false;
    }

    /**
     * First tries an intent carrying the app's package as data. If startActivity throws because
     * nothing accepts that form, it retries with the bare action, which opens the general list of
     * optimization settings.
     */
    protected void goToWhiteList() {
        String settingsCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            settingsCode = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS;
        else
            settingsCode = null;

        try {
            Intent intent = new Intent();
            intent.setAction(settingsCode);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(settingsCode);
            activity.startActivity(intent);
        }
    }

    /**
     * The app name is resolved from GeneralUtilsParent.getAppNameRes and passed as the format
     * argument to whichever string applies. This means the state is read again on every call
     * instead of being cached.
     */
    public String getDialogMessage() {
        if (isIgnoredBatteryOptimization()){
            return activity.getString(R.string.ask_user_confirm_allow_battery_opt,activity.getString(GeneralUtilsParent.getAppNameRes()));
        }else{
            return activity.getString(R.string.ignore_battery_opt_dialog_msg,activity.getString(GeneralUtilsParent.getAppNameRes()));
        }

    }

    protected String getDialogTitle() {
        if (isIgnoredBatteryOptimization()){
            return activity.getString(R.string.remove_from_bat_opti);
        }else{
            return activity.getString(R.string.ignore_battery_opt_title);
        }
    }

    public abstract AlertDialog getBatteryOptimizationAskingDialog();
}
