package com.taldelia.waagent.pro.Global;

import android.content.Intent;

import com.taldelia.waagent.Global.LaunchScreenActivityParent;
import com.taldelia.waagent.pro.NavigationItems.PrivacyPolicyActivity;
import com.taldelia.waagent.pro.ParentActivity;

/**
 * Gives LaunchScreenActivityParent the two destinations it needs: the privacy policy screen and
 * the main ParentActivity.
 */
public class LaunchScreenActivity extends LaunchScreenActivityParent {

    @Override
    public Intent getPrivacyPolicyIntent() {

        return new Intent(this, PrivacyPolicyActivity.class);
    }

    @Override
    public void goToMain() {

        // This only starts ParentActivity and does not finish the launch screen itself.
        startActivity(new Intent(this, ParentActivity.class));
    }

}
