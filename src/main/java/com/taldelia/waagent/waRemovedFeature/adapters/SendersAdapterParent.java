/*
 * Lists one row per sender, each showing that sender's last message, its posting day or time, and
 * a profile picture or placeholder. On construction and on update it asks
 * MonitoredMessageRetriever for each sender's last message and sorts those messages by deleting
 * time, newest first. Rows are bound and clicks resolved from that sorted list rather than from
 * senderNames, so row order follows deletion time while the count comes from senderNames, which
 * has the same length. Clicking a row hands its message to the subclass through
 * goToRemovedMessagesActivity.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SendersAdapterParent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> senderNames;
    private final Activity activity;
    /**
     * Holds one last message per sender in deletion-time order and is indexed by adapter position
     * in both binding and clicks.
     */
    ArrayList<WAMessage> messageArrayList;
    private final MonitoredMessageRetriever retriever;

    public SendersAdapterParent(Activity activity, List<String> senderNames) {
        this.senderNames = senderNames;
        this.activity = activity;
        // The retriever must exist before getLastSenderMessages runs on the next line.
        retriever = new MonitoredMessageRetriever(activity);
        messageArrayList = getLastSenderMessages(senderNames);
    }

    @Override
    public int getItemCount() {
        return senderNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.one_row_sender, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only creates MyViewHolder, so the cast
        // holds.
        MyViewHolder viewHolder = (MyViewHolder) holder;


        WAMessage lastMsg = messageArrayList.get(position);

        String msgBody = getSenderLastMsgBody(lastMsg);
        viewHolder.lastMessageBody.setText(msgBody);

        // The name shown is the message's sender, because position indexes the sorted message list
        // rather than senderNames.
        viewHolder.senderName.setText(lastMsg.getSender());

        String dayOrTime = getSenderLastMessageTime(lastMsg);
        viewHolder.lastMessageTime.setText(dayOrTime);

        String senderBitmapString = lastMsg.getSenderBitmapString();
        log("is bitmap string null? " + (senderBitmapString == null));
        // The picture is decoded from its stored string on every bind; when decoding yields null
        // the placeholder is shown instead.
        Bitmap senderBitmap = GeneralUtilsParent.getBitmapFromString(senderBitmapString);
        log("is sender bitmap null? " + (senderBitmap == null));
        if (senderBitmap != null) {
            viewHolder.senderProfilePicBitmap.setImageBitmap(senderBitmap);
            viewHolder.senderProfilePicBitmap.setVisibility(View.VISIBLE);
            viewHolder.senderProfilePicPlaceHolder.setVisibility(View.GONE);
        } else {
            // A recycled row may still show another sender's picture.
            viewHolder.senderProfilePicBitmap.setVisibility(View.GONE);
            viewHolder.senderProfilePicPlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one message per name, duplicate names included, then orders them by deleting time
     * descending: deleting times 100, 300, 200 become 300, 200, 100.
     */
    private ArrayList<WAMessage> getLastSenderMessages(List<String> senderDuplicates) {
        ArrayList<WAMessage> lastMessages = new ArrayList<>();
        for (int senderIndex = 0; senderIndex < senderDuplicates.size(); senderIndex++) {
            String senderName = senderDuplicates.get(senderIndex);
            lastMessages.add(retriever.getSenderLastFinalMessage(senderName));
        }
        Collections.sort(lastMessages, new Comparator<WAMessage>() {
            @Override
            public int compare(WAMessage o1, WAMessage o2) {
                return Long.compare(o2.getDeletingTime(), o1.getDeletingTime());
            }
        });
        return lastMessages;
    }

    private String getSenderLastMsgBody(WAMessage lastMessage) {
        // Stays empty when no message is given, so a recycled row's old text is overwritten rather
        // than kept.
        String bodyOfLastMsg = "";
        if (lastMessage != null) {
            if (lastMessage.shouldShow(activity)) {
                bodyOfLastMsg = lastMessage.getMessageBody();
            } else {
                // the message is locked, show the time remaining until it can be shown
                long showTime = lastMessage.getShowTime();
                String timeFormatted = DisplayingDatesUtils.getDateFromTimeStampUntilMS(showTime);

                log("SHOW TIME: " + timeFormatted);
                // Example: a show time 90,000 ms after now gives 90000, which the duration helper
                // formats before it is inserted into the locked-message string.
                long millisBeforeShowing = showTime - System.currentTimeMillis();
                log(" remaing millis: " + millisBeforeShowing);
                String remainingTime = GeneralUtilsParent
                        .getDurationFromMilliSeconds(activity, millisBeforeShowing);
                bodyOfLastMsg = activity.getString(R.string.sender_last_message_locked, remainingTime);
            }
        }
        return bodyOfLastMsg;
    }

    private String getSenderLastMessageTime(WAMessage lastMsg) {
        // Stays empty when no message is given, so a recycled row's old time is overwritten.
        String formattedTime = "";
        if (lastMsg != null) {
            long postTime = lastMsg.getPostingTime();
            formattedTime = DisplayingDatesUtils.getDateAsTodayTimeOrDay(activity, postTime);
        }
        return formattedTime;
    }

    private void log(String message) {
        MyLogClass.log("sends_ada", message);
    }

    public abstract void goToRemovedMessagesActivity(WAMessage message);

    /**
     * Looks up its views once per holder and listens for clicks on the whole row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView senderName;
        private final TextView lastMessageTime;
        private final TextView lastMessageBody;
        private final ImageView senderProfilePicPlaceHolder;
        private final ImageView senderProfilePicBitmap;

        public MyViewHolder(View itemView) {
            super(itemView);
            senderName = itemView.findViewById(R.id.senderName);
            lastMessageTime = itemView.findViewById(R.id.lastMsgTime);
            lastMessageBody = itemView.findViewById(R.id.lastMessageContent);
            senderProfilePicPlaceHolder = itemView.findViewById(R.id.profilePic);
            senderProfilePicBitmap = itemView.findViewById(R.id.profilePicBitmap);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // the item may have no position while the data is being refreshed
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            WAMessage message = messageArrayList.get(position);
            goToRemovedMessagesActivity(message);
        }
    }

    /**
     * Replaces the names, refetches and re-sorts their last messages, then rebinds every row,
     * since notifyDataSetChanged reports no finer change.
     */
    public void update(List<String> waSenders) {
        this.senderNames = waSenders;
        messageArrayList = getLastSenderMessages(this.senderNames);
        notifyDataSetChanged();
    }
}
