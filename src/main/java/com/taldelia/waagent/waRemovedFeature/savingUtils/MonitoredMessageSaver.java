/*
 * Turns an incoming status bar notification into a WAMessage and persists it, together with the
 * notification's text array, in the shared preferences file behind MonitoredMessageSharedPrefs. A
 * message is stored by first appending its id to the ordered id list and then writing its JSON
 * under that same id key, both asynchronously through apply. The id is derived from sender,
 * posting time and body, so the duplicate checks here rebuild the whole message from the
 * notification and compare ids or posting times against what is already stored.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.waRemovedFeature.Objects.MessageDataExtraction;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.util.ArrayList;
import java.util.List;

public class MonitoredMessageSaver {

    private final MonitoredMessageSharedPrefs monitoredMessageSharedPrefs;
    private final MonitoredMessageRetriever monitoredMessageRetriever;
    private final SharedPreferences sharedPreferences;
    private final Context context;



    private void log (String s) {
        MyLogClass.log("mo_m_sa", s);
    }



    public MonitoredMessageSaver(Context context) {
        this.context = context;
        monitoredMessageSharedPrefs = new MonitoredMessageSharedPrefs(context);
        monitoredMessageRetriever = new MonitoredMessageRetriever(context);

        sharedPreferences = monitoredMessageSharedPrefs.getSharedPreferences();
    }


    /**
     * Concatenates the lowercased, space-free sender, the posting time and the space-free body.
     * For example "Ann Lee", 1000 and "hi there" give "annlee1000hithere". Bodies that differ only
     * in spaces therefore collide, and the same sender, time and body always give the same id.
     */
    public String generateUniqueId(String sender, long postingTime, String body) {

        String id = getPlainSenderName(sender);

        id += String.valueOf(postingTime)+ body.replace(" ","");

        return id;
    }

    private String getPlainSenderName(String sender) {
        sender = sender.replace(" ","");
        sender = sender.trim();
        sender = sender.toLowerCase();

        return sender;
    }


    public WAMessage getMessageDataFromNotification(StatusBarNotification statusBarNotification) {

        MessageDataExtraction messageDataExtraction = new MessageDataExtraction(statusBarNotification);


        String sender = messageDataExtraction.getSenderName();
        long postingTime = messageDataExtraction.getNotificationTime();
        String body = messageDataExtraction.getMessageBody();

        log("sender and body; " + sender + " -- " + body);


        String[] savedArray = messageDataExtraction.getArray();


        int priority = messageDataExtraction.getPriority();
        String category = messageDataExtraction.getCategory();

        // Encoded as 1 or -1 rather than a boolean, because the WAMessage constructor takes an int
        // here.
        int hasAFile = (messageDataExtraction.hasAFile(body))?1:-1;

        String id = generateUniqueId(sender, postingTime, body);

        int notificationID = messageDataExtraction.getNumber();

        // The sender bitmap is converted to a string so the icon can travel inside the message
        // JSON.
        Bitmap senderIcon =  messageDataExtraction.getSenderBitmap(context);
        String senderIconString = GeneralUtilsParent.convertBitmapToString(senderIcon);

        String groupName = messageDataExtraction.getGroupName();



        // The group flag is derived from whether a group name was extracted, so a null group name
        // marks a one-to-one chat.
        return new WAMessage(id, sender, body, postingTime, savedArray, hasAFile,
                null, category, priority, false, notificationID, 0L, 0L, -1, senderIconString, (groupName!= null), groupName);
    }


    public void saveAMessage(StatusBarNotification statusBarNotification) {

        WAMessage message = getMessageDataFromNotification(statusBarNotification);

        log("saving --> " + message.toString());
        saveMessageData(message);
    }


    /**
     * Appends the id before writing the JSON. The id list does not check for duplicates, so saving
     * the same id twice lists it twice, while the JSON entry is simply overwritten. Callers use
     * notSavedBefore to avoid this.
     */
    private void saveMessageData(WAMessage message) {

        String id = message.getId();

        addIdToMonitoredList(id);

        saveMessageAsJson(message);

    }



    private void addIdToMonitoredList(String id) {

        monitoredMessageSharedPrefs.addIdToMonitoredList(id);


    }


    /**
     * Message entries share the preferences file with the id list and the array keys, so an id
     * equal to one of those key names would overwrite them.
     */
    public void saveMessageAsJson(WAMessage message) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(message);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(message.getId(),jsonString);
        editor.apply();
    }

    public void saveArray(StatusBarNotification statusBarNotification) {
        MessageDataExtraction messageDataExtraction = new MessageDataExtraction(statusBarNotification);

        String[] array = messageDataExtraction.getArray();

        monitoredMessageSharedPrefs.saveArray(array);
    }


    public void saveCurrentArray(String[] currentArray) {

        monitoredMessageSharedPrefs.saveArray(currentArray);
    }

    public void saveCurrentArrayOfMessages(ArrayList<WAMessage> messages) {
        monitoredMessageSharedPrefs.saveArrayOfMessages(messages);
    }


    /**
     * Rebuilds the full message, including the icon conversion, only to compute its id and check
     * it against the stored id list.
     */
    public boolean notSavedBefore(StatusBarNotification statusBarNotification) {
        WAMessage message = getMessageDataFromNotification(statusBarNotification);

        String id = message.getId();

        List<String> allIds = monitoredMessageSharedPrefs.getIdList();

        return !allIds.contains(id);
    }

    /**
     * Returns true only when no stored message has exactly the same posting time in milliseconds,
     * whatever its sender or body.
     */
    public boolean differentPostingTime(StatusBarNotification statusBarNotification) {
        MessageDataExtraction messageDataExtraction = new MessageDataExtraction(statusBarNotification);

        long postingTime = messageDataExtraction.getNotificationTime();

        List<Long> postingTimes = new ArrayList<>();

        ArrayList<WAMessage> allMessages = monitoredMessageRetriever.getAllSavedMessages();


        for (WAMessage m : allMessages) {
            postingTimes.add(m.getPostingTime());
        }

        return !postingTimes.contains(postingTime);
    }

}
