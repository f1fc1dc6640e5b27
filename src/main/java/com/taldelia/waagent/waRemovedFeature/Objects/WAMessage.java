/*
 * Holds one captured chat message with its sender, text, posting time, an optional attached file
 * and display settings, and is Serializable so it can be stored or passed whole. Group messages
 * are shown under the group name with the sender prefixed to the body, while the ForComparison
 * getters return the raw sender and text. An attached file is found by name in the final folder of
 * SaveAndFetch_WARemoved, and its type and duration come from the file's extension and media
 * metadata. equals and hashCode cover every field, including the mutable ones.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.MessageFileTypesConstants;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

/**
 * Class representing a single message in a chat.
 *
 * Files with the .opus extension are treated as voice notes.
 */

public class WAMessage implements Serializable {

    private String uniqueIDSuffix;
    private final String id, sender, message, category, groupName;
    private String fileName;
    private final long postingTime;
    /**
     * hasAFile counts as true only when it equals 1; isGroupMessage, like isFinalMessage, is
     * stored as 1 for true and -1 for false.
     */
    private final int hasAFile, priority, eventsNumbers,isGroupMessage;
    private final String[] array;
    private int isFinalMessage;
    private long deletingTime;
    private long showTime;
    private int messageLimitKey;
    private final String senderBitmapAsString;

    public WAMessage(String id, String sender, String message, long postingTime, String[] array, int hasAFile,
                     String fileName, String category,
                     int priority, boolean isFinalMessage, int eventsNumbers,
                     long deletingTime, long showTime, int messageLimitKey, String senderBitmapAsString, boolean isGroupMessage, String groupName) {
        this.id = id;
        this.sender = sender;
        this.postingTime = postingTime;
        this.message = message;
        this.hasAFile = hasAFile;
        this.fileName = fileName;
        this.category = category;
        this.priority = priority;
        this.array = array;
        // The boolean is kept as 1 or -1, and every reader checks for 1.
        if (isFinalMessage) {
            this.isFinalMessage = 1;
        } else {
            this.isFinalMessage = -1;
        }
        this.eventsNumbers = eventsNumbers;
        this.deletingTime = deletingTime;
        this.showTime = showTime;
        this.messageLimitKey = messageLimitKey;
        this.senderBitmapAsString = senderBitmapAsString;
        if (isGroupMessage){
            this.isGroupMessage = 1;
        } else {
            this.isGroupMessage = -1;
        }
        this.groupName = groupName;
    }

    public boolean isGroupMessage() {
        return isGroupMessage == 1;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setMessageLimitKey(int messageLimitKey) {
        this.messageLimitKey = messageLimitKey;
    }

    public int getMessageLimitKey() {
        return messageLimitKey;
    }

    public long getDeletingTime() {
        return deletingTime;
    }

    public void setDeletingTime(long deletingTime) {
        this.deletingTime = deletingTime;
    }

    public boolean isFinalMessage() {
        return isFinalMessage == 1;
    }

    public int getEventsNumbers() {
        return eventsNumbers;
    }

    public void setIsFinalMessage(boolean isFinalMessage) {
        if (isFinalMessage) {
            this.isFinalMessage = 1;
        } else {
            this.isFinalMessage = -1;
        }
    }

    public String getId() {
        return id;
    }

    public String[] getArray() {
        return array;
    }

    public String getMessageBody() {
        // A non-null group name marks a group message here, not the isGroupMessage flag; for
        // example sender "S" and message "hi" give "S: hi".
        if (getGroupName()  == null) {
            return message;
        }
        return sender + ": " + message;
    }

    public long getPostingTime() {
        return postingTime;
    }

    public String getMessageHumanDate(Context context) {
        return DisplayingDatesUtils.getDateAsDay(context, postingTime);
    }

    public String getMessageTimeInDate() {
        return DisplayingDatesUtils.getTimeInsideDate(postingTime);
    }

    public String getSender() {
        // In a group the group name is returned, so lists show the chat rather than the person;
        // getSenderForComparison gives the person.
        if (groupName == null){
            return sender;
        }
        return groupName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean hasAFile() {
        return hasAFile == 1;
    }

    /**
     * A new SaveAndFetch_WARemoved per call also makes sure both folders exist; this reads only
     * the final folder and returns null when no file of this name is there.
     */
    public File getFile(Context context) {
        SaveAndFetch_WARemoved fetcher = new SaveAndFetch_WARemoved(context);
        return fetcher.getSpecificFileFromFinal(getFileName());
    }

    /**
     * Returns the duration metadata in milliseconds, or -1 when the file has none; a non-numeric
     * value would make parseLong throw.
     */
    public long getFileDurationUnprocessed(File file) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getPath());
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The retriever is released before parsing, and a failed release is ignored.
        try {
            mmr.release();
        } catch (IOException e) {
        }
        if (durationStr != null) {
            return Long.parseLong(durationStr);
        }
        return -1;
    }

