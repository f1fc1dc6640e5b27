/*
 * Builds the dialog that collects a country code, a phone number and an optional message, then
 * hands them to NavigationItemsActions.sendByWhatsApp. onCreateDialog inflates the layout, and
 * initViews stores the three views in fields that the helpers later read. The send button checks
 * the number's length, joins the country code and the number into a long and encodes the message.
 * Only when all of that succeeds is the intent sent and the dialog dismissed; otherwise a toast is
 * shown and the dialog stays open.
 */
package com.taldelia.waagent.NavigationItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.hbb20.CountryCodePicker;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;

public class DirectChatDialog extends DialogFragment {
    /**
     * These fields are set by initViews, and every helper reads them, so they hold values only
     * after onCreateDialog has run.
     */
    private EditText phoneNumberEditText, whatsAppMessage;
    private CountryCodePicker countryCodePicker;


    private void log(String msg) {
        MyLogClass.log("di_c_di", msg);
    }

    public static DirectChatDialog getInstance() {
        return new DirectChatDialog();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Activity activity = requireActivity();
        final Context context = requireContext();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(context.getString(R.string.direct_chat_dialog_title));
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertView = inflater.inflate(R.layout.dialog_direct_chat, null);
        initViews(alertView);
        alertBuilder.setView(alertView);

        // A null listener only creates the button; its real click handler is attached in onShow
        // below.
        alertBuilder.setPositiveButton(context.getString(R.string.send_btn_text), null);
        alertBuilder.setNegativeButton(context.getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        final AlertDialog alertDialog = alertBuilder.create();

        // the positive button gets its own listener so the dialog stays open while the number is missing
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the handler is attached inside onShow.
                Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editTextHasBeenFilled()) {
                            long combinedNumber = getCombinedNumber(activity);
                            // 0 is a number that did not parse; its toast is shown and the dialog
                            // stays open.
                            if (combinedNumber == 0) {
                                return;
                            }
                            String message = getMessage();
                            // The cast throws ClassCastException if the hosting activity is not an
                            // AppCompatActivity.
                            new NavigationItemsActions((AppCompatActivity) activity).sendByWhatsApp(combinedNumber, message);
                            dialog.dismiss();
                        } else {
                            GeneralUtilsParent.toastLong(context, R.string.please_enter_phone_number);
                        }
                    }
                });
            }
        });
        return alertDialog;
    }

    private void initViews(View alertView) {
        countryCodePicker = alertView.findViewById(R.id.countryCodePicker);
        phoneNumberEditText = alertView.findViewById(R.id.phNumberEditText);
        whatsAppMessage = alertView.findViewById(R.id.whatsAppMessage);
    }

    private boolean editTextHasBeenFilled() {
        // Only the length is checked, so "12" is rejected and "123" passes; spaces or dashes also
        // count toward the length and are left for getCombinedNumber to reject.
        return phoneNumberEditText.getText().toString().length() > 2;
    }

    private String getPhoneNumber() {
        return phoneNumberEditText.getText().toString();
    }

    private long getCombinedNumber(Activity activity) {
        String countryCode = countryCodePicker.getSelectedCountryCode();
        String number = getPhoneNumber();
        // Plain string concatenation: a picker code of "44" and a field holding "7911123456" give
        // "447911123456", which parses to 447911123456L.
        String combined = countryCode + number;
        log("combined is: " + combined);
        long numberAsLong = 0;
        try {
            // Non-digit characters or a value above Long.MAX_VALUE make parsing throw; the toast
            // is shown and 0 is returned, which the caller does not send.
            numberAsLong = Long.parseLong(combined);
        } catch (Exception e) {
            GeneralUtilsParent.toastLong(activity, R.string.please_enter_valide_phone_number);
        }
        return numberAsLong;
    }

    private String getMessage() {
        String message = whatsAppMessage.getText().toString().trim();
        if (message.length() > 0) {
            // Encoded for the wa.me query, so a space becomes %20 and "&", "#" or a new line
            // stay part of the text. An empty or all-space message yields "".
            return Uri.encode(message);
        }
        return "";
    }
}
