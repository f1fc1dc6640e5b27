/*
 * Builds the export confirmation dialog. OK asks the ExportingHistoryTask to save a file and
 * Cancel closes the dialog. A third button, which opens the parent's previous-export dialog,
 * appears only when the task's last exported file exists and has content.
 */
package com.taldelia.waagent.pro.settings.helpers.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.settings.helpers.ExportingHistoryTask;
import com.taldelia.waagent.settings.helpers.dialogs.ExportingChatDialogsParent;

import java.io.File;

public class ExportingChatDialogs extends ExportingChatDialogsParent {

    private final Activity activity;
    private final ExportingHistoryTask exportingHistoryTask;

    public ExportingChatDialogs(Activity activity, ExportingHistoryTask exportingHistoryTask) {
        super(activity, exportingHistoryTask);
        this.activity = activity;
        this.exportingHistoryTask = exportingHistoryTask;
    }

    @Override
    public void showAlertDialogExportConfirm() {
        // Read once, before the dialog is built, so the button check below sees the file as it is
        // when the dialog opens. A null result simply leaves the extra button out.
        File historyFile = exportingHistoryTask.getTheLastExportedFile();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.export_history_title));
        builder.setMessage(activity.getString(R.string.export_history_dialog_msg));

        builder.setPositiveButton(activity.getString(R.string.OK_btn_text),
                (dialog, which) -> {
                    // No dismiss call is made here because AlertDialog already closes itself when
                    // a button is clicked.
                    exportingHistoryTask.saveFile();
                });

        builder.setNegativeButton(activity.getString(R.string.cancel_btn_text),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        // offer the previous export only when a non-empty one exists
        if (historyFile != null && historyFile.length() > 0) {
            builder.setNeutralButton(activity.getString(R.string.get_previous_chat_history_text_button),
                    ((dialog, which) -> {
                        // Closes this dialog before showAlertDialogUseFile opens the next one, so
                        // only one of them is on screen.
                        dialog.dismiss();
                        showAlertDialogUseFile();
                    }));
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
