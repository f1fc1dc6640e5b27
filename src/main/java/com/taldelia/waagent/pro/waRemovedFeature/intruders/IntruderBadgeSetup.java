/*
 * Supplies the dialog that IntruderBadgeSetupParent's shared badge logic shows for new intruders:
 * it builds a FoundNewIntrudersDialog from the activity given at construction and shows its alert
 * dialog.
 */
package com.taldelia.waagent.pro.waRemovedFeature.intruders;

import android.app.Activity;
import android.widget.ImageView;

import com.taldelia.waagent.pro.waLockFeature.alertDialogs.FoundNewIntrudersDialog;
import com.taldelia.waagent.waLockFeature.intruders.IntruderBadgeSetupParent;

public class IntruderBadgeSetup extends IntruderBadgeSetupParent {
    private Activity activity;

    public IntruderBadgeSetup(Activity activity, ImageView view) {
        super(activity, view);
        this.activity = activity;
    }


    @Override
    public void showNewIntruderDialog() {
        FoundNewIntrudersDialog dialog = new FoundNewIntrudersDialog(activity);
        dialog.getIntruderAlertDialog().show();
    }

}
