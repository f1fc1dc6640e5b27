/*
 * Maps each lockable app to its display name and icon. Lookups go either by toggle view id or by
 * the package name carried in a lock-screen activity's intent. Three parallel arrays (toggle ids,
 * icons and name strings) and the package array built in the constructor share one index per app:
 * WA, then WA business, then this app. Each lookup finds that index by linear search and returns
 * null or -1 when the toggle or package is unknown.
 */
package com.taldelia.waagent.waLockFeature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;

public class LockedAppResourcesUtils {

    private Context context;

    /**
     * The order here must match appsIcons, appsNames and appsPackages. Reordering one array
     * without the others pairs an app with the wrong name or icon.
     */
    private final int[] togglesId = {
            R.id.toggle_lock_WhatsApp,
            R.id.toggle_lock_WhatsApp_business,
            R.id.toggle_lock_ourApp
    };

    private final int[] appsIcons = {
            R.drawable.whatsapp_icon,
            R.drawable.whatsappbusiness_icon,
            R.mipmap.ic_launcher_round
    };

    private final int[] appsNames = {
            R.string.whatsApp_app_name,
            R.string.whatsApp_business_app_name,
            GeneralUtilsParent.getAppNameRes()
    };

    private String[] appsPackages;

    public LockedAppResourcesUtils(Context context) {
        this.context = context;
        Context appContext = context.getApplicationContext();



        // Built in the constructor because the strings need a Context. The last entry is this
        // app's own package, so a lock screen raised for this app resolves to index 2.
        this.appsPackages = new String[]{
                appContext.getString(R.string.WA_PACKAGE_NAME),
                appContext.getString(R.string.WA_BUSINESS_PACKAGE_NAME),
                appContext.getPackageName()
        };
    }

    public String getAppNameUsingToggleID(int toggleId) {
        String appName = null;
        int seekIndex = getIdPosition(toggleId);
        if(seekIndex!=-1){
            appName = context.getApplicationContext().getString(appsNames[seekIndex]);
        }
        return appName;
    }

    public int getAppIconUsingToggleID(int toggleId) {
        int appIconID = -1;
        int seekIndex = getIdPosition(toggleId);
        if(seekIndex!=-1){
            appIconID = appsIcons[seekIndex];
        }
        return appIconID;
    }

    private String getAppNameUsingPackageName(String packageName) {
        String appName = null;
        int seekIndex = getPackageNamePosition(packageName);
        if(seekIndex!=-1){
            appName = context.getApplicationContext().getString(appsNames[seekIndex]);
        }
        return appName;
    }

    /**
     * Returns null when the intent has no locked-app extra or names a package outside the three
     * known ones.
     */
    public String getAppNameUsingActivityIntent(Activity activity) {
        String appName = null;
        if(appsPackages!=null) {
            appName = getAppNameUsingPackageName(getAppPackagePassedToIntent(activity));
        }
        return appName;
    }

    /**
     * -1 means no icon was found, and callers need to check for it before using the value as a
     * resource id.
     */
    public int getAppIconUsingActivityIntent(Activity activity) {
        int appIconID = -1;
        int seekIndex = getPackageNamePosition(getAppPackagePassedToIntent(activity));
        if(seekIndex!=-1){
            appIconID = appsIcons[seekIndex];
        }
        return appIconID;
    }



    private int getIdPosition(int toggleId) {
        for(int i = 0; i < togglesId.length; i++) {
            if(togglesId[i] == toggleId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * equals is called on the array entry, so a null packageName never matches and does not throw.
     */
    private int getPackageNamePosition(String packageName) {
        for(int i = 0; i < appsPackages.length; i++) {
            if(appsPackages[i].equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the extra that LockScreenInitializerParent writes under the same string-resource key.
     * Returns null when there is no intent, no extras or no such key.
     */
    private String getAppPackagePassedToIntent(Activity activity) {
        String pk = null;
        Intent intent = activity.getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pk = bundle.getString(activity.getString(R.string.intent_extra_key_locked_app), null);
            }
        }
        return pk;
    }
}
