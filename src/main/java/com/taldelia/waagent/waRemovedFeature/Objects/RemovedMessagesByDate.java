/*
 * Pairs a date label with the messages grouped under it; both are held and returned as passed in,
 * and the list is shared rather than copied.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import java.util.ArrayList;

public class RemovedMessagesByDate {

    String date;
    ArrayList<WAMessage> messageArrayList;

    public RemovedMessagesByDate(String date, ArrayList<WAMessage> messageArrayList) {
        this.date = date;
        this.messageArrayList = messageArrayList;
    }

    public String getDate() {
        return date;
    }


    public ArrayList<WAMessage> getMessageArrayList() {
        return messageArrayList;
    }
}
