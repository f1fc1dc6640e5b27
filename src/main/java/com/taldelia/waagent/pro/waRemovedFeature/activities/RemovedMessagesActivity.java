/*
 * Shows one sender's removed messages as a list grouped by date, and handles sharing or deleting a
 * message from the menu. onCreate reads the sender from the passed message, loads that sender's
 * final messages through MonitoredMessageRetriever, groups them with the parent's getFinalData and
 * binds them to a RecyclerView. After a delete the same load-and-group path runs again and the
 * adapter is refreshed. The list is made visible when the adapter calls back through onDataDone.
 */
package com.taldelia.waagent.pro.waRemovedFeature.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.pro.waRemovedFeature.adapters.RemovedMessagesGlobalAdapter;
import com.taldelia.waagent.waRemovedFeature.Objects.MessageSelectionHandling;
import com.taldelia.waagent.waRemovedFeature.Objects.RemovedMessagesByDate;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.activities.RemovedMessagesActivityParent;
import com.taldelia.waagent.waRemovedFeature.adapters.AdapterEndedListener;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.ArrayList;

public class RemovedMessagesActivity extends RemovedMessagesActivityParent implements AdapterEndedListener {


    private RemovedMessagesGlobalAdapter adapter;
    private MonitoredMessageRetriever retriever;
    private String senderName;
    /**
     * Holds only the first load. Deletes reload straight from the retriever and never update this
     * list.
     */
    ArrayList<WAMessage> messagesOfThisSender = new ArrayList<>();

    RecyclerView removed_messages_recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        removed_messages_recycler = findViewById(R.id.removed_messages_recycler);

        retriever = new MonitoredMessageRetriever(this);
        // The sender comes from the message held by the parent, so that message must be available
        // before anything is loaded.
        senderName = getPassedMessage().getSender();
        messagesOfThisSender = retriever.getFinalMessagesOfThisSender(senderName);
        ArrayList<RemovedMessagesByDate> finalData = getFinalData(messagesOfThisSender);
        // The activity is passed twice: once as the context and once as the AdapterEndedListener
        // that receives onDataDone.
        adapter = new RemovedMessagesGlobalAdapter(this, finalData, this);
        setupRecyclerView(removed_messages_recycler, adapter);
    }



    private void setupRecyclerView(RecyclerView rv, RecyclerView.Adapter adapter) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setAdapter(adapter);
        // Stacking from the end places the last rows in view first when the list is longer than
        // the screen.
        layoutManager.setStackFromEnd(true);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        MessageSelectionHandling messageSelectionHandling = new MessageSelectionHandling(this);
        if (item.getItemId() == R.id.share_intruder_image) {
            // Both menu actions work on the parent's myMessage, not on a row picked in the list.
            messageSelectionHandling.shareMessage(myMessage);
            return true;
        } else if (item.getItemId() == R.id.delete_intruder_image) {

            messageSelectionHandling.deleteMessage(myMessage, this);
            // Reloads the sender's messages from storage after the delete instead of removing one
            // row, so the date groups are rebuilt from current data.
            ArrayList<RemovedMessagesByDate> finalData = getFinalData(retriever.getFinalMessagesOfThisSender(senderName));
            updateAdapter(finalData);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateAdapter(ArrayList<RemovedMessagesByDate> messagesByDates) {
        adapter.updateAdapter(messagesByDates);
        // invalidate only asks for a redraw; the rows change through the adapter's own update
        // call.
        removed_messages_recycler.invalidate();
    }

    private void log(String text) {
        // Every log line from this screen uses one fixed tag.
        MyLogClass.log("re_me_a", text);
    }

    @Override
    public void onDataDone() {
        log("data done");
        removed_messages_recycler.setVisibility(View.VISIBLE);
    }
}
