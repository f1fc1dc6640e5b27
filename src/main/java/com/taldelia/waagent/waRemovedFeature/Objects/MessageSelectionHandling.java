/*
 * Carries out the share and delete actions on a saved removed message. Sharing follows the
 * message's lock state. A locked message is refused with a toast, a message with a file shares the
 * file, and any other message shares its sender and body as text through a chooser. Deleting
 * removes the stored record, then the saved file, and finally calls the listener when the
 * retriever reports the message as its sender's last one.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageDeleter;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.io.File;

public class MessageSelectionHandling {

    private Context context;

    public MessageSelectionHandling(Context context) {
        this.context = context;
    }

    public void shareMessage(WAMessage message) {

        if (message.shouldShow(context)) {

            // A message flagged as having a file whose File cannot be found is not shared as text;
            // the user gets an error toast instead.
            if (message.hasAFile()) {

                final File file = message.getFile(context);

                if (file != null) {
                    shareFile(file);
                } else {
                    GeneralUtilsParent.toastLong(context, R.string.can_not_share_error_msg);
                }

            } else {

                shareMessageText(message);

            }

        } else {

            GeneralUtilsParent.toastLong(context, R.string.locked_msg_no_share_toast);

        }
    }

    private void shareFile(File file) {
        log("sharing file: " + file.getName());
        GeneralUtilsParent.shareFile(context, file);
    }

    private void shareMessageText(WAMessage message) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String sender = message.getSender();
        final String messageBody = message.getMessageBody();
        // The share text is the formatted string filled with sender and body.
        final String shareText = context.getString(R.string.share_removed_message_body, sender, messageBody);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send_to)));
    }

    public void deleteMessage(WAMessage message, MessageSelectionHandlingToRemovedMessageActivity listener) {

        // The stored record is deleted first; the file removal and the last-message check come
        // after it.
        new MonitoredMessageDeleter(context).deleteMessage(message);

        final SaveAndFetch_WARemoved saveAndFetch_waRemoved = new SaveAndFetch_WARemoved(context);
        if (message.hasAFile()) {

            // Only a message with a stored file name has a file removed. The file is looked up by
            // that name through SaveAndFetch_WARemoved.
            if (message.getFileName() != null) {
                final File file = saveAndFetch_waRemoved.getSpecificFileFromFinal(message.getFileName());
                // A null result from the lookup is absorbed by the catch, so a missing file does
                // not stop the rest of the deletion.
                try {
                    file.delete();
                } catch (NullPointerException e) {

                }
            }
        }

        final MonitoredMessageRetriever messageRetriever = new MonitoredMessageRetriever(context);
        // The listener is called only when the retriever reports this message as its sender's last
        // one.
        if (messageRetriever.itIsLastSenderMessage(message)) {
            listener.onLastSenderMessage();
        }
    }

    private void log(String msg) {
        Log.i("mes_se_hand", msg);
    }

    /**
     * Callback passed to deleteMessage; onLastSenderMessage fires at most once per deletion.
     */
    public interface MessageSelectionHandlingToRemovedMessageActivity {
        void onLastSenderMessage();
    }
}
