/*
 * Builds the dialog that asks the user to exempt the app from battery optimization, with a plain
 * custom layout whose title and message come from the parent class. The positive button hands off
 * to the inherited goToWhiteList; the negative one only closes the dialog. The activity and an
 * inflater made from it are kept so each call can build a fresh dialog.
 */
package com.taldelia.waagent.pro.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.settings.BatteryOptimizationUtilsParent;

public class BatteryOptimizationUtils extends BatteryOptimizationUtilsParent {

    private Activity activity;
    private LayoutInflater layoutInflater;

    public BatteryOptimizationUtils(Activity activity) {
        super(activity);
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public AlertDialog getBatteryOptimizationAskingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflated with a null root because the AlertDialog supplies the parent once the view is
        // set on the builder.
        View dialogView = layoutInflater.inflate(R.layout.dialog_layout_plain,null);
        FrameLayout nativeAdLayout = dialogView.findViewById(R.id.nativeAdFrame);
        TextView titleTV = dialogView.findViewById(R.id.title);
        TextView msgTV = dialogView.findViewById(R.id.msg);
        titleTV.setText(getDialogTitle());
        msgTV.setText(getDialogMessage());

        builder.setView(dialogView);

        builder.setPositiveButton(activity.getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // goToWhiteList is inherited, so this dialog only decides when the parent's
                // whitelist flow starts.
                goToWhiteList();
            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is returned unshown; the caller decides when to show it.
        return builder.create();
    }


}
