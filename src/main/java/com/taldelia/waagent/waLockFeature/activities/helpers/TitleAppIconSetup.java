/*
 * Fills the authentication screen's title text and app icon according to the cause that
 * AuthenticationCause reports for the same activity. The constructor builds that cause reader and
 * a LockedAppResourcesUtils from the activity. setupBoth then switches on the cause and calls one
 * title setter and one icon setter for each case. In the unlock cases the name and icon come from
 * the launching intent, and in the switch-off case from the toggle id extra. UNDEFINED_CAUSE
 * matches no case, so both views are left as they are.
 */
package com.taldelia.waagent.waLockFeature.activities.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockedAppResourcesUtils;

public class TitleAppIconSetup {

    private AppCompatActivity authenticationActivity;
    private AuthenticationCause authenticationCause;
    private LockedAppResourcesUtils lockedAppResourcesUtils;

    private TextView title;
    private ImageView appIcon;



    public TitleAppIconSetup(AppCompatActivity authenticationActivity, TextView authenticationTitle, ImageView appIcon){
        this.authenticationActivity = authenticationActivity;
        authenticationCause = new AuthenticationCause(authenticationActivity);
        lockedAppResourcesUtils = new LockedAppResourcesUtils(authenticationActivity);

        this.title = authenticationTitle;
        this.appIcon = appIcon;
    }


    /**
     * TO_UNLOCK_OUR_APP falls through and gets the same title and icon handling as TO_UNLOCK_APP.
     */
    public void setupBoth() {
        switch (authenticationCause.getCause()) {
            case AuthenticationCause.TO_CHANGE_AUTH:
                setTitleToChangeAuth();
                // No single app is involved in changing the method, so the icon view is removed
                // from the layout.
                appIcon.setVisibility(View.GONE);
                break;
            case AuthenticationCause.TO_SWITCH_OFF_TOGGLE:
                // May be -1 when the toggle extra is missing. It is passed unchanged to both
                // lookups.
                int appID = authenticationCause.getUnlockedToggleID();
                setTitleTextToSwitchOff(appID);
                setAppIconForSwitchOff(appID);
                break;
            case AuthenticationCause.TO_UNLOCK_OUR_APP:
            case AuthenticationCause.TO_UNLOCK_APP:
                setTitleTextToUnlockApp();
                setAppIconToUnlockApp();
                break;
            case AuthenticationCause.TO_OPEN_INTRUDERS_ACTIVITY:
                setTitleTextToOpenIntruderActivity();
                appIcon.setImageResource(R.mipmap.ic_launcher_round);
                break;
        }
    }


    /**
     * A result of -1 from the intent lookup makes setAppIcon hide the view.
     */
    private void setAppIconToUnlockApp() {
        int appIconResID = lockedAppResourcesUtils.getAppIconUsingActivityIntent(authenticationActivity);
        setAppIcon(appIconResID);
    }


    /**
     * PIN is tested before pattern, so the PIN wording wins if both flags are set. With neither
     * flag set, the generic wording is used.
     */
    private void setTitleToChangeAuth() {
        LockManager lockManager = new LockManager(authenticationActivity);
        if (lockManager.getIsUsePin()) {
            String authMethod = authenticationActivity.getString(R.string.auth_method_pin);
            title.setText(authenticationActivity.getString(R.string.confirm_pin_to_change_auth_text, authMethod));
        } else if (lockManager.getIsUsePattern()) {
            String authMethod = authenticationActivity.getString(R.string.auth_method_pattern);
            title.setText(authenticationActivity.getString(R.string.confirm_pin_to_change_auth_text, authMethod));
        } else {
            title.setText(authenticationActivity.getString(R.string.confirm_auth_to_change_auth_text));
        }

        // Only this case changes the title's margins. Every other cause keeps the layout's
        // margins.
        GeneralUtilsParent.setMargin(title, 0,0,64,-1);
    }


    private void setTitleTextToUnlockApp() {
        String appName = lockedAppResourcesUtils.getAppNameUsingActivityIntent(authenticationActivity);
        title.setText(appName);
    }

    private void setTitleTextToOpenIntruderActivity() {
        title.setText(authenticationActivity.getString(R.string.intruders_activity_title));
    }


    private void setTitleTextToSwitchOff(int appID) {
        String appName = lockedAppResourcesUtils.getAppNameUsingToggleID(appID);
        title.setText(appName);
    }

    private void setAppIconForSwitchOff(int appID) {
        int iconResource = getIconResource(appID);
        setAppIcon(iconResource);
    }

    // getting the icon resource from the toggle app ID
    private int getIconResource(int appID) {
        return lockedAppResourcesUtils.getAppIconUsingToggleID(appID);
    }

    // shows the given icon, or hides the icon view when there is none (-1)
    private void setAppIcon(int iconResource) {
        if (iconResource != -1){
            appIcon.setVisibility(View.VISIBLE);
            appIcon.setImageResource(iconResource);
        } else {
            appIcon.setVisibility(View.GONE);
        }
    }

}
