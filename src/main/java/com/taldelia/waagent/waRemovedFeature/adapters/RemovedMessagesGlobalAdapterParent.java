package com.taldelia.waagent.waRemovedFeature.adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.waRemovedFeature.Objects.RemovedMessagesByDate;

import java.util.ArrayList;

/**
 * The outer list of one sender's removed messages, a row per day.
 */
public abstract class RemovedMessagesGlobalAdapterParent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void setupRecyclerView(Activity activity, RecyclerView recyclerView, RemovedMessagesChildAdapterParent adapter);

    /**
     * Replaces the rows and redraws the list.
     */
    public abstract void updateAdapter(ArrayList<RemovedMessagesByDate> removedMessagesByDates);
}
