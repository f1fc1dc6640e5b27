/*
 * Reports whether the first string of the given array contains, as a substring, the name of any
 * sender that has final saved messages, read through MonitoredMessageRetriever. Only index 0 is
 * examined, and an empty array makes phoneNumberArray[0] throw ArrayIndexOutOfBoundsException.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;

import java.util.List;

public class DeletionDetectorHelper {

    private Context context;

    public DeletionDetectorHelper(Context context) {
        this.context = context;
    }

    public boolean doesArrayMultiSenders(String[] phoneNumberArray) {
        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(context);
        List<String> senders = retriever.getFinalSendersNames();
        String array = phoneNumberArray[0];
        for (String sender : senders) {
            if (array.contains(sender)) return true;
        }
        return false;
    }
}
