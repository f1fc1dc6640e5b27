/*
 * Abstract base for a dialog about monitored senders. It builds its own message retriever from the
 * activity and turns the retriever's sender names into a CharSequence array, the form AlertDialog
 * item lists take. Building and showing the dialog is left to showDialog in subclasses.
 */
package com.taldelia.waagent.settings.helpers.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.List;

public abstract class DeleteSendersDialogParent {

    private AppCompatActivity activity;
    private MonitoredMessageRetriever retriever;

    //region =============================================================================> lifecycle
    public DeleteSendersDialogParent(AppCompatActivity activity) {
        this.activity = activity;
        retriever = new MonitoredMessageRetriever(activity);
    }
    //endregion

    //region =========================================================================================> helpers

    public String getString(int stringRes){
        return activity.getString(stringRes);
    }
    //endregion

    //region =========================================================================================> get the list of senders
    public CharSequence[] getSendersNames(){

        // Names are fetched again on every call, so the array follows the retriever's current list
        // in the same order; an empty list gives an empty array.
        List<String> finalSendersNames = retriever.getFinalSendersNames();
        CharSequence[] sendersArray = new CharSequence[finalSendersNames.size()];

        for(int s=0;s<finalSendersNames.size();s++){
            sendersArray[s] = finalSendersNames.get(s);
        }

        return sendersArray;

    }
    //endregion


    public abstract void showDialog();
}
