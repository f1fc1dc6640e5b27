package com.taldelia.waagent.pro.Global;

import android.app.Activity;
import android.content.Context;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;
import com.taldelia.waagent.pro.waRemovedFeature.services.MyNotificationListenerService;
import com.taldelia.waagent.waRemovedFeature.Utils;

/**
 * Fills in the parent's service hooks for this build. The running checks pass the concrete service
 * classes to isMyServiceRunning, and the notification service is started only when three
 * conditions hold together.
 */
public class GeneralUtils extends GeneralUtilsParent {


    public GeneralUtils(){}


    @Override
    public boolean isAppLockRunning(Context context) {

        // The answer depends only on whether LockService is running, not on any lock settings.
        return isMyServiceRunning(context, LockService.class);
    }

    @Override
    public boolean isRemovedFeatureRunning(Context context) {
        return isMyServiceRunning(context, MyNotificationListenerService.class);
    }


    @Override
    public void runNotificationServiceIfAllApplied(Context applicationContext) {

        boolean isNotificationAccessAllowed = Utils.isNotificationPermissionGranted(applicationContext);
        boolean isNotificationServiceRunning = isRemovedFeatureRunning(applicationContext);

        boolean isUserActivatedNotificationService =
                new GeneralSharedPreferences(applicationContext).isUserActivatedService();

        // All three must hold: access granted, service not already running, and the user having
        // switched it on. Example: access granted and the user opted in, but the service is
        // running, gives false for the middle check, so no second start is made.
        if(isNotificationAccessAllowed && !isNotificationServiceRunning && isUserActivatedNotificationService
        ){
                startService(applicationContext, MyNotificationListenerService.class);
        }

    }

    @Override
    public void openSubActivity(Activity activity) {
    }


}
