/*
 * Builds a dialog for choosing between pattern and PIN authentication. On OK it stores the choice
 * in LockManager, locks the app tied to the toggle id and reports through DialogCallback. Cancel
 * dismisses the dialog and reports the negative callback.
 */
package com.taldelia.waagent.waLockFeature.alertDialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.LockManager;

public class LockAlertDialogs {
    static String TAG = "loc_al_dialogs";

    public static AlertDialog getAuthMethodAlertDialog(Context context, final LockManager lockManager, final int unlockedToggleID, final DialogCallback dialogCallback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(context.getString(R.string.auth_method_dialog_title));

        String[] authMethodChoices = context.getResources().getStringArray(R.array.auth_methods_choice_array);

        // A one-element array lets the anonymous listener update the choice. It starts at 0 to
        // match the preselected item, so pressing OK without tapping picks the first entry.
        final int[] checkedItemPos = new int[1];
        dialogBuilder.setSingleChoiceItems(authMethodChoices, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedItemPos[0] = which;
            }
        });

        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkedItemPos[0] != -1){
                    // Index 0 maps to pattern and any other index maps to PIN, so this order has
                    // to match the order of auth_methods_choice_array.
                    if (checkedItemPos[0] == 0){
                        // pattern
                        lockManager.setUsePin(false);
                        lockManager.setUsePattern(true);
                    } else {
                        // pin
                        lockManager.setUsePin(true);
                        lockManager.setUsePattern(false);
                    }
                    // Both flags are written before the app is locked and before the caller is
                    // told about the toggle.
                    lockManager.lockAppropriateApp(unlockedToggleID);
                    dialogCallback.authMethodDialogPositiveCallback(unlockedToggleID);
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.permission_request_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogCallback.authMethodDialogNegativeCallback();
            }
        });
        // Back presses and outside touches are ignored, so the dialog closes only through its
        // buttons.
        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }


}
