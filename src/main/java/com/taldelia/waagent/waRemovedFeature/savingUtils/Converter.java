/*
 * Matches each string of a given array against previously saved WAMessage records, fetched through
 * MonitoredMessageRetriever, and returns the matches as a list. When the sender name is one of the
 * saved sender names, each string is taken as an exact message body of that sender. Otherwise each
 * string is taken as combined text that must contain a saved message's sender, body and, when set,
 * group name. Only messages posted less than an hour ago qualify, and the search runs newest
 * first, skipping messages already placed in the result list.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;

import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.util.ArrayList;
import java.util.List;

public class Converter {
    private final String[] array;
    private final Context context;
    /**
     * One hour in milliseconds. A saved message is a candidate only when now minus its posting
     * time is below this, so the same array can give different results depending on when it is
     * converted.
     */
    private final long TIME_INTERVAL_WHEN_MESS_SEARCH = 3600000;
    private final static String COLON = ":", AT_MARK = "@";
    private String TAG;

    public Converter(Context context, String[] array, String TAG) {
        this.context = context;
        this.array = array;
        this.TAG = TAG;
    }

    private void log(String msg) {
        MyLogClass.log(TAG, msg);
    }

    public ArrayList<WAMessage> getMessagesArrayFromStringArray(String senderName) {

        ArrayList<WAMessage> aList = new ArrayList<>();

        // The path is chosen only by whether senderName exactly equals a saved sender name, not by
        // anything in the array itself.
        if (arrayHasAValidSender(senderName)) {
            log("array has a valid sender");
            aList = convertArrayToList(senderName);
        } else {
            log("this is stacked, needed to be searched differently");
            // match each field against the saved non-final messages

            for (String message : array) {
                log("field is: " + message);
                WAMessage messageFromSaving = getMessageFromSaving(message, aList);
                log("is message null? " + (messageFromSaving == null));
                if (messageFromSaving != null) log("message found is: " + messageFromSaving.toString());
                // Unmatched strings yield null. Here only the first null is added, because
                // contains(null) is true after that; the valid-sender path instead adds one null
                // per unmatched string.
                if (!aList.contains(messageFromSaving)) {
                    log("message should be added ");
                    aList.add(messageFromSaving);
                } else {
                    log(" -------------- Message already added to the list");
                }
            }
        }
        return aList;
    }

    /**
     * Walks the saved non-final messages from the last index down and returns the first one that
     * is posted under an hour ago, is not already in aList, and whose comparison sender,
     * comparison body and non-null group name all occur as substrings of key. For example, key
     * "S1: hi" matches a recent message with sender S1 and body hi, and a second identical key
     * then matches the next older such message.
     */
    private WAMessage getMessageFromSaving(String key, ArrayList<WAMessage> aList) {

        // searches from the newest saved message backwards
        WAMessage waMessage = null;
        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(context);
        ArrayList<WAMessage> messages = retriever.getAllSavedMessagesNonFinal();
        for (int i = messages.size() - 1; i >= 0; i--) {
            waMessage = messages.get(i);
            boolean isTimePostingEquals = (System.currentTimeMillis() - waMessage.getPostingTime()) < TIME_INTERVAL_WHEN_MESS_SEARCH;
            String messageSender = waMessage.getSenderForComparison();
            String messageBody = waMessage.getMessageBodyForComparison();
            String messageGroupName = waMessage.getGroupName();
            log("message string -->  " + waMessage.toString());
            boolean isToReturn = false;
            // contains is used instead of equals because key holds more text than any single
            // field.
            boolean isSenderEquals = key.contains(messageSender);
            boolean isMessageBodyEquals = key.contains(messageBody);
            if (messageGroupName != null) {
                boolean isGroupExists = key.contains(messageGroupName);
                isToReturn = isTimePostingEquals &&
                        (isSenderEquals)
                        && isMessageBodyEquals
                        && isGroupExists
                        && !aList.contains(waMessage);
            } else {
                isToReturn = isTimePostingEquals &&
                        (isSenderEquals) && isMessageBodyEquals
                        && !aList.contains(waMessage);
            }
            if (isToReturn) return waMessage;
        }
        return null;
    }

    /**
     * Builds the result in array order and passes the partly built list into each lookup, so two
     * strings "ok" and "ok" map to the two newest recent "ok" messages of that sender, not to the
     * same one twice.
     */
    private ArrayList<WAMessage> convertArrayToList(String senderName) {

        ArrayList<WAMessage> alist = new ArrayList<>();

        for (String message : array) {
            alist.add(getMessageFromSaving(senderName, message, alist));
        }
        return alist;
    }

    /**
     * Unlike the key-based overload, this one loads only the given sender's saved messages. It
     * requires exact equality of getSender and getMessageBody instead of substring checks on the
     * comparison forms.
     */
    private WAMessage getMessageFromSaving(String sender, String messageBody, ArrayList<WAMessage> aList) {
        // searches from the newest saved message backwards
        WAMessage waMessage = null;
        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(context);
        ArrayList<WAMessage> messages = retriever.getAllSavedMessagesOfSender(sender);
        for (int i = messages.size() - 1; i >= 0; i--) {
            waMessage = messages.get(i);
            boolean isTimePostingEquals = (System.currentTimeMillis() - waMessage.getPostingTime()) < TIME_INTERVAL_WHEN_MESS_SEARCH;
            if ((sender.equals(waMessage.getSender()) && (waMessage.getMessageBody().equals(messageBody))) && isTimePostingEquals && !aList.contains(waMessage))
                return waMessage;
        }
        return null;
    }

    /**
     * Loads every saved sender name through a new retriever and tests exact membership with
     * List.contains, which compares with equals.
     */
    private boolean arrayHasAValidSender(String senderName) {
        List<String> listOfSenders = getSenderNames();
        return listOfSenders.contains(senderName);
    }

    private List<String> getSenderNames() {
        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(context);
        return retriever.getAllSendersNames();
    }
}
