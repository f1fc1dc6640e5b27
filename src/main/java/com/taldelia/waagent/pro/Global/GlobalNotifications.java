package com.taldelia.waagent.pro.Global;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldelia.waagent.Global.GlobalNotificationsParent;
import com.taldelia.waagent.pro.ParentActivity;

/**
 * Builds the tap action for notifications and answers the running checks for the parent by
 * delegating to one GeneralUtils instance made in the constructor.
 */
public class GlobalNotifications extends GlobalNotificationsParent {

    private final GeneralUtils generalUtils;
    private final Context context;

    public GlobalNotifications(Context context) {
        super(context);
        this.context = context;
        generalUtils = new GeneralUtils();

    }

    @Override
    public PendingIntent getPendingIntent() {

        Intent navigateIntent = new Intent(context, ParentActivity.class);

        // NEW_TASK together with CLEAR_TASK clears the existing task before ParentActivity starts,
        // so a tap lands on a fresh main screen.
        navigateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls return the same
        // PendingIntent, with its intent data updated to the latest values.
        return PendingIntent.getActivity(context,0,navigateIntent,PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public boolean isAppLockRunning() {

        return generalUtils.isAppLockRunning(context);
    }

    @Override
    public boolean isRemovedFeatureRunning() {

        return generalUtils.isRemovedFeatureRunning(context);
    }


}
