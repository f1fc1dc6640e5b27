/*
 * Decides whether a notification update removed a monitored message by comparing the
 * notification's previous text array with its current one, position by position. Entry i of the
 * message list pairs with entry i of both arrays. A deletion is an index where the previous text
 * matches that message's body (after stripping a "sender:" prefix), the message is not yet final,
 * and the current text differs. getDeletedMessageDirectly adds two further steps: both texts are
 * refined against known final senders, and the new text must not be the body of any stored
 * non-final message. Those steps build retrievers from the context, so they need the five-argument
 * constructor.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;

import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.util.ArrayList;
import java.util.List;

public class MyDeletionDetector {

    private String[] previousArray;
    private String[] currentArray;
    private ArrayList<WAMessage> messages;

    private DeletionDetectorHelper deletionDetectorHelper;

    private String serviceTag;

    private Context context;


    private void log (String s) {
    }


    public MyDeletionDetector(String[] currentArray, String[] previousArray, ArrayList<WAMessage> messages) {

        this.currentArray = currentArray;
        this.previousArray = previousArray;
        this.messages = messages;

    }


    public MyDeletionDetector(String[] currentArray, String[] previousArray, ArrayList<WAMessage> messages,
                              String serviceTag, Context context) {
        this.currentArray = currentArray;
        this.previousArray = previousArray;
        this.messages = messages;
        this.serviceTag = serviceTag;
        this.context = context;

        deletionDetectorHelper = new DeletionDetectorHelper(context);
    }


    /**
     * Returns -1 when any input is null, when the two arrays differ in length, or when there are
     * more messages than array entries, because positions would not line up. For example, previous
     * ["Bob: yo"], current ["Bob: x"] and a non-final message from Bob with body "yo" match at 0
     * and return 0.
     */
    private int getDeletedIndex() {



        if (currentArray == null || previousArray == null || messages == null) {
            log("returning -1: all nulls " + (currentArray == null) + " " +
                    (previousArray == null) + " " + (messages == null));

            return -1;
        }


        if(previousArray.length != currentArray.length) {
            log("returning -1:  previous vs current " + previousArray.length + " " + currentArray.length);

            return -1;
        }


        if(messages.size() > previousArray.length) {
            log("returning -1: messages lis vs previous " + messages.size() + " " + previousArray.length);

            return -1;
        }


        for (int i=0 ; i< messages.size() ; i++) {
            WAMessage message = messages.get(i);
            String messageBody = message.getMessageBody();
            String sender = message.getSender();

            String previousField = previousArray[i];
            String currentField = currentArray[i];

            log("revise  -- > " + i + " ------ previous & message: " +previousField + " -- " + messageBody +",  current: " + currentField);


            if (previousFieldEqualsMessageBody(previousField, sender, messageBody) ) {
                log("found equality");

                if (!message.isFinalMessage()) {
                    log("not saved before");

                    if (!previousField.equals(currentField)) {

                        log("returning index: " + i);
                        return i;
                    }
                }
            }
        }
        return -1;
    }




    /**
     * Applies the same guards as getDeletedIndex, then uses the stricter refined comparison in
     * oldDetectDeletion.
     */
    public  WAMessage getDeletedMessageDirectly() {


        if (currentArray == null || previousArray == null || messages == null) {
            log("returning -1: all nulls " + (currentArray == null) + " " +
                    (previousArray == null) + " " + (messages == null));

            return null;
        }


        if(previousArray.length != currentArray.length) {
            log("returning -1:  previous vs current " + previousArray.length + " " + currentArray.length);

            return null;
        }


        if(messages.size() > previousArray.length) {
            log("returning -1: messages list vs previous " + messages.size() + " " + previousArray.length);

            return null;
        }


        WAMessage waMessage = oldDetectDeletion();

        return waMessage;
    }


    /**
     * Walks both arrays from two aligned starting offsets in step. Messages are indexed by the
     * previous-array position, so the message list must have an entry for every previous index
     * reached, or get throws.
     */
    private WAMessage detectDeletion(String[] currentArray, String[] previousArray, int currentAtIndex, int previousAtIndex ) {

        if (previousAtIndex == -1 || currentAtIndex == -1){
            return null;
        }

        for (int i = previousAtIndex ; i< previousArray.length && currentAtIndex < currentArray.length; i++, currentAtIndex++) {

            WAMessage message = messages.get(i);
            String messageBody = message.getMessageBody();
            String sender = message.getSender();

            String previousField = previousArray[i];
            String currentField = currentArray[currentAtIndex];

            log("revise  -- > " + i + " ------ previous & message: " +previousField + " -- " + messageBody +",  current: " + currentField);


            if (previousFieldEqualsMessageBody(previousField, sender, messageBody) ) {
                log("found equality");

                if (!message.isFinalMessage()) {
                    log("not saved before");

                    if (!previousField.equals(currentField)) {

                        log("returning index: " + i);
                        return  messages.get(i);
                    }
                }
            }
        }

        return null;
    }






    /**
     * Each getRefined call and each isCurrentFieldNotSavedInMessages call rereads and reparses all
     * stored messages, so this loop costs one full storage scan per field. The extra check keeps a
     * position from counting as a deletion when the new text is just another message that is
     * already stored.
     */
    private WAMessage oldDetectDeletion() {
        for (int i=0 ; i< messages.size() ; i++) {
            WAMessage message = messages.get(i);
            String messageBody = message.getMessageBody();
            String sender = message.getSender();

            String previousField = previousArray[i];
            String currentField = currentArray[i];


            previousField = getRefined(previousField);
            currentField = getRefined(currentField);

            log("revise  -- > " + i + " ------ previous & message: " +previousField + " -- " + messageBody +",  current: " + currentField);


            if (previousFieldEqualsMessageBody(previousField, sender, messageBody) ) {
                log("found equality");

                if (!message.isFinalMessage()) {
                    log("It is not a final message");
                    if (!previousField.equals(currentField)) {
                        log("previous filed not equal to current filed");
                        if ( isCurrentFieldNotSavedInMessages(currentField)) {
                            log("current field not saved at all");
                            log("returning index: " + i);

                            return messages.get(i);
                        } else {
                            log("current field saved before in messages");
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Finds the first current entry, in order, that equals any previous entry after refinement,
     * and uses the pair as alignment offsets. For example, previous [A,B,C] and current [B,C,D]
     * give current 0 and previous 1, so detectDeletion compares B with B and then C with C. Arrays
     * of different lengths return null without searching.
     */
    private WAMessage reviseAtCertainIndex(String[] currentArray, String[] previousArray) {
        int currentAtIndex = -1;
        int previousAtIndex = -1;


        if (previousArray == null || currentArray == null) {
            log("both are null, returning");
            return null;
        }


        if (previousArray.length == currentArray.length) {

            log("both are same sizes, ");

            current_loop :

            for (int i = 0 ; i < currentArray.length ; i++) {

                String currentField = getRefined(currentArray[i]);
                log("current field at: " + i + ", " + currentField);

                for (int j = 0 ; j<previousArray.length ; j++) {
                    String previousField = getRefined(previousArray[j]);
                    log("previous field at: " + j + ", " + previousField);


                    if (currentField.equals(previousField)) {
                        log(" -------------------------- BENGO .. Indexes are: current: " + i + " -- previous:  " +  j);
                        currentAtIndex = i;
                        previousAtIndex = j;

                        break current_loop;
                    }
                }
            }

            return detectDeletion(currentArray, previousArray, currentAtIndex, previousAtIndex);

        } else {
            return null;
        }
    }





    /**
     * isDeletion and getDeletedMessage each recompute the index, so calling both scans twice.
     */
    public boolean isDeletion() {

        return (getDeletedIndex() != -1);
    }


    public WAMessage getDeletedMessage() {

        int index = getDeletedIndex();

        if (index != -1)
            return messages.get(index);

        return null;
    }


    /**
     * contains matches the sender anywhere in the field, not only as a prefix. When it matches,
     * every occurrence of "sender:" is removed before the trimmed remainder is compared with the
     * body.
     */
    private boolean previousFieldEqualsMessageBody(String previousField, String sender, String messageText) {

        if (previousField.contains(sender)) {
            String arrayField = getArrayField(previousField, sender);

            return arrayField.equals(messageText);
        } else {

            return previousField.equals(messageText);
        }
    }





    /**
     * Only names of senders that already have final messages are tried, and the first one found
     * inside the field wins. A field from any other sender keeps its prefix.
     */
    private String getRefined(String previousField) {

        List<String> allSenders = new MonitoredMessageRetriever(context).getFinalSendersNames();

        for (String s : allSenders) {
            if (previousField.contains(s)) {
                previousField = getArrayField(previousField, s);
                break;
            }
        }

        return previousField;
    }


    private String getArrayField(String fullField, String sender) {
        return fullField.replace((sender + ":"), "").trim();
    }


    /**
     * Compares the field with raw bodies of stored non-final messages only, ignoring the sender.
     * Identical text from any sender therefore counts as already saved.
     */
    private boolean isCurrentFieldNotSavedInMessages(String currentField) {

        MonitoredMessageRetriever monitoredMessageRetriever = new MonitoredMessageRetriever(context);
        ArrayList<WAMessage> allMessages = monitoredMessageRetriever.getAllSavedMessagesNonFinal();

        for (WAMessage message : allMessages) {
            String sender = message.getSender();
            String messageBody = message.getMessageBody();

            if (currentField.equals(messageBody)) {
                log("return false, field is: " + currentField +  ", body: " + messageBody);
                return false;
            }
        }

        log("return true");
        return  true;
    }




}
