/*
 * Opens the removed-messages screen for a chosen sender by passing the message as an intent extra.
 * The extra's key comes from a string resource, so the receiving activity must read it under that
 * same key.
 */
package com.taldelia.waagent.pro.waRemovedFeature.adapters;

import android.app.Activity;
import android.content.Intent;

import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.pro.waRemovedFeature.activities.RemovedMessagesActivity;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.adapters.SendersAdapterParent;

import java.util.List;

public class SendersAdapter extends SendersAdapterParent {
    private final Activity activity;
    public List<String> senderNames;


    public SendersAdapter(Activity activity, List<String> senderNames) {
        super(activity, senderNames);
        this.senderNames = senderNames;
        this.activity = activity;
    }

    @Override
    public void goToRemovedMessagesActivity(WAMessage message) {
        Intent intent = new Intent(activity, RemovedMessagesActivity.class);
        intent.putExtra(activity.getApplicationContext().getString(R.string.intent_extra_sender_name), message);
        // NEW_TASK is set because the activity is started from the application context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(intent);
    }
}
