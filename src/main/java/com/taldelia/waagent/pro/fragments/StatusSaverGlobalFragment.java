/*
 * Fills the hooks of the status saver parent fragment. It builds the tab adapter from this package
 * and reports the screen name to analytics each time the fragment resumes.
 */
package com.taldelia.waagent.pro.fragments;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.fragments.StatusSaverGlobalFragmentParent;
import com.taldelia.waagent.pro.statusesSaverFeature.StatusesTabsAdapter;
import com.taldelia.waagent.statusesSaverFeature.StatusesTabsAdapterParent;

public class StatusSaverGlobalFragment extends StatusSaverGlobalFragmentParent {
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public StatusesTabsAdapterParent getStatusesTabsAdapter(String[] tabTitles) {
        return new StatusesTabsAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tabTitles);
    }

    @Override
    public void onResume() {
        super.onResume();
        GeneralUtilsParent.setScreenNameForFirebase(getActivity(), firebaseAnalytics, getClass());
    }
}
