/*
 * Shows the lock feature's permission prompts in order: the usage-access prompt first and, once
 * usage access is already granted, the overlay prompt when the device qualifies. Each OK button
 * opens the matching system settings screen through fragment.startActivityForResult, so the result
 * comes back to the owning fragment under a request code read from integer resources. Each Cancel
 * button reports to the LockPermissionListener and closes the dialog. The activity is taken from
 * the fragment once, at construction, and reused for the builders, the package name and the
 * checks.
 */
package com.taldelia.waagent.permissionsUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.taldelia.waagent.R;
import com.taldelia.waagent.permissionsUtils.helpers.LockPermissionListener;
import com.taldelia.waagent.waLockFeature.Utils;

/**
 * This class is the dialogs used specifically in the lock feature
 */
public class LockPermissionsRequestDialogs {

    private Fragment fragment;
    private LockPermissionListener lockPermissionListener;
    private Activity activity;


    /**
     * The fragment must already be attached here, because getActivity is read only once and that
     * cached activity is used by every later dialog and check.
     */
    public LockPermissionsRequestDialogs(Fragment fragment, LockPermissionListener lockPermissionListener) {
        this.fragment = fragment;
        this.lockPermissionListener = lockPermissionListener;
        activity = fragment.getActivity();
    }



    /**
     * Ask for usage state vs attached its callback to a sub-dialog asking for SYSTEM_ALERT_WINDOW
     * permission if needed
     */
    public void showDialog_AskForUsageAccessPermission() {

        // While usage access is missing, only the usage prompt is shown and neither of its buttons
        // opens the overlay prompt; the overlay prompt is reached only on a later call once usage
        // access is granted.
        if (!Utils.isUsageStateGranted(activity)) {

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(fragment.getResources().getString(R.string
                    .permission_request_title));

            alert.setMessage(fragment.getResources().getString(R.string
                    .usage_access_request_dialog_msg));

            alert.setPositiveButton(fragment.getResources()
                            .getString(R.string.OK_btn_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The first intent targets this package's own entry in usage-access
                            // settings; if no activity handles that package URI, the catch retries
                            // with the general usage-access list under the same request code.
                            try {
                                // Try Go to Settings for target phone
                                Intent intent = new Intent(android.provider.Settings
                                        .ACTION_USAGE_ACCESS_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));

                                fragment.startActivityForResult(intent,
                                        fragment.getResources().getInteger(R.integer
                                                .usage_state_request_code));

                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                fragment.startActivityForResult(intent,
                                        activity.getResources()
                                                .getInteger(R.integer.usage_state_request_code));

                            }
                            // Dismissal runs after either branch, so the prompt closes whether the
                            // package-specific or the general settings screen was opened.
                            dialog.dismiss();
                        }
                    });

            alert.setNegativeButton(fragment.getResources()
                            .getString(R.string.permission_request_button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining here only reports the denial, so the overlay prompt is
                            // never reached on this path.
                            lockPermissionListener.onLockPermissionDenied();
                            dialog.dismiss();
                        }
                    });
            alert.create().show();

        } else {
            // if usage state already granted, ask for SYSTEM_ALERT_WINDOW too
            if (Utils.eligibleForSystemOverlay(activity))
                showDialog_AskForOverlayPermission();
        }
    }




    /**
     * Asks for the SYSTEM_ALERT_WINDOW permission; the result is delivered to the fragment.
     */

    public void showDialog_AskForOverlayPermission() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(activity.getResources().getString(R.string
        .permission_request_title));

        alert.setMessage(fragment.getResources().getString(R.string
                .overlay_permission_android_q_permission_msg));

        alert.setPositiveButton(fragment.getResources()
                        .getString(R.string.OK_btn_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent myIntent = null;
                        // ACTION_MANAGE_OVERLAY_PERMISSION is available from API 23 (M), so the
                        // intent is built only on those versions, pointed at this package's entry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName()));

                        }

                        // The request code comes from resources so the receiving fragment can
                        // match this result in onActivityResult.
                        int REQ_CODE_SYSTEM_ALERT_WINDOW_request =
                                fragment.getResources().getInteger(R.integer
                                        .SYSTEM_ALERT_WINDOW_REQUEST_CODE);

                        fragment.startActivityForResult(myIntent,
                                REQ_CODE_SYSTEM_ALERT_WINDOW_request);

                        dialog.dismiss();
                    }
                });

        alert.setNegativeButton(fragment.getResources()
                        .getString(R.string.permission_request_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Cancel reports the denial to the same listener as the usage prompt's
                        // Cancel, so the caller cannot tell which prompt was declined.
                        lockPermissionListener.onLockPermissionDenied();

                        dialog.dismiss();
                    }
                });
        alert.create().show();

    }




}
