/*
 * Confirms deletion of a downloaded status file with a custom-styled dialog and reports the screen
 * to analytics on resume. The deletion itself is left to the inherited actionDelete.
 */
package com.taldelia.waagent.pro.fragments.StatusSaverInFragments;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.fragments.StatusSaverInFragments.StatusesDownloadedFragmentParent;
import com.taldelia.waagent.pro.R;

import java.io.File;

public class StatusesDownloadedFragment extends StatusesDownloadedFragmentParent {

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Builds the dialog from the plain layout and fills its title and message views. Deletion runs
     * only when the positive button is pressed, and the negative button just dismisses the dialog
     * without touching the file.
     */
    @Override
    public void showDeletionConfirmationDialog(final File path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.my_alert_dialog_style);
        // The layout is inflated with a null parent because AlertDialog supplies its own container
        // once setView is called.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_plain, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(getString(R.string.confirm_delete_text_title));
        TextView msg = view.findViewById(R.id.msg);
        msg.setText(getString(R.string.confirm_delete_text_msg));
        final FrameLayout nativeContainer = view.findViewById(R.id.nativeAdFrame);

        builder.setView(view);
        builder.setPositiveButton(getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // path is final so the anonymous listener can capture it and use it after the
                // dialog is shown.
                actionDelete(path);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        GeneralUtilsParent.setScreenNameForFirebase(getActivity(), firebaseAnalytics, getClass());
    }
}
