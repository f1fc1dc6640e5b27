/*
 * Holds one intruder-selfie record, a timestamp plus the name of the app that was being opened,
 * and turns it into a display sentence. getIntruderSelfieInfoText compares the stored name with
 * two app names read from string resources and with this app's own name, then fills the matching
 * string template with the name and the formatted time.
 */
package com.taldelia.waagent.waLockFeature.lockEventsHandling;

import android.content.Context;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Utils;

public class IntruderSelfie {


    final int WHATSAPP_NAME_RESOURCE = R.string.whatsApp_app_name;
    final int WHATSAPP_BUSINESS_NAME_RESOURCE = R.string.whatsApp_business_app_name;
     private long selfieTime;
     private String appName;//must be also capable of saving WABusiness ones

    public IntruderSelfie(long selfieTime, String appName) {
        this.selfieTime = selfieTime;
        this.appName = appName;
    }

    /**
     * The checks run in this order. A name equal to either listed app gives the text with name and
     * time, and a name equal to this app's own name gives the text with time only. A null name
     * gives the change-auth text, and any other name returns null.
     */
    public String getIntruderSelfieInfoText(Context context){
        if (isNormalApp(context)){
            return context.getString(R.string.intruder_selfie_info_normal_app,getAppName(),getSelfieTimeText());
        }else if (isOurApp(context)){
            return context.getString(R.string.intruder_selfie_info_our_app,getSelfieTimeText());
        }else if (getAppName() == null){
            return context.getString(R.string.intruder_selfie_info_change_auth);
        }
        return null;
    }

    private String getSelfieTimeText(){
        return Utils.getDateFromTimeStampUntilSeconds(getSelfieTime());
    }


    private long getSelfieTime() {
        return selfieTime;
    }

    private String getAppName() {
        return appName;
    }


    private boolean isNormalApp(Context context) {
        String[] names = initializeAppNames(context);
        for (String name : names) {
            if (getAppName() != null && getAppName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isOurApp(Context context) {
        if (getAppName() != null && getAppName().equals(context.getString(GeneralUtilsParent.getAppNameRes()))) {
            return true;
        } else {
            return false;
        }
    }

    private String[] initializeAppNames(Context context) {
        String[] list = {context.getString(WHATSAPP_NAME_RESOURCE), context.getString(WHATSAPP_BUSINESS_NAME_RESOURCE)};
        return list;
    }
}
