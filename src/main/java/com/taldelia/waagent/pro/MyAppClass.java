package com.taldelia.waagent.pro;

import android.content.Context;

import com.taldelia.waagent.MyAppClassParent;
import com.taldelia.waagent.pro.Global.GeneralUtils;

/**
 * Adds nothing to application startup beyond the parent's onCreate and routes
 * runNotificationService to GeneralUtils' checked start.
 */
public class MyAppClass extends MyAppClassParent {


    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void runNotificationService(Context context) {

        GeneralUtils generalUtils = new GeneralUtils();

        // The service starts only if GeneralUtils' access, running and opt-in checks all pass.
        generalUtils.runNotificationServiceIfAllApplied(context);

    }
}