    public String getFileTypeFromExtension(File file) {

        // getExtension returns an empty string when there is no extension; in the fallback, a name
        // with no dot gives lastIndexOf -1 and substring(0) is the whole name, so "note" is looked
        // up as extension "note".
        String extension = FilenameUtils.getExtension(file.getAbsolutePath());

        if (extension.equals("")) {
            String name = file.getName();
            int i = name.lastIndexOf(".");
            extension = name.substring(i + 1);
        }
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The opus check runs before the MIME result is used, so opus files become voice notes
        // whatever MimeTypeMap returns; unknown extensions give null.
        if (extension.equals(MessageFileTypesConstants.OPUS_FILE_EXTENSION)) {
            return MessageFileTypesConstants.FILE_TYPE_VOICE_NOTE;
        } else {
            return mimeTypeFromExtension;
        }
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * A showTime of 0 means always show. Otherwise the message shows if eligibleForProFeatures is
     * true, or once the clock passes showTime. For example, showTime = now + 60000 hides it for
     * one minute.
     */
    public boolean shouldShow(Context context) {
        if (showTime == 0){
            return true;
        } else {
            if (GeneralUtilsParent.eligibleForProFeatures(context)){
                return true;
            } else {
                // The comparison is strict, so at exactly showTime the message is still hidden.
                if (showTime < System.currentTimeMillis()){
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public String getSenderBitmapString() {
        return senderBitmapAsString;
    }

    @Override
    public String toString() {
        return "WAMessage{" +
                "sender='" + getSender() + '\'' +
                ", message='" + getMessageBody() + '\'' +
                "date: " + postingTime + ", " +
                "Group name: " + getGroupName() +
                '}';
    }

    /**
     * The raw sender, unaffected by group name, used when comparing messages.
     */
    public String getSenderForComparison(){
        return sender;
    }

    public String getMessageBodyForComparison(){
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WAMessage wa = (WAMessage) o;
            // Every field takes part, so two captures of the same message that differ only in
            // showTime or deletingTime are not equal.
            return postingTime == wa.postingTime &&
                    hasAFile == wa.hasAFile &&
                    priority == wa.priority &&
                    isFinalMessage == wa.isFinalMessage &&
                    eventsNumbers == wa.eventsNumbers &&
                    deletingTime == wa.deletingTime &&
                    showTime == wa.showTime &&
                    messageLimitKey == wa.messageLimitKey &&
                    isGroupMessage == wa.isGroupMessage &&
                    Objects.equals(uniqueIDSuffix, wa.uniqueIDSuffix) &&
                    Objects.equals(id, wa.id) &&
                    Objects.equals(sender, wa.sender) &&
                    Objects.equals(message, wa.message) &&
                    Arrays.equals(array, wa.array) &&
                    Objects.equals(fileName, wa.fileName) &&
                    Objects.equals(category, wa.category) &&
                    Objects.equals(senderBitmapAsString, wa.senderBitmapAsString) &&
                    Objects.equals(groupName, wa.groupName);
    }

    @Override
    public int hashCode() {
        // The array is hashed separately because Objects.hash would use its identity hash and
        // break agreement with Arrays.equals in equals; setters change hashed fields, so a message
        // changed while in a HashSet or used as a HashMap key cannot be found again.
        int result = Objects.hash(uniqueIDSuffix, id, sender, message, postingTime, fileName, hasAFile, category, priority, isFinalMessage, eventsNumbers, deletingTime, showTime, messageLimitKey, senderBitmapAsString, isGroupMessage, groupName);
        result = 31 * result + Arrays.hashCode(array);
        return result;
    }
}
