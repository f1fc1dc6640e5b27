/*
 * Settings screen that shows whether battery optimization is ignored, opens the asking dialog from
 * that row, opens the theme picker and sends two other rows to their own settings screens.
 * onCreate builds the BatteryOptimizationUtils before configIgnoreBatteryOpt runs, because
 * configuring the row already reads its state. The view fields must be filled by initChildViews
 * before either config method uses them. onResume refreshes the summary, so it reflects a change
 * made while the user was away from this screen.
 */
package com.taldelia.waagent.pro.settings.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.pro.settings.BatteryOptimizationUtils;
import com.taldelia.waagent.settings.activities.GlobalSettingsActivityParent;
import com.taldelia.waagent.settings.helpers.dialogs.ThemeSelectionDialog;
import com.taldelia.waagent.statusesSaverFeature.WAStatusSaverSettings;

public class GlobalSettingsActivity extends GlobalSettingsActivityParent {

    //views
    private ConstraintLayout ignore_battery_layout;
    private TextView ignore_battery_summary;
    //views

    private ConstraintLayout theme_selection_layout;

    private FirebaseAnalytics firebaseAnalytics;
    private BatteryOptimizationUtils batteryOptimizationUtils;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after leaving the system whitelist
        // screen, so the activated or deactivated text stays current; onResume follows onCreate,
        // so batteryOptimizationUtils is already set.
        setIgnore_battery_summaryText();

        // Reports this class as the current screen name for analytics.
        GeneralUtilsParent.setScreenNameForFirebase(this,firebaseAnalytics,GlobalSettingsActivity.this.getClass());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede configIgnoreBatteryOpt, which calls setIgnore_battery_summaryText and so
        // needs batteryOptimizationUtils.
        initObjects();


        configIgnoreBatteryOpt();
    }

    @Override
    public void initObjects() {
        batteryOptimizationUtils = new BatteryOptimizationUtils(this);
    }

    @Override
    public void initChildViews() {
        ignore_battery_layout = findViewById(R.id.ignore_battery_layout);
        ignore_battery_summary = findViewById(R.id.ignore_battery_summary);
        theme_selection_layout = findViewById(R.id.theme_selection_layout);
    }

    @Override
    public void configIgnoreBatteryOpt() {

        // The battery optimization exemption exists from API 23 (M), so on older devices the row
        // is hidden and its summary is never computed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ignore_battery_layout.setVisibility(View.VISIBLE);
            setIgnore_battery_summaryText();
        } else
            ignore_battery_layout.setVisibility(View.GONE);

        ignore_battery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version is checked again at click time, so the dialog is only built on API
                // 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AlertDialog whiteListDialog = batteryOptimizationUtils.getBatteryOptimizationAskingDialog();
                    whiteListDialog.show();
                }
            }
        });
    }

    @Override
    public void setIgnore_battery_summaryText(){
        // Exempted from optimization shows the activated text; otherwise it shows the deactivated
        // text.
        if(batteryOptimizationUtils.isIgnoredBatteryOptimization()){
            ignore_battery_summary.setText(getString(R.string.activated_text));
        }
        else{
            ignore_battery_summary.setText(getString(R.string.deactivated_text));
        }
    }

    @Override
    public void configThemeSelection() {
        // Built once here and reused, so every click shows the same dialog object.
        ThemeSelectionDialog themeSelectionDialog = new ThemeSelectionDialog(this,this);
        theme_selection_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeSelectionDialog.getDialog().show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other id do nothing.
        if(view.getId() == R.id.removed_settings_layout)
            startActivity(new Intent(GlobalSettingsActivity.this,WARemovedSettingsActivity.class));

        else if(view.getId() == R.id.status_saver_settings_layout)
            startActivity(new Intent(GlobalSettingsActivity.this, WAStatusSaverSettings.class));
    }

    @Override
    public void onThemeChanged() {
        // Recreating the activity rebuilds its views so the newly chosen theme takes effect.
        this.recreate();
    }
}
