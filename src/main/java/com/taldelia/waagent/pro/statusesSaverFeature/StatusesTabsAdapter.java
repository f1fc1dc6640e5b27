/*
 * Supplies the fragments for the status-saver tabs. Tab titles and the behavior flag go to the
 * parent adapter.
 */
package com.taldelia.waagent.pro.statusesSaverFeature;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.taldelia.waagent.pro.fragments.StatusSaverInFragments.StatusPreviewFragment;
import com.taldelia.waagent.pro.fragments.StatusSaverInFragments.StatusesDownloadedFragment;
import com.taldelia.waagent.statusesSaverFeature.StatusesTabsAdapterParent;

public class StatusesTabsAdapter extends StatusesTabsAdapterParent {

    public StatusesTabsAdapter(@NonNull FragmentManager fm, int behavior, String[] tabTitles) {
        super(fm, behavior, tabTitles);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. Position 0 gets the preview fragment, and any
        // other position, for example 1 or 5, gets the downloaded fragment.
        if (position == 0) {
            return new StatusPreviewFragment();
        } else {//tab 2 or others
            return new StatusesDownloadedFragment();
        }
    }

}
