/*
 * Reads the sender, group, body, priority and other fields from one posted StatusBarNotification,
 * which is held for the object's lifetime. Every getter parses the notification again on each
 * call; nothing is cached. The body comes from the EXTRA_TEXT_LINES array when present and from
 * EXTRA_TEXT otherwise. Sender and group are taken from the title, parsed differently by API level
 * as getGroupName shows. Priority is read from the field before API 26 and parsed from the
 * notification's string form from 26 on.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.waRemovedFeature.constants.EmojiConstants;

import java.util.HashMap;
import java.util.Objects;

public class MessageDataExtraction {

    /**
     * Compared with Notification.category in isCategoryMessage.
     */
    private static final String CATEGORY_MESSAGE = "msg";

    /**
     * Channel id searched for in the notification's string form; when it is present, the priority
     * is taken as 0.
     */
    private final static String SILENT_CHANNEL = "silent_notifications_3";

    private final static String CHATS_CHANNEL = "individual_chat_defaults_1";

    private static final String COLON = ":";

    /**
     * Despite the name, this is only the opening parenthesis; text from it onward is cut from
     * group names.
     */
    private static final String BRACKETS = "(";

    private final StatusBarNotification sbn;

    public MessageDataExtraction(StatusBarNotification sbn) {
        this.sbn = sbn;
    }

    /**
     * Returns the text lines when present, otherwise a one-element array holding EXTRA_TEXT,
     * otherwise null.
     */
    public String[] getArray() {

        String[] array = getArrayNormally();

        if (array == null) {
            array = getArrayIfNull();
        }

        return array;

    }

    private String[] getArrayIfNull() {

        String[] array = null;

        final Bundle extras = sbn.getNotification().extras;

        if (extras != null) {

            final CharSequence msg = extras.getCharSequence(Notification.EXTRA_TEXT, null);
            if (msg != null) {
                final String text = msg.toString();
                log("get array as message body: " + text);
                array = new String[1];
                array[0] = text;
            }
        }

        return array;
    }

    public String getGroupName() {

        String groupName = null;

        final Bundle extras = sbn.getNotification().extras;

        // From API 24 to 29 inclusive, the group name is the conversation title, and a null title
        // means an individual chat. Other API levels parse the group name out of the title
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            final CharSequence group;
            group = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);
            if (group == null) {
                return null;
            }
            // For example, "Family (3 messages)" becomes "Family".
            groupName = getGroupNameBracketsFree(group);

        } else {

            groupName = getGroupNameLessThanN();

        }

        return groupName;
    }

    private String getGroupNameBracketsFree(CharSequence charSequence) {

        String groupName = charSequence.toString();

        if (groupName.contains(BRACKETS)) {
            // This cuts at the first "(", so a group name that itself contains a parenthesis is
            // cut at that point.
            final int i = groupName.indexOf(BRACKETS);
            groupName = groupName.substring(0, i).trim();
        }

        return groupName;
    }

    /**
     * Cuts the title at its last colon, then at the last "(". A title of "Family (2 messages):
     * Ann" gives "Family (2 messages)" and then "Family". A title without a colon gives null,
     * which getSenderName treats as an individual chat.
     */
    private String getGroupNameLessThanN() {

        String senderName = getSenderForIndividualChat();

        if (senderName != null && senderName.contains(COLON)) {

            final int i = senderName.lastIndexOf(COLON);
            final String subUntilMessage = senderName.substring(0, i).trim();
            senderName = subUntilMessage;

            if (senderName.contains(BRACKETS)) {
                final int ii = senderName.lastIndexOf(BRACKETS);
                senderName = senderName.substring(0, ii).trim();
            }

            return senderName;
        }
        return null;
    }

    private String[] getArrayNormally() {
        final Bundle extras = sbn.getNotification().extras;
        final CharSequence[] array = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

        String[] arr = null;

        if (array != null) {

            // Copies each CharSequence into a String array of the same length.
            arr = new String[array.length];

            for (int i = 0; i < array.length; i++) {
                final String s = array[i].toString();
                arr[i] = s;
            }
        }

        return arr;
    }

    public String getMessageBody() {

        String messageBody;

        final String[] stringsArray = getArray();

        if (stringsArray != null && stringsArray.length > 0) {
            // The last entry of the array is used as the body, so the lines {"hi", "bye"} give
            // "bye".
            messageBody = stringsArray[stringsArray.length - 1].toString();
        } else {
            // Falls back to EXTRA_TEXT and then to an empty string, so the body is never null.
            final Bundle extras = sbn.getNotification().extras;
            if (extras != null) {
                final CharSequence msg = extras.getCharSequence(Notification.EXTRA_TEXT, null);
                if (msg != null) {
                    messageBody = msg.toString();

                } else {
                    messageBody = "";
                }
            } else {
                messageBody = "";
            }
        }

        return messageBody;
    }

    public String getSenderName() {

        String sender = null;
        // A null group name means the whole title is the sender; otherwise the sender is the text
        // after the last colon.
        if (getGroupName() == null) {
            sender = getSenderForIndividualChat();
        } else {
            sender = getSenderForGroupChat();
        }
        return sender;
    }

    private String getSenderForGroupChat() {

        final String senderName = getSenderForIndividualChat();
        String sender = "";

        if (senderName != null && senderName.contains(COLON)) {
            final int i = senderName.lastIndexOf(COLON);
            // For example, "Family: Ann" gives "Ann".
            final String fullSenderName = senderName.substring(i + 1).trim();
            sender = fullSenderName;
        } else {
            return null;
        }

        return sender;
    }

    private String getSenderForIndividualChat() {
        final Bundle extras = sbn.getNotification().extras;
        if (extras != null) {
            final CharSequence msg = extras.getCharSequence(Notification.EXTRA_TITLE, null);
            if (msg != null) {
                final String text = msg.toString();
                return text;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getCategory() {
        return sbn.getNotification().category;
    }

    public int getPriority() {
        final Notification notification = sbn.getNotification();
        // Before API 26 the priority field is read directly. From 26 on, the number after "pri="
        // in toString() is parsed, and if that throws, the channel decides: 0 for the silent
        // channel and 100 for any other.
        if (Build.VERSION.SDK_INT < 26) {
            return notification.priority;
        } else {
            try {
                return getPriorityFromNotificationString(notification.toString());
            } catch (Exception e) {
                return getPriorityFromChannel(notification.toString());
            }
        }
    }

    private int getPriorityFromChannel(String notificationMetadata) {
        return notificationMetadata.contains(SILENT_CHANNEL) ? 0 : 100;
    }

    private int getPriorityFromNotificationString(String notificationMetadata) {
//        if there's not pri= in the string it will throw an exception and the return value will be handled at the catch statement
        String firstString = notificationMetadata.split("pri=")[1];
        // Takes the characters up to the next space, so "pri=0 contentView" gives 0. If no space
        // follows, indexOf returns -1 and substring throws, which the caller catches.
        String priorityString = firstString.substring(0, firstString.indexOf(" "));
        return Integer.parseInt(priorityString);
    }

    public long getNotificationTime() {
        return sbn.getNotification().when;
    }

    public long getSbnTime() {
        return sbn.getPostTime();
    }

    /**
     * Scans for surrogate pairs, the characters outside the Basic Multilingual Plane such as most
     * emoji. It returns true at the first pair whose code point is a key in
     * EmojiConstants.getFileTypes(). The mapped name is used only for the null test, and an empty
     * body gives false.
     */
    public boolean hasAFile(String messageBody) {

        String fileName = null;

        final HashMap<String, String> fileTypes = EmojiConstants.getFileTypes();

        for (int i = 0; i < messageBody.length(); i++) {

            if (i < messageBody.length() - 1) {

                // The index check keeps charAt(i + 1) in range. After a pair the loop moves on by
                // only one, so the low surrogate is tested next as a first character, which
                // isSurrogatePair rejects.
                if (Character.isSurrogatePair(messageBody.charAt(i), messageBody.charAt(i + 1))) {

                    final int emojiAsInt = Character.toCodePoint(messageBody.charAt(i), messageBody.charAt(i + 1));
                    final int[] unicodes = {emojiAsInt};

                    // Builds a one-code-point string so it can match the map keys.
                    final String emoji = new String(unicodes, 0, 1);

                    if (fileTypes.containsKey(emoji)) {
                        fileName = fileTypes.get(emoji);
                        break;
                    }
                }
            }
        }

        return fileName != null;
    }

    private boolean compareIncludingNull(String a, String b) {
        return Objects.equals(a, b);
    }

    public boolean isPriority() {
        // isPriority and isDeletedNotification use the same test, a priority of PRIORITY_DEFAULT
        // (0). A notification matched by the silent-channel fallback also yields 0; PRIORITY_HIGH
        // is 1.
        return getPriority() == Notification.PRIORITY_DEFAULT;
    }

    public boolean isCategory() {
        return getCategory() != null;
    }

    public boolean isComingNotification() {
        return getPriority() == Notification.PRIORITY_HIGH;
    }

    public boolean isDeletedNotification() {
        return getPriority() == Notification.PRIORITY_DEFAULT;
    }

    public boolean isCategoryMessage() {
        String category = getCategory();
        return category != null && category.equals(CATEGORY_MESSAGE);
    }

    private void log(String msg) {
        MyLogClass.log("m_d_e", msg);
    }

    public int getFlag() {
        return sbn.getNotification().flags;
    }

    public int getNumber() {
        return sbn.getNotification().number;
    }

    public boolean isValidSenderAndMessageBody() {
        String sender = getSenderName();
        String message = getMessageBody();
        // Fails when either value is null or empty. getMessageBody never returns null, so for the
        // body this only rejects an empty string.
        return sender != null && sender.length() > 0 && message != null && message.length() > 0;
    }


    /**
     * Works only from API 23, where getLargeIcon exists. The icon is loaded in the com.whatsapp
     * package context so the resources it refers to resolve there. Any exception, including a null
     * drawable failing inside convertToBitmap, yields null.
     */
    public Bitmap getSenderBitmap(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final Icon icon = sbn.getNotification().getLargeIcon();

            if (icon != null) {

                final Drawable drawable;

                try {

                    final Context remoteContext = context.createPackageContext("com.whatsapp",
                            Context.CONTEXT_IGNORE_SECURITY);

                    drawable = icon.loadDrawable(remoteContext);

                    final boolean b = drawable == null;

                    log("is drawable null? " + b);

                    return convertToBitmap(drawable);

                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private Bitmap convertToBitmap(Drawable drawable) {
        // A fixed 48x48 pixel bitmap; the drawable is stretched to fill it whatever its own size
        // or aspect ratio.
        int width = 48;
        int height = 48;
        Bitmap mutableBitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return mutableBitmap;
    }

    public String getChannelID() {
        // Channels exist only from API 26, so earlier devices get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return sbn.getNotification().getChannelId();
        } else {
            return null;
        }
    }

    public String getGroup() {
        return sbn.getNotification().getGroup();
    }
}
