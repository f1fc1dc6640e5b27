/*
 * Static helpers that tie the lock settings stored in LockSettingsSharedPrefs to text views and to
 * a picker dialog on the settings screen. Values are read from the preferences on each call, so
 * the views show what was last saved. The picker dialog writes the chosen value back to the
 * preferences and then calls setLockWhenValueText to refresh the label. Both paths therefore
 * format the delay through Utils.getLockWhenHumanDate.
 */
package com.taldelia.waagent.waLockFeature.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textview.MaterialTextView;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;
import com.taldelia.waagent.waLockFeature.Utils;

public class SettingsMethods {

    static String TAG = "settings_meth";

    /**
     * Shows the deactivated text when the selfie option is off, and also when it is on but the
     * saved attempts count is -1. Otherwise it fills the activated string with the count, so 3
     * attempts gives that string with 3 in it.
     */
    public static void setIntruderSelfieValue(LockSettingsSharedPrefs lockSettingsSharedPrefs, Fragment fragment, MaterialTextView txtView) {

        boolean isOn = lockSettingsSharedPrefs.isTakeIntruderSelfie();
        if (isOn) {
            int attemptsValue = lockSettingsSharedPrefs.getWrongAttempts();
            Log.i(TAG,"WRONG ATTEMPTS: " + attemptsValue);
            String text = attemptsValue == -1 ? fragment.getString(R.string.intruder_selfie_info_deactivated) : fragment.getString(R.string.intruder_selfie_info_activated, attemptsValue);
            txtView.setText(text);
        } else {
            txtView.setText(fragment.getString(R.string.intruder_selfie_info_deactivated));
        }
    }


    public static void setLockWhenValueText(LockSettingsSharedPrefs lockSettingsSharedPrefs, Resources resources, MaterialTextView lock_when_value) {
        long millis = lockSettingsSharedPrefs.getLockedWhen();
        Log.i(TAG,"lock when value:  " + millis);
        String text = Utils.getLockWhenHumanDate(resources, millis);
        Log.i(TAG,"lock when text:  " + text);
        lock_when_value.setText(text);
    }


    public static void showLockWhenDialogPicker(Activity activity, Resources resources, LockSettingsSharedPrefs lockSettingsSharedPrefs, MaterialTextView lock_when_value) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Each entry of the array resource is a delay in milliseconds. The same array indexes both
        // the labels and the saved values, so label i always maps to optionsInMillis[i].
        final int[] optionsInMillis = resources.getIntArray(R.array.lock_when_array);

        CharSequence[] optionToShow = new CharSequence[optionsInMillis.length];

        for (int i = 0; i < optionsInMillis.length; i++) {
            optionToShow[i] = Utils.getLockWhenHumanDate(resources, optionsInMillis[i]);
        }

        long savedLockWhenMillis =  lockSettingsSharedPrefs.getLockedWhen();
        // A one-element array, so the anonymous listeners can change the selection. It defaults to
        // index 0 when the saved value matches no option, and if several options equal the saved
        // value, the last match wins.
        final int[] checkedItem = {0};
        for (int i = 0; i < optionsInMillis.length; i++) {
            // The int option is widened to long for the comparison with the saved value.
            if (optionsInMillis[i] == savedLockWhenMillis) checkedItem[0] = i;
        }

        builder.setTitle(resources.getString(R.string.lock_when_dialog_title));
        builder.setSingleChoiceItems(optionToShow, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This only records the tap; nothing is saved until OK is pressed.
                checkedItem[0] = which;
            }
        });

        builder.setPositiveButton(resources.getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the user never tapped an item, this is still the preselected index, so OK
                // saves the value already shown.
                int whatIsChecked = checkedItem[0];
                long millis = optionsInMillis[whatIsChecked];
                lockSettingsSharedPrefs.setLockWhen(millis);
                setLockWhenValueText(lockSettingsSharedPrefs, resources, lock_when_value);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(resources.getString(R.string.permission_request_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG,"CANCEL CLICKED");
                // Cancel leaves both the preferences and the label untouched.
                dialog.dismiss();
            }
        });

        builder.show();
    }

}
