/*
 * Asks the user to rate the app, with a message that includes the total detected-message count
 * from GeneralSharedPreferences. The rate button opens the rating action through
 * NavigationItemsActions and stores the flag that stops the dialog being shown again. The hide
 * button stores only that flag, and cancel dismisses without storing anything. getInstance returns
 * a new fragment each time.
 */
package com.taldelia.waagent.globalDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.NavigationItems.NavigationItemsActions;
import com.taldelia.waagent.R;

public class RateUsDialog extends DialogFragment {
    int recoveredMessagesCount=-1,launchesCount=-1;
    private GeneralSharedPreferences generalSharedPreferences;
    public static final String DIALOG_TAG="rateUsDia";
    public static RateUsDialog getInstance(){

        return new RateUsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context= requireContext();
        // requireContext and requireActivity throw IllegalStateException if the fragment is not
        // attached. The activity is captured here so the rate listener can use it later.
        Activity activity=requireActivity();
        // This has to run before setMessage, which reads the count from the preferences object.
        initObjects(context);

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.rate_us_dialog_title));
        // The count is formatted into the placeholder of the message string resource.
        builder.setMessage(getString(R.string.rate_us_dialog_msg,generalSharedPreferences.getTotalDetectedMessages()));

        builder.setPositiveButton(getString(R.string.rate_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The host activity must be an AppCompatActivity, otherwise this cast throws
                // ClassCastException.
                new NavigationItemsActions((AppCompatActivity) activity).rateUs();
                generalSharedPreferences.setNotShowRateDialogAgain();
                dismiss();

            }
        });

        builder.setNegativeButton(getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        builder.setNeutralButton(getString(R.string.hide_this_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                generalSharedPreferences.setNotShowRateDialogAgain();
                dismiss();
            }
        });

        return builder.create();
    }

    private void initObjects(Context context) {
        generalSharedPreferences =new GeneralSharedPreferences(context);
    }

    private void log(String msg){
        Log.i("ra_u_d",msg);
    }
}
