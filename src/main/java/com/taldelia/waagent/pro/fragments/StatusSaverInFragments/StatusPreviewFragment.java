/*
 * Adds analytics screen reporting on resume and forwards download notices from the preview to the
 * downloaded-statuses screen through the fragment result API.
 */
package com.taldelia.waagent.pro.fragments.StatusSaverInFragments;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.fragments.StatusSaverInFragments.StatusPreviewFragmentParent;
import com.taldelia.waagent.fragments.StatusSaverInFragments.StatusesDownloadedFragmentParent;

public class StatusPreviewFragment extends StatusPreviewFragmentParent {

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onResume() {
        super.onResume();
        GeneralUtilsParent.setScreenNameForFirebase(getActivity(), firebaseAnalytics, getClass());
    }

    @Override
    public void informDownloadedAStatus(Bundle data) {
        getParentFragmentManager().setFragmentResult(StatusesDownloadedFragmentParent.ON_STATUS_DOWNLOADED_KEY, data);
    }
}
