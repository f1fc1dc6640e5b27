/*
 * Finalizes a message that was detected as deleted: it marks the message final, stamps the
 * deletion time and attaches the file name when the message has a file. Once the day's count of
 * final messages has reached five, it also delays the message's show time through
 * MessagesLimitOrganizer. The message is then saved as JSON through MonitoredMessageSaver, and a
 * global detected-messages counter is incremented.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

public class DeletedMessageHandler {

    private Context context;
    private MonitoredMessageSaver monitoredMessageSaver;
    private static final int MESSAGES_LIMIT_PER_DAY = 5;

    public DeletedMessageHandler(Context context) {

        this.context = context;
        monitoredMessageSaver = new MonitoredMessageSaver(context);
    }

    public void handleDeletedMessage(WAMessage deletedMessage, String waFileName) {
        deletedMessage.setIsFinalMessage(true);
        deletedMessage.setDeletingTime(System.currentTimeMillis());
        if (deletedMessage.hasAFile()) {
            handleMessageFile(deletedMessage, waFileName);
        }
        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(context);
        // The count is read before this message is saved, so it does not include this message. The
        // sixth deletion of the day, seen with a count of 5, is the first to get a delayed show
        // time, while the first five keep whatever show time they had.
        if (retriever.getTodayFinalMessagesCount() >= MESSAGES_LIMIT_PER_DAY) {
            handleMessageShowTime(deletedMessage, retriever.getLatestFinalLimitRank());
        }

        // Saving comes after every setter so the stored JSON holds the final flag, the deletion
        // time, the file name and any show time.
        monitoredMessageSaver.saveMessageAsJson(deletedMessage);
        incrementDeletedMessagesCount();
    }

    private void incrementDeletedMessagesCount() {
        GeneralSharedPreferences generalSharedPreferences = new GeneralSharedPreferences(context);
        generalSharedPreferences.setTotalDetectedMessagesPlusOne();
    }

    private void handleMessageFile(WAMessage deletedMessage, String waFileName) {
        deletedMessage.setFileName(waFileName);
    }

    /**
     * Takes the interval after the latest saved rank and opens the message that long after its
     * posting time. Rank -1 gives 3600000 ms and rank 0, so a message posted at t opens at t +
     * 3600000; rank 0 gives 7200000 ms and rank 1.
     */
    private void handleMessageShowTime(WAMessage deletedMessage, int latestFinalLimitRank) {

        long timePosting = deletedMessage.getPostingTime();
        MessagesLimitOrganizer messagesLimitOrganizer = new MessagesLimitOrganizer();

        long nextIntervalLimit = messagesLimitOrganizer.getNextLimit(latestFinalLimitRank);
        int rankOfNextInterval = messagesLimitOrganizer.getLimitRank(nextIntervalLimit);
        long openingTime = timePosting + nextIntervalLimit;

        deletedMessage.setShowTime(openingTime);
        deletedMessage.setMessageLimitKey(rankOfNextInterval);
    }
}
