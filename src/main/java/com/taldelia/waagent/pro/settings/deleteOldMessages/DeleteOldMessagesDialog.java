/*
 * Dialog fragment that lets the user pick, with a seek bar, how many stored messages to delete,
 * counting from the front of the list the retriever returns. The list is loaded once when the
 * dialog is created and then shared by the live preview and the delete step, so the preview
 * indices match the deletion. Moving the bar updates the count and shows the age of the last
 * message in the selection. OK deletes that many messages, then notifies the listener.
 */
package com.taldelia.waagent.pro.settings.deleteOldMessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.settings.helpers.DeleteMessagesCompleteListener;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageDeleter;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.ArrayList;

/**
 * Must be created through getInstance so the listener is set.
 */
public class DeleteOldMessagesDialog extends DialogFragment {

    //views
    private TextView daysTextView;
    private TextView howManyMessagesTextView;
    private SeekBar daysSeekBar;
    //views

    private ArrayList<WAMessage> messageArrayList;

    /**
     * Called after the chosen messages are deleted.
     */
    private DeleteMessagesCompleteListener listener;

    /**
     * Creates the fragment with its no-argument constructor and then sets the listener.
     */
    public static DeleteOldMessagesDialog getInstance(DeleteMessagesCompleteListener listener){
        DeleteOldMessagesDialog instance = new DeleteOldMessagesDialog();
        instance.setVariables(listener);
        return instance;
    }

    private void setVariables(DeleteMessagesCompleteListener listener){
        this.listener = listener;
    }

    public void initViews(View dialogView){
        daysTextView = dialogView.findViewById(R.id.daysTextView);
        howManyMessagesTextView = dialogView.findViewById(R.id.howManyDeletedMessagesTextView);
        daysSeekBar = dialogView.findViewById(R.id.daysProgressBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Throws if the fragment is not attached to an activity.
        FragmentActivity activity = requireActivity();


        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(requireContext());
        // Read once per dialog creation; the seek bar listener and the OK handler both index this
        // same list.
        messageArrayList = retriever.getAllFinalSortedDescendingByPostingTime();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_old_messages,null);
        FrameLayout nativeAdLayout = dialogView.findViewById(R.id.nativeFrameLayout);
        initViews(dialogView);
        // The seek bar's maximum is set before its progress is read for the initial count.
        setupProgressBar(messageArrayList);
        // The days text starts with zero until the bar is first moved.
        setupDaysTextView(0);
        setupHowManyDeletedMessagesTextView(daysSeekBar.getProgress());
        builder.setView(dialogView);


        builder.setPositiveButton(getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting before notifying means the listener runs after the selected messages
                // have been deleted.
                deleteSelectedMessages(messageArrayList);
                dialog.dismiss();
                listener.onDeleteMessagesOrSenders();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });




        return builder.create();
    }

    /**
     * Shows the message's age in its largest whole unit; a message posted 90,000,000 ms ago gives
     * 90000 s, 1500 min, 25 h and 1 day, so "1" with the days text is shown. An age under one
     * second, or a posting time in the future, shows "...".
     */
    private void setTimeToDeleteText(WAMessage messageToRemove){
        long timeMessageWillBeRemovedInMillis = messageToRemove.getPostingTime();
        long timeDifferenceMillis = System.currentTimeMillis() - timeMessageWillBeRemovedInMillis;

        long seconds = timeDifferenceMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if(days > 0){
            daysTextView.setText(getString(R.string.periodToRemove_to_remove_text,days,getString(R.string.text_days)));
        } else if(hours > 0){
            daysTextView.setText(getString(R.string.periodToRemove_to_remove_text,hours,getString(R.string.text_hours)));
        }
        else if(minutes > 0){
            daysTextView.setText(getString(R.string.periodToRemove_to_remove_text,minutes,getString(R.string.text_minutes)));
        } else if (seconds > 0){
            daysTextView.setText(getString(R.string.periodToRemove_to_remove_text,seconds,getString(R.string.text_seconds)));
        } else {
            daysTextView.setText("...");
        }
    }

    /**
     * Formats the day count into the days-to-remove text; this class calls it only once, with 0,
     * when the dialog is created.
     */
    protected void setupDaysTextView(int days){

        daysTextView.setText(requireActivity().getString(R.string.days_to_remove_text,days));
    }

    protected void setupHowManyDeletedMessagesTextView(int deletedMessagesCount){
        howManyMessagesTextView.setText(requireActivity().getString(R.string.messsges_to_remove_text,deletedMessagesCount));
    }

    private void setupProgressBar(ArrayList<WAMessage> messageArrayList){
        // The maximum equals the message count, so progress means the number of messages selected,
        // from 0 to size; an empty list gives a maximum of 0.
        int maxProgress = messageArrayList.size();

        daysSeekBar.setMax(maxProgress);

        daysSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setupHowManyDeletedMessagesTextView(progress);
                // Reset to the placeholder first, so progress 0 never leaves a stale age showing.
                daysTextView.setText("...");

                if(progress > 0){
                    // progress-1 is the index of the last selected message; progress 3 shows the
                    // age of the entry at index 2, and progress never exceeds size, so the index
                    // stays in range.
                    WAMessage lastMessage = messageArrayList.get(progress-1);

                    // Null entries are skipped, and the placeholder stays in place.
                    if(lastMessage != null){
                        setTimeToDeleteText(lastMessage);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });




    }

    protected void deleteSelectedMessages(ArrayList<WAMessage> messageArrayList){
        // Progress is read when OK is clicked, so indices 0 to progress-1 are deleted, the same
        // messages the preview counted; progress 0 deletes nothing.
        int howManyMessagesToDelete = daysSeekBar.getProgress();
        MonitoredMessageDeleter messageDeleter = new MonitoredMessageDeleter(requireContext());
        for(int i =0; i<howManyMessagesToDelete; i++){
            // Each message is deleted with its own call, in list order.
            messageDeleter.deleteMessage(messageArrayList.get(i));
        }
    }
}
