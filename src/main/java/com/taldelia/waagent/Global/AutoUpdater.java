/*
 * Checks once with the Play Core update manager and, when a newer version is available and the
 * immediate type is allowed, launches the blocking update screen over the given activity. start()
 * only registers a success listener, so the check finishes later on its own, and a failed lookup
 * never reaches the listener. The request code comes from an integer resource, so the activity's
 * result handling has to compare against that same resource.
 */
package com.taldelia.waagent.Global;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import com.taldelia.waagent.R;

/**
 * Asks the store for a newer version and starts the immediate update flow when one is allowed.
 * Failures (no store, no network) are ignored.
 */
public class AutoUpdater {

    private final Activity activity;

    public AutoUpdater(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // Kept final so the anonymous listener can reuse this manager to start the flow once the
        // info arrives.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity,
                                activity.getResources().getInteger(R.integer.app_update_request_code));
                    } catch (IntentSender.SendIntentException ignored) {
                    }
                }
            }
        });
    }
}
