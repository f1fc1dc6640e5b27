/*
 * Builds an alert dialog saying that new intruder selfies were captured, with one info line for
 * each new selfie read from LockEventsSharedPrefs. Subclasses supply startIntruderActivity, which
 * the view button calls after dismissing the dialog. The OK button only dismisses. The message is
 * fixed when getIntruderAlertDialog runs, so selfies recorded later do not appear in a dialog that
 * was already built.
 */
package com.taldelia.waagent.waLockFeature.alertDialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.lockEventsHandling.IntruderSelfie;
import com.taldelia.waagent.waLockFeature.lockEventsHandling.LockEventsSharedPrefs;

import java.util.ArrayList;

public abstract class FoundNewIntrudersDialogParent {

    private Activity activity;

    public FoundNewIntrudersDialogParent(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the dialog without showing it. The caller must call show.
     */
    public AlertDialog getIntruderAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setTitle(activity.getString(R.string.intruder_alert_dialog_title));

        dialogBuilder.setMessage(getDialogMessage());

        dialogBuilder.setPositiveButton(activity.getString(R.string.view_selfie_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // so that this is done in the child class
                startIntruderActivity();
            }
        });

        dialogBuilder.setNegativeButton(activity.getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return dialogBuilder.create();
    }

    private ArrayList<String> getDialogMessageList() {
        LockEventsSharedPrefs lockEventsSharedPrefs = new LockEventsSharedPrefs(activity);
        ArrayList<IntruderSelfie> newIntrudersList = lockEventsSharedPrefs.getNewIntruderSelfieList();

        ArrayList<String> returningList = new ArrayList<>();
        for (IntruderSelfie intruderSelfie : newIntrudersList){
            returningList.add(intruderSelfie.getIntruderSelfieInfoText(activity));
        }
        return returningList;
    }

    /**
     * Each detail line is followed by a newline, so two selfies give "line1\nline2\n". An empty
     * list gives an empty message.
     */
    private String getDialogMessage() {
        String message = activity.getString(R.string.selfie_captured_text);

        StringBuilder stringBuilder = new StringBuilder();

        ArrayList<String> details = getDialogMessageList();
        for (int i = 0; i < details.size(); i++){
            stringBuilder.append(details.get(i));
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }

    abstract public void startIntruderActivity();

}
