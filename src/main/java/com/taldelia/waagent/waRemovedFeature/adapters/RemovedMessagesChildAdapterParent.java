/*
 * Base RecyclerView adapter for one sender's removed messages. It orders the given list by posting
 * time, oldest first, maps each position to a view type through ItemViewTypeGenerator, and turns
 * each view type into an inflated holder through ItemViewHolderGenerator. Subclasses bind the rows
 * and supply a SpannableString per message through getUnlockAfterText.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.waRemovedFeature.Objects.BlurredImageRetriever;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RemovedMessagesChildAdapterParent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WAMessage> data;
    private ItemViewHolderGenerator itemViewHolderGenerator;
    private ItemViewTypeGenerator itemViewTypeGenerator;
    private int selectedPosition = -1;
    private MessageClickListener messageClickListener;
    private Activity activity;
    private BlurredImageRetriever blurredImageRetriever;

    public RemovedMessagesChildAdapterParent(Activity activity, List<WAMessage> data, MessageClickListener messageClickListener) {
        this.activity = activity;
        // Sorts the caller's list in place, so the caller sees the new order too; messages with
        // equal posting times keep their relative order because Collections.sort is stable.
        Collections.sort(data, new Comparator<WAMessage>() {
            @Override
            public int compare(WAMessage o1, WAMessage o2) {
                return Long.compare(o1.getPostingTime(), o2.getPostingTime());
            }
        });

        this.data = data;
        itemViewHolderGenerator = new ItemViewHolderGenerator();
        itemViewTypeGenerator = new ItemViewTypeGenerator(activity);
        this.messageClickListener = messageClickListener;
        blurredImageRetriever = new BlurredImageRetriever(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // The returned code is passed back to onCreateViewHolder, so it must be one of the values
        // ItemViewHolderGenerator switches on; unknown codes get the plain row.
        WAMessage message = data.get(position);
        return itemViewTypeGenerator.getMessageViewHolder(message);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return itemViewHolderGenerator.getViewHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void log(String message) {
        Log.i("del_ada", message);
    }


    public abstract SpannableString getUnlockAfterText(WAMessage message);

}
