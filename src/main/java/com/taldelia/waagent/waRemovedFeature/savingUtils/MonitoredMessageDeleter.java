/*
 * Removes saved monitored messages from storage. Each deletion drops the message id from the
 * monitored id list, removes the preferences entry stored under that id, and deletes the attached
 * file when the message has one. The bulk methods fetch either one sender's final messages or all
 * non-final messages through MonitoredMessageRetriever and delete each in turn. clearArrays hands
 * the clearing of two saved arrays to MonitoredMessageSharedPrefs.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.io.File;
import java.util.List;

public class MonitoredMessageDeleter {
    private MonitoredMessageRetriever retriever;
    private MonitoredMessageSharedPrefs monitoredMessageSharedPrefs;
    private Context context;

    public MonitoredMessageDeleter(Context context) {
        this.monitoredMessageSharedPrefs = new MonitoredMessageSharedPrefs(context);
        this.retriever = new MonitoredMessageRetriever(context);
        this.context = context;
    }

    private void clearSavedArray() {
        monitoredMessageSharedPrefs.clearSavedArray();
    }

    private void clearSavedArrayOfMessages() {
        monitoredMessageSharedPrefs.clearSavedArrayOfMessages();
    }


    public void deleteMessage(WAMessage waMessage) {

        String messageId = waMessage.getId();
        // remove from the string set of ids
        monitoredMessageSharedPrefs.removeIdFromMonitorList(messageId);

        // The message record is stored under its id as the key, so removing that key drops the
        // saved data. apply() updates the in-memory preferences at once and writes to disk in the
        // background.
        SharedPreferences sp = monitoredMessageSharedPrefs.getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(messageId);
        editor.apply();

        if (waMessage.hasAFile()){
            File file = waMessage.getFile(context);
            // The boolean from File.delete is ignored and any exception is caught and dropped, so
            // a file left on disk never stops the deletion.
            try {
                file.delete();
            }
            catch (Exception e){}
        }
    }

    private List<String> getIdList() {
        return monitoredMessageSharedPrefs.getIdList();
    }

    /**
     * Each message is deleted separately, so each one applies its own preferences edit and file
     * removal.
     */
    public void deleteAllSenderFinalMessages(String senderName) {
        List<WAMessage> listOfFinalMessages = retriever.getFinalMessagesOfThisSender(senderName);

        for (WAMessage message : listOfFinalMessages) {
            deleteMessage(message);
        }
    }

    /**
     * Only non-final messages are removed; final ones stay stored.
     */
    public void deleteAllMonitoredMessagesNotFinal() {
        List<WAMessage> messages = retriever.getAllSavedMessagesNonFinal();
        for (WAMessage message : messages) {
            deleteMessage(message);
        }
    }

    public void clearArrays() {
        clearSavedArray();
        clearSavedArrayOfMessages();
    }
}
