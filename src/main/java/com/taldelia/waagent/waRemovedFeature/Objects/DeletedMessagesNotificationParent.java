/*
 * Base class that posts a system notification about a removed message. Subclasses supply only the
 * intent of the activity to open; the text, title, channel and tap action are all built here.
 * Every call posts under the same fixed id, so a new removed message replaces the earlier
 * notification instead of adding another.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taldelia.waagent.R;

public abstract class DeletedMessagesNotificationParent {

    private Context context;

    public DeletedMessagesNotificationParent(Context context) {
        this.context = context;
    }

    public void showNotification(WAMessage message) {

        // The channel id is the app's package name, and a channel with that id has to exist on
        // Android 8 and later for the notification to appear.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getChannelId());
        mBuilder.setSmallIcon(R.mipmap.ic_notification);
        mBuilder.setContentText(getNormalContentText(message));
        // BigTextStyle with no text of its own lets the content text expand when the notification
        // is pulled down.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle());
        final String title = context.getString(R.string.new_wa_removed_msg_msg);
        // For a group message, the group name is added to the title through the formatted string.
        if (message.isGroupMessage()) {
            mBuilder.setContentTitle(context.getString(R.string.messageBody_groupName, title, message.getGroupName()));
        } else {
            mBuilder.setContentTitle(title);
        }
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        mBuilder.setContentIntent(getPendingIntentForRemovedMessage());
        // mId allows you to update the notification later on.
        final int mId = 145;
        NotificationManagerCompat.from(context).notify(mId, mBuilder.build());
    }


    private PendingIntent getPendingIntentForRemovedMessage() {
        Intent intent = getParentActivityIntent();
        // NEW_TASK together with CLEAR_TASK makes a tap open the activity in a fresh task,
        // replacing whatever that task held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and overwrites its
        // extras with the latest intent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getChannelId() {
        return context.getPackageName();
    }

    private String getNormalContentText(WAMessage message) {
        // When the message should not be shown, only the sender goes into the text, never the
        // body.
        if (message.shouldShow(context)) {
            return context.getString(R.string.removed_message_notification_data, message.getSender(), message.getMessageBody());
        } else {
            return context.getString(R.string.removed_message_notification_data_locked, message.getSender());
        }
    }

    public abstract Intent getParentActivityIntent();
}
