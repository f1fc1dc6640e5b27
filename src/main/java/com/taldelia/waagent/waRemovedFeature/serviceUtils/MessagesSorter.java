package com.taldelia.waagent.waRemovedFeature.serviceUtils;

import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts in place and returns the same list.
 */
public class MessagesSorter {

    /**
     * Oldest posting time first: the delete-old-messages dialog deletes old messages from the
     * start of this list.
     */
    public static ArrayList<WAMessage> sortDescendingPostingTime(ArrayList<WAMessage> messages) {
        Collections.sort(messages, new Comparator<WAMessage>() {
            @Override
            public int compare(WAMessage first, WAMessage second) {
                return Long.compare(first.getPostingTime(), second.getPostingTime());
            }
        });
        return messages;
    }

    /**
     * Oldest deleting time first.
     */
    public static ArrayList<WAMessage> sortAscendingDeletingTime(ArrayList<WAMessage> messages) {
        Collections.sort(messages, new Comparator<WAMessage>() {
            @Override
            public int compare(WAMessage first, WAMessage second) {
                return Long.compare(first.getDeletingTime(), second.getDeletingTime());
            }
        });
        return messages;
    }
}
