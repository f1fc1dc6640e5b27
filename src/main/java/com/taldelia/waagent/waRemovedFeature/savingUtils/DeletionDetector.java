/*
 * Compares two snapshots of a message list, a previous one and a current one, to find a message
 * that was changed in place rather than pushed out by a new arrival. getDeletedMessage first
 * rejects a change of size and the normal case where every message moved one place toward the
 * start. For a one-entry list it then compares the two entries field by field; for longer lists it
 * returns the first previous message that WAMessage.equals finds nowhere in the current list. A
 * message already marked final is never returned.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.util.ArrayList;

public class DeletionDetector {

    private ArrayList<WAMessage> recentArrayList, previousArrayList;
    private String TAG;

    public DeletionDetector(ArrayList<WAMessage> previousList, ArrayList<WAMessage> currentList, String TAG) {
        this.recentArrayList = currentList;
        this.previousArrayList = previousList;
        this.TAG = TAG;
    }

    /**
     * Previous [A,B,C] with current [B,C,D] is a one-place shift and gives null. With current
     * [A,X,C] the shift check fails, A is still present, and B is returned if the current list
     * does not contain it and B is not final.
     */
    public WAMessage getDeletedMessage() {

        // A list that grew or shrank is never examined for a deletion.
        if (previousArrayList.size() != recentArrayList.size()) {
            return null;
        }
        if (isNormalLastMessageAdding()) return null;


        WAMessage returnMessage = null;
        // isNormalLastMessageAdding returns false for two one-entry lists, so that case always
        // reaches here and the two entries are compared directly.
        if (previousArrayList.size() == 1) {
            log(" --------------------- Test new way for size one\n ---------------- ");
            returnMessage = getDeletedMessageForSizeOne(previousArrayList.get(0), recentArrayList.get(0));
        } else {
            returnMessage = getDeletedMessageForMultiSizes(previousArrayList, recentArrayList);
            if (returnMessage != null && !returnMessage.isFinalMessage())
                return returnMessage;
            else return null;
        }

        return returnMessage;
    }


    /**
     * Null previous entries are skipped. When several messages are missing, only the first in list
     * order is returned.
     */
    private WAMessage getDeletedMessageForMultiSizes(ArrayList<WAMessage> previousAList, ArrayList<WAMessage> currentAList) {
        log(" ------------------- TEST NEW WAY ------------------------------");
        for (int i = 0; i < previousAList.size(); i++) {
            WAMessage waMessage = previousAList.get(i);
            if (waMessage == null) continue;

            if ((!currentAList.contains(waMessage))) {
                log("is Message: " + waMessage.toString() + " not exists ");
                return waMessage;
            }
        }
        log(" ------------------------ END OF NEW WAY -----------------------------");
        return null;
    }

    /**
     * Counts the entry as deleted when posting time and sender are unchanged but the body differs,
     * so the same slot now shows other text. For example, previous (1000, S, "hi") with current
     * (1000, S, "other") returns the previous message, unless it is already final.
     */
    private WAMessage getDeletedMessageForSizeOne(WAMessage previousMessage, WAMessage currentMessage) {

        if (currentMessage == null || previousMessage == null) return null;
        if (currentMessage.getPostingTime() == previousMessage.getPostingTime()
                && currentMessage.getSender().equals(previousMessage.getSender())
                && !currentMessage.getMessageBody().equals(previousMessage.getMessageBody())
                && !previousMessage.isFinalMessage()
        ) {
            return previousMessage;
        }
        return null;
    }

    private WAMessage getDeletedMessageForMulti(WAMessage previousMessage, ArrayList<WAMessage> currentArrayList) {
        if (previousMessage == null) return null;
        if (messageSenderExists(previousMessage.getSender(), currentArrayList)) {
            if (isMessageNotExist(previousMessage, currentArrayList)) {
                return previousMessage;
            }
        }
        return null;
    }

    private boolean messageSenderExists(String sender, ArrayList<WAMessage> currentArrayList) {
        ArrayList<String> listOfSendersExists = new ArrayList<>();
        for (WAMessage waMessage : currentArrayList) {
            if (waMessage == null) continue;
            String mSender = waMessage.getSender();
            if (!listOfSendersExists.contains(mSender)) {
                listOfSendersExists.add(mSender);
            }
        }
        return listOfSendersExists.contains(sender);
    }

    private boolean isMessageNotExist(WAMessage didNotExist, ArrayList<WAMessage> otherList) {

        String sender = didNotExist.getSender();
        String body = didNotExist.getMessageBody();
        long time = didNotExist.getPostingTime();

        for (int i = 0; i < otherList.size(); i++) {
            WAMessage waMessage = otherList.get(i);
            if (waMessage == null) continue;
            if (waMessage.getSender().equals(sender)) {
                String otherMessage = waMessage.getMessageBody();
                if (otherMessage.equals(body) && (time == waMessage.getPostingTime() || time < waMessage.getPostingTime()))
                    return false; // then it won't be deleted message
            }
        }
        return true;
    }


    /**
     * Returns true when sizes differ and for two empty lists, and false for two one-entry lists.
     * For equal larger sizes it returns true only if each previous[i] matches current[i-1] by
     * sender and body; the last current entry is never checked, since it is the newly arrived one.
     */
    public boolean isNormalLastMessageAdding() {
        WAMessage waMessage1, waMessage2;
        int currentSize = recentArrayList.size();
        int oldSize = previousArrayList.size();
        if (currentSize == 1 && oldSize == 1) return false;

        if (currentSize == oldSize) {
            // so compare all the messages to the new array list
            for (int i = 1; i < previousArrayList.size(); i++) {
                int j = i, k = i - 1;
                waMessage1 = previousArrayList.get(j);
                waMessage2 = recentArrayList.get(k);
                // A null on either side counts as a match, so a null cannot turn a shift into a
                // mismatch.
                if (waMessage1 == null || waMessage2 == null) continue;
                boolean isExists = (waMessage1.getSender().equals(waMessage2.getSender()) && waMessage1.getMessageBody().equals(waMessage2.getMessageBody()));
                if (!isExists) {
                    return false;
                }
            }
        }

        return true;
    }


    private String displayDate(long millis) {
        return DisplayingDatesUtils.getDateFromTimeStampUntilMS(millis);
    }

    private void log(String msg) {
        MyLogClass.log(TAG, msg);
    }


}
