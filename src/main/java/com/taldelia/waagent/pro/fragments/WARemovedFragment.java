/*
 * Shows the senders held by the removed-messages feature and connects the parent fragment's
 * service hooks to this package's GeneralUtils. The recycler view is found in onViewCreated. On
 * each resume the sender names are read again through MonitoredMessageRetriever and a new
 * SendersAdapter is attached, so the list reflects data saved while the screen was away.
 */
package com.taldelia.waagent.pro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.fragments.WARemovedFragmentParent;
import com.taldelia.waagent.pro.Global.GeneralUtils;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.pro.waRemovedFeature.adapters.SendersAdapter;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.List;

public class WARemovedFragment extends WARemovedFragmentParent {

    private Activity activity;
    private RecyclerView wa_removed_recycler;

    private SendersAdapter adapter;
    private List<String> sendersNames;

    private MonitoredMessageRetriever retriever;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onResume() {
        super.onResume();
        this.activity = getActivity();
        GeneralUtilsParent.setScreenNameForFirebase(activity, firebaseAnalytics, getClass());
        // The retriever, names and adapter are rebuilt on every resume rather than once, so the
        // list reloads each time the screen returns.
        retriever = new MonitoredMessageRetriever(activity);
        sendersNames = retriever.getFinalSendersNames();
        adapter = new SendersAdapter(activity, sendersNames);
        setupRecyclerView(wa_removed_recycler, adapter);
    }

    @Override
    public void startNotificationService(Activity activity) {
        new GeneralUtils().runNotificationServiceIfAllApplied(activity);
    }

    @Override
    public boolean isRemovedServiceRunning(Context context) {
        return new GeneralUtils().isRemovedFeatureRunning(context);
    }

    /**
     * Reuses the adapter made in onResume, so this must not be called before the first resume.
     * invalidate then asks the recycler to redraw.
     */
    @Override
    public void updateAdapter(List<String> sendersNames) {
        adapter.update(sendersNames);
        wa_removed_recycler.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wa_removed_recycler = view.findViewById(R.id.wa_removed_recycler);
    }
}
