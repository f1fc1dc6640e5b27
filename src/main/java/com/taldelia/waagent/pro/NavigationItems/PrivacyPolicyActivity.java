/*
 * Subclasses the privacy policy parent activity so that its launch-screen hook opens this
 * package's LaunchScreenActivity through an explicit intent.
 */
package com.taldelia.waagent.pro.NavigationItems;

import android.content.Intent;

import com.taldelia.waagent.NavigationItems.PrivacyPolicyActivityParent;
import com.taldelia.waagent.pro.Global.LaunchScreenActivity;

public class PrivacyPolicyActivity extends PrivacyPolicyActivityParent {
    @Override
    public void startLaunchScreenActivity() {
        startActivity(new Intent(this, LaunchScreenActivity.class));
    }
}
