/*
 * Reads back the messages stored by the saver from the shared preferences file owned by
 * MonitoredMessageSharedPrefs, where each message is a Gson JSON string keyed by its id and the
 * ids are kept in an ordered list. Almost every query starts from getAllSavedMessages or
 * getIdList, parses each stored message again, and then filters, deduplicates or sorts the result
 * in memory. Nothing is cached, so each call reflects the file as it is at that moment, and
 * repeated calls parse everything again. Helpers that pick "the last" message take the final
 * element of a list that must not be empty.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.serviceUtils.MessagesSorter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MonitoredMessageRetriever {

    private final MonitoredMessageSharedPrefs monitoredMessageSharedPrefs;
    private final SharedPreferences sharedPreferences;


    private void log (String s) {
        MyLogClass.log("mo_m_r", s);
    }

    public MonitoredMessageRetriever(Context context) {
        monitoredMessageSharedPrefs = new MonitoredMessageSharedPrefs(context);
        sharedPreferences = monitoredMessageSharedPrefs.getSharedPreferences();
    }


    /**
     * Looks up the JSON stored under the id; a missing key gives an empty string rather than null.
     * If the ordinary Gson parse throws anything, including an Error such as running out of
     * memory, the message is parsed a second time through a streaming JsonReader. The second
     * attempt returns null on an Exception, but an Error thrown there still propagates to the
     * caller.
     */
    public WAMessage getSavedMessage(String id) {

        String savedString = sharedPreferences.getString(id, "");

        WAMessage savedMessage = null;

        try {
            savedMessage = getSavedMessageNormally(savedString);
        } catch (Throwable t) {
            savedMessage = getSavedMessageMemoryErrorFree(savedString);
        }

        return savedMessage;

    }

    private WAMessage getSavedMessageNormally(String savedString) throws Throwable {

        Gson gson = new Gson();

        WAMessage waMessage = gson.fromJson(savedString, WAMessage.class);

        return waMessage;
    }

    /**
     * Streams the UTF-8 bytes of the string through a buffered reader into Gson instead of parsing
     * the String directly. Any Exception is swallowed and leaves the result null.
     */
    private WAMessage getSavedMessageMemoryErrorFree(String savedString) {

        InputStream inputStream = new ByteArrayInputStream(savedString.getBytes(StandardCharsets.UTF_8));

        WAMessage waMessage = null;

        Gson gson = new Gson();
        try{
            log("enter try");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            JsonReader jsonReader = new JsonReader(bufferedReader);

            Type type = new TypeToken<WAMessage>(){}.getType();
            waMessage = gson.fromJson(jsonReader, type);

            log("is message null? " + (waMessage == null));

        }catch (Exception e){
            log("exceptionist");
        }

        return waMessage;
    }




    public List<String> getIdList() {

        return monitoredMessageSharedPrefs.getIdList();
    }

    /**
     * Returns messages in the order their ids were appended to the id list. Ids whose JSON no
     * longer parses, or was removed, are skipped silently, so the result can be shorter than the
     * id list. An id listed twice appears twice in the result.
     */
    public ArrayList<WAMessage> getAllSavedMessages() {
        ArrayList<WAMessage> allMessages = new ArrayList<>();

        List<String> indexList = getIdList();

        if (indexList != null ) {

            for (String index : indexList) {
                WAMessage waMessage = getSavedMessage(index);
                if (waMessage != null)
                    allMessages.add(waMessage);
            }
        }

        return allMessages;
    }


    public ArrayList<WAMessage> getAllSavedMessagesOfSender(String sender) {
        ArrayList<WAMessage> allMessages = getAllSavedMessages();
        ArrayList<WAMessage> allOfSender = new ArrayList<>();

        for (WAMessage message : allMessages) {
            if (message.getSender().equals(sender))
                allOfSender.add(message);
        }

        return allOfSender;
    }

    public ArrayList<WAMessage> getAllFinalMessages() {
        ArrayList<WAMessage> allMessages = getAllSavedMessages();
        ArrayList<WAMessage> finalMessages = new ArrayList<>();

        // The null check is a second guard; getAllSavedMessages already drops null parses.
        for (int u = 0 ; u< allMessages.size() ; u++) {
            WAMessage o = allMessages.get(u);
            if (o != null) {
                if (o.isFinalMessage())
                    finalMessages.add(o);
            }
        }


        return finalMessages;
    }


    public String[] getLastSavedArray() {
        return monitoredMessageSharedPrefs.getArray();
    }


    /**
     * Takes the newest xCount ids from the end of the id list. With 5 ids and xCount 3 the sublist
     * is (2, 5), the last three; with xCount 10, min caps it to (0, 5). A negative xCount would
     * push the start past the size, so callers must pass zero or more.
     */
    public ArrayList<WAMessage> getLastXSavedMessages(int xCount) {
        ArrayList<WAMessage> allMessages = new ArrayList<>();
        List<String> allIds = getIdList();

        List<String> limitedIds = allIds.subList(allIds.size() - Math.min(allIds.size(), xCount), allIds.size());

        if (limitedIds.size() > 0) {

            for (int k = 0; k < limitedIds.size() ; k++) {
                WAMessage waMessage = getSavedMessage(limitedIds.get(k));
                if (waMessage != null)
                    allMessages.add(waMessage);
            }
        }

        return allMessages;
    }


    /**
     * Distinct senders of final messages, in first-seen order. List.contains makes this quadratic
     * in the number of final messages.
     */
    public List<String> getFinalSendersNames() {
        List<String> finalSenders = new ArrayList<>();

        ArrayList<WAMessage> finalMessages = getAllFinalMessages();

        for (int k = 0 ; k < finalMessages.size() ; k ++) {
            WAMessage o = finalMessages.get(k);

            if (o != null) {
                String sender = o.getSender();

                if (!finalSenders.contains(sender)) {
                    finalSenders.add(sender);
                }
            }
        }

        return finalSenders;
    }


    public List<String> getAllSendersNames() {
        List<String> senders = new ArrayList<>();

        ArrayList<WAMessage> allMessages = getAllSavedMessages();

        for (int k = 0 ; k < allMessages.size() ; k ++) {
            WAMessage o = allMessages.get(k);

            if (o != null) {
                String sender = o.getSender();

                if (!senders.contains(sender)) {
                    senders.add(sender);
                }
            }
        }

        return senders;
    }




    /**
     * Filters final messages to the sender, calls the sorter by deleting time, and takes the last
     * element of the list. If the sender has no final message, get(-1) throws
     * IndexOutOfBoundsException, so callers must check first, for example with
     * getFinalMessagesOfThisSender.
     */
    public WAMessage getSenderLastFinalMessage(String sender) {
        ArrayList<WAMessage> allFinalMessages = getAllFinalMessages();
        ArrayList<WAMessage> finalOfSender = new ArrayList<>();

        for (WAMessage message : allFinalMessages) {
            if (message.getSender().equals(sender)) {
                finalOfSender.add(message);
            }
        }

        MessagesSorter.sortAscendingDeletingTime(finalOfSender);

        return finalOfSender.get(finalOfSender.size() - 1);
    }


    public ArrayList<WAMessage> getFinalMessagesOfThisSender(String sender) {
        ArrayList<WAMessage> allFinal = getAllFinalMessages();
        ArrayList<WAMessage> finalOfSender = new ArrayList<>();

        for (int g =0; g < allFinal.size() ; g++) {
            WAMessage o = allFinal.get(g);

            if (o.getSender().equals(sender)) {
                finalOfSender.add(o);
            }
        }

        return finalOfSender;
    }


    /**
     * Returns true when no stored final message from this sender exists yet, so the message passed
     * in would be that sender's first final one. Only its sender is read. It walks the id list
     * directly instead of going through getAllFinalMessages, but the result is the same.
     */
    public boolean itIsLastSenderMessage(WAMessage message) {
        List<String> allIds = getIdList();
        String sender = message.getSender();

        ArrayList<WAMessage> finalOfSender = new ArrayList<>();

        for (String id : allIds) {
            WAMessage m = getSavedMessage(id);
            if (m != null) {

                if (m.getSender().equals(sender) && m.isFinalMessage()) {
                    finalOfSender.add(m);
                }
            }
        }

        return finalOfSender.size() == 0;
    }


    public boolean isThereAnyFinalMessages() {

        int finalCount = 0;

        List<String> ids = getIdList();

        for (String id : ids) {
            WAMessage o = getSavedMessage(id);

            if (o != null && o.isFinalMessage()) {
                finalCount++;
            }
        }

        return (finalCount > 0); // if more than 0, return true. Else, return false
    }


    /**
     * Counts distinct senders that have final messages, not all senders.
     */
    public int getSendersCount() {
        List<String> finalSendersNames = getFinalSendersNames();

        return finalSendersNames.size();
    }

    public int getFinalMessagesCount() {

        return getAllFinalMessages().size();

    }


    public ArrayList<WAMessage> getAllFinalSortedDescendingByPostingTime() {
        ArrayList<WAMessage> all = getAllFinalMessages();
        ArrayList<WAMessage> sorted = MessagesSorter.sortDescendingPostingTime(all);

        return sorted;
    }


    public ArrayList<WAMessage> getAllSavedMessagesNonFinal() {
        ArrayList<WAMessage> allMessages = getAllSavedMessages();
        ArrayList<WAMessage> nonFinal = new ArrayList<>();

        for (WAMessage w : allMessages) {
            if (w != null && !w.isFinalMessage()) {
                nonFinal.add(w);
            }
        }

        return nonFinal;
    }


    public ArrayList<WAMessage> getLastSavedMessagesArray() {

        ArrayList<WAMessage> savedArrayOfMessages = monitoredMessageSharedPrefs.getSavedArrayOfMessages();

        return savedArrayOfMessages;
    }


    public int getTodayFinalMessagesCount() {
        ArrayList<WAMessage> todayFinalMessages = getTodayFinalMessages();
        return todayFinalMessages.size();
    }


    /**
     * DateUtils.isToday compares the posting time in milliseconds against the current calendar day
     * in the device's default time zone.
     */
    private ArrayList<WAMessage> getTodayFinalMessages() {
        ArrayList<WAMessage> start = getAllFinalMessages();
        ArrayList<WAMessage> finalMessages = new ArrayList<>();

        for (WAMessage message : start) {
            if (DateUtils.isToday(message.getPostingTime()))
                finalMessages.add(message);
        }

        return finalMessages;
    }


    /**
     * Uses only today's final messages and returns the limit key of the one the sorter places last
     * by deleting time. With no final message posted today the list is empty and get(-1) throws,
     * so callers should check getTodayFinalMessagesCount first.
     */
    public int getLatestFinalLimitRank() {
        ArrayList<WAMessage> ascendingDeletingTime =
                MessagesSorter.sortAscendingDeletingTime(getTodayFinalMessages());
        WAMessage lastFinalMessage = ascendingDeletingTime.get(ascendingDeletingTime.size() - 1);
        return ascendingDeletingTime.get(ascendingDeletingTime.size()-1).getMessageLimitKey();
    }


}
