/*
 * Lists messages grouped by date: each outer row shows a date label above a nested RecyclerView
 * with its own RemovedMessagesChildAdapter for that date's messages. Every child adapter receives
 * the same activity and click listener, so selection and media events from any date group reach
 * one listener. updateAdapter swaps in a new group list and rebinds every row.
 */
package com.taldelia.waagent.pro.waRemovedFeature.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.waRemovedFeature.Objects.RemovedMessagesByDate;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.adapters.MessageClickListener;
import com.taldelia.waagent.waRemovedFeature.adapters.RemovedMessagesChildAdapterParent;
import com.taldelia.waagent.waRemovedFeature.adapters.RemovedMessagesGlobalAdapterParent;

import java.util.ArrayList;
import java.util.List;

public class RemovedMessagesGlobalAdapter extends RemovedMessagesGlobalAdapterParent {
    private final Activity activity;
    /**
     * Holds the caller's list by reference. updateAdapter replaces it, so this field is not final.
     */
    private List<RemovedMessagesByDate> data;
    private final MessageClickListener messageClickListener;

    public RemovedMessagesGlobalAdapter(Activity activity, List<RemovedMessagesByDate> removedMessages, MessageClickListener messageClickListener) {
        this.activity = activity;
        this.data = removedMessages;
        this.messageClickListener = messageClickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_row_removed_messages_by_date, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // With no data, the row keeps whatever the recycled holder last showed.
        if (data != null && data.size() > 0) {
            RemovedMessagesByDate removedMessagesByDate = data.get(position);
            myViewHolder.dateText.setText(removedMessagesByDate.getDate());

            ArrayList<WAMessage> messageArrayList = removedMessagesByDate.getMessageArrayList();
            // A new child adapter is built on every bind. Its constructor sorts the group's
            // message list in place, and each group keeps its own selection state.
            RemovedMessagesChildAdapter childAdapter = new RemovedMessagesChildAdapter(activity, messageArrayList, messageClickListener);
            setupRecyclerView(activity, myViewHolder.messagesList, childAdapter);
        }
    }

    /**
     * Gives the nested list a default item animator, the child adapter and a vertical linear
     * layout.
     */
    @Override
    public void setupRecyclerView(Activity mActivity, RecyclerView recyclerView, RemovedMessagesChildAdapterParent adapter) {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Stores the given list by reference and redraws all rows, which rebuilds every child adapter.
     */
    @Override
    public void updateAdapter(ArrayList<RemovedMessagesByDate> removedMessagesByDates) {
        data = removedMessagesByDates;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Caches the date label and the nested list, so each bind avoids another findViewById.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView messagesList;
        private final TextView dateText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
            messagesList = itemView.findViewById(R.id.messagesList);
        }
    }
}
