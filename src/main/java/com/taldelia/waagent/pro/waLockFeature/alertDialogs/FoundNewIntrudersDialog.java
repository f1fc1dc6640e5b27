/*
 * Gives the shared new-intruders dialog the action that opens this package's
 * IntruderImagesGlobalActivity.
 */
package com.taldelia.waagent.pro.waLockFeature.alertDialogs;

import android.app.Activity;
import android.content.Intent;

import com.taldelia.waagent.pro.waLockFeature.activities.IntruderImagesGlobalActivity;
import com.taldelia.waagent.waLockFeature.alertDialogs.FoundNewIntrudersDialogParent;

public class FoundNewIntrudersDialog extends FoundNewIntrudersDialogParent {

    private Activity activity;

    public FoundNewIntrudersDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void startIntruderActivity() {
        // The activity stored by the constructor both builds the intent and starts the screen.
        activity.startActivity(new Intent(activity, IntruderImagesGlobalActivity.class));
    }

}
