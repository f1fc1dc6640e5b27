/*
 * Supplies the two boot hooks of BootCompletedReceiversParent. The notification service is started
 * only when GeneralUtils' checks all pass, while the lock service is started with no check here.
 */
package com.taldelia.waagent.pro;

import android.content.Context;

import com.taldelia.waagent.BootCompletedReceiversParent;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.pro.Global.GeneralUtils;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;

public class BootCompletedReceivers extends BootCompletedReceiversParent {

    @Override
    public void startNotificationListenerService(Context context) {
        // A fresh GeneralUtils is created on each call; it keeps no fields, so no state carries
        // over.
        GeneralUtils generalUtils = new GeneralUtils();
        generalUtils.runNotificationServiceIfAllApplied(context);
    }

    @Override
    public void startLockService(Context context) {

        GeneralUtilsParent.startService(context, LockService.class);
    }
}
