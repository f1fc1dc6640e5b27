/*
 * Shows the dialog that follows an export, with open, share and leave buttons. Open and share both
 * act on the path that the shared ExportingHistoryTask returns when the button is clicked. The
 * export confirmation dialog is left to subclasses.
 */
package com.taldelia.waagent.settings.helpers.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.settings.helpers.ExportingHistoryTask;

import java.io.File;

public abstract class ExportingChatDialogsParent {

    private Activity activity;
    private ExportingHistoryTask exportingHistoryTask;
    public ExportingChatDialogsParent(Activity activity, ExportingHistoryTask exportingHistoryTask){
        this.activity = activity;
        this.exportingHistoryTask = exportingHistoryTask;
    }


    //region =============================================================================>dialogs
    public void showAlertDialogUseFile(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setMessage(activity.getString(R.string.use_export_file_dialog_title));

        dialogBuilder.setPositiveButton(activity.getString(R.string.open_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The path is resolved at click time. getTheLastExportedFile does not check that
                // the file exists, so this dialog should only be shown after saveFile has
                // completed.
                File theLastExportedFile = exportingHistoryTask.getTheLastExportedFile();
                GeneralUtilsParent.openAnyFile(activity,theLastExportedFile);
            }
        });

        // Sharing uses the negative button slot only for its placement; it acts on the file just
        // like the open button.
        dialogBuilder.setNegativeButton(activity.getString(R.string.share_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File theLastExportedFile = exportingHistoryTask.getTheLastExportedFile();
                GeneralUtilsParent.shareFile(activity,theLastExportedFile);
            }
        });

        // The neutral button only closes the dialog and leaves the exported file in place.
        dialogBuilder.setNeutralButton(activity.getString(R.string.leave_it_for_now_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //dismiss
                dialog.dismiss();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

    }
    //endregion


    public abstract void showAlertDialogExportConfirm();
}
