/*
 * Inflates the statuses layout and connects its inner TabLayout to a ViewPager whose adapter the
 * subclass builds from two titles. The array fixes the labels in order, preview first and saved
 * second, and the adapter's pages are titled in that order.
 */
package com.taldelia.waagent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taldelia.waagent.R;
import com.taldelia.waagent.statusesSaverFeature.StatusesTabsAdapterParent;

/**
 * The Statuses tab: an inner tab row and pager with the statuses to preview and the saved ones.
 */
public abstract class StatusSaverGlobalFragmentParent extends Fragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so subclasses
     * need one too.
     */
    public StatusSaverGlobalFragmentParent() {
    }

    public abstract StatusesTabsAdapterParent getStatusesTabsAdapter(String[] tabTitles);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver_global, container, false);
        TabLayout tabLayout = view.findViewById(R.id.statusesTabsLayout);
        ViewPager viewPager = view.findViewById(R.id.statusesViewPager);
        String[] titles = new String[]{
                getString(R.string.statuses_preview_tab_title),
                getString(R.string.saved_statuses_tab_title)
        };
        viewPager.setAdapter(getStatusesTabsAdapter(titles));
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
