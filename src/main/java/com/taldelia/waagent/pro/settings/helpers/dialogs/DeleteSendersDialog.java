/*
 * Shows a single-choice dialog of sender names taken from the parent class. On OK it asks
 * MonitoredMessageDeleter to remove the chosen sender's final messages, then tells the listener so
 * the caller can refresh. One deleter is made in the constructor and reused on every confirmation.
 */
package com.taldelia.waagent.pro.settings.helpers.dialogs;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.settings.helpers.DeleteMessagesCompleteListener;
import com.taldelia.waagent.settings.helpers.dialogs.DeleteSendersDialogParent;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageDeleter;

public class DeleteSendersDialog extends DeleteSendersDialogParent {

    private final AppCompatActivity activity;
    private final DeleteMessagesCompleteListener listener;
    private final MonitoredMessageDeleter deleter;

    public DeleteSendersDialog(AppCompatActivity activity, DeleteMessagesCompleteListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        deleter = new MonitoredMessageDeleter(activity);
    }

    @Override
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View deleteView = LayoutInflater.from(activity).inflate(R.layout.delet_sender_msg_warning, null);
        builder.setTitle(activity.getString(R.string.delete_sender_dialog_title));
        final CharSequence[] senders = getSendersNames();
        // A one-element array lets the click lambda change the choice, because lambdas can only
        // capture effectively final locals. It starts at 0 to match the first item, which is
        // preselected.
        final int[] selectedSender = {0};
        builder.setSingleChoiceItems(senders, 0, (dialog, which) -> {
            selectedSender[0] = which;
        });
        builder.setPositiveButton(getString(R.string.OK_btn_text), (dialog, which) -> {
            // Takes the name from the same array that fills the list, so the chosen index always
            // matches the row the user saw.
            String sender = senders[selectedSender[0]].toString();
            deleter.deleteAllSenderFinalMessages(sender);
            dialog.dismiss();
            // The listener runs only after the delete call has returned and the dialog is closed.
            listener.onDeleteMessagesOrSenders();
        });
        builder.setNegativeButton(getString(R.string.cancel_btn_text), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setView(deleteView);
        AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
    }

}
