/*
 * Settings screen for the removed-messages feature that fills in the parent's hooks: stopping the
 * notification service, confirming a restart, deleting senders, deleting old messages and
 * exporting history. After the parent's setup, onCreate finds the two rows, builds one export task
 * and one message retriever, then attaches click listeners that read these objects when a row is
 * clicked. The export and delete-senders rows first check that there is data, and show a toast
 * instead of a dialog when there is none. When an export finishes, a dialog offers to use the file
 * and the exported summary text is refreshed.
 */
package com.taldelia.waagent.pro.settings.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.pro.Global.GlobalNotifications;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.pro.settings.deleteOldMessages.DeleteOldMessagesDialog;
import com.taldelia.waagent.pro.settings.helpers.dialogs.DeleteSendersDialog;
import com.taldelia.waagent.pro.settings.helpers.dialogs.ExportingChatDialogs;
import com.taldelia.waagent.settings.activities.WARemovedSettingsActivityParent;
import com.taldelia.waagent.settings.helpers.ExportingHistoryTask;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

public class WARemovedSettingsActivity extends WARemovedSettingsActivityParent {

    private ConstraintLayout cleanSenderLayout;
    private ConstraintLayout exportHistoryLayout;

    private ExportingHistoryTask exportingHistoryTask;
    private MonitoredMessageRetriever retriever;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onResume(){
        super.onResume();

        GeneralUtilsParent.setScreenNameForFirebase(WARemovedSettingsActivity.this,firebaseAnalytics,
                WARemovedSettingsActivity.this.getClass());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Logged under the class's own tag, so it marks where the parent setup ends and this
        // subclass's setup begins.
        log("child called super");

        // These lookups rely on the layout already being set when super.onCreate returns.
        cleanSenderLayout = findViewById(R.id.cleanSenderLayout);
        exportHistoryLayout = findViewById(R.id.exportHistoryLayout);

        // A single task is shared by every ExportingChatDialogs this activity creates, including
        // the one shown when an export completes.
        exportingHistoryTask = new ExportingHistoryTask(WARemovedSettingsActivity.this,WARemovedSettingsActivity.this);

        // Kept so the delete-senders click can count senders without a new retriever each time.
        retriever = new MonitoredMessageRetriever(WARemovedSettingsActivity.this);

        // The listeners are attached only after the task and retriever exist, because they use
        // those fields when clicked.
        configureExport();

        configureDeleteSenders();


        log("end of child on create");
    }

    @Override
    public void stopNotificationService(Context context){
        log("stopping service");
        //update the notification
        GlobalNotifications globalNotifications = new GlobalNotifications(WARemovedSettingsActivity.this);
        // The notification is updated before the stop broadcast is sent.
        globalNotifications.updateNotification();

        // An implicit broadcast with no extras; whichever receiver is registered for this action
        // performs the stop.
        Intent intent = new Intent();
        intent.setAction(WARemovedSettingsActivity.this.getString(R.string.intent_action_stop_not_service));
        WARemovedSettingsActivity.this.sendBroadcast(intent);
    }


    /**
     * Only the positive button reaches the caller's listener; cancel just dismisses, so the caller
     * gets no callback for it.
     */
    @Override
    public void showConfirmRestartAlertDialog(ConfirmRestartDialogActionsListener actionListener){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WARemovedSettingsActivity.this);


        alertBuilder.setTitle(getString(R.string.confirm_restart_app));
        alertBuilder.setMessage(getString(R.string.restart_and_activate_ask));
        alertBuilder.setPositiveButton(getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionListener.onPositiveAction();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();

        alertDialog.show();
    }

    @Override
    public void configureDeleteSenders() {


            cleanSenderLayout.setOnClickListener( view->{
                // A count below 1 means there are no senders, so the user gets a toast and no
                // dialog opens.
                if(retriever.getSendersCount() <1){
                    GeneralUtilsParent.toastShort(WARemovedSettingsActivity.this,R.string.no_senders_there);
                    return;
                }
                // A new dialog is built on each click and receives this activity twice.
                DeleteSendersDialog deleteSendersDialog = new DeleteSendersDialog(WARemovedSettingsActivity.this,WARemovedSettingsActivity.this);
                log("showing dialog");
                deleteSendersDialog.showDialog();
            });

    }

    /**
     * Every message from this screen is logged under the same short tag.
     */
    private void log(String msg){
        MyLogClass.log("wa_re_se",msg);
    }
    @Override
    public void showDeleteOldMessagesDialog() {

        // Any dialog still attached under the same tag is removed in this transaction, so only one
        // copy is ever shown.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("delete_old_");

        if(prev != null){
            fragmentTransaction.remove(prev);
        }
        // Adding the transaction to the back stack lets Back close the dialog by popping it.
        fragmentTransaction.addToBackStack(null);

        // This activity is passed as the listener, so it is notified after the dialog deletes
        // messages.
        DeleteOldMessagesDialog deleteOldMessagesDialog = DeleteOldMessagesDialog.getInstance(WARemovedSettingsActivity.this);
        // show commits the transaction and attaches the dialog under the same tag that is searched
        // for above.
        deleteOldMessagesDialog.show(fragmentTransaction,"delete_old_");
    }



    @Override
    public void configureExport() {
        exportHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no final removed messages exist, a toast replaces the export confirmation.
                if (isThereAnyFinalRemovedMessages()){
                    ExportingChatDialogs exportingChatDialogs = new ExportingChatDialogs(WARemovedSettingsActivity.this,
                            exportingHistoryTask);
                    exportingChatDialogs.showAlertDialogExportConfirm();
                } else{
                    toastUserNoMessagesAvailable();
                }
            }
        });
    }

    @Override
    public void onExportFileCompleted() {
        // Built with the same shared task the export used, so the file-use dialog works with that
        // task.
        ExportingChatDialogs exportingChatDialogs = new ExportingChatDialogs(WARemovedSettingsActivity.this, exportingHistoryTask);

        exportingChatDialogs.showAlertDialogUseFile();
        // The exported summary text is refreshed after the file-use dialog is shown.
        setChatExportedSummaryText();
    }

}
