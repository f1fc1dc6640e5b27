/*
 * Base settings screen that inflates the shared layout, wires the theme, battery and
 * translation-report rows, and leaves view extras and click handling to subclasses. onCreate fixes
 * the call order: the theme is applied first, then views are found, then the subclass hooks run,
 * then preferences are created before anything reads them. onResume refreshes the battery summary
 * each time the screen returns to the front. A theme change updates the summary and recreates the
 * activity so onCreate reapplies the theme.
 */
package com.taldelia.waagent.settings.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.NavigationItems.NavigationItemsActions;
import com.taldelia.waagent.R;
import com.taldelia.waagent.settings.helpers.ThemeSelectionListener;

/**
 * Declares View.OnClickListener without implementing onClick here, so a concrete subclass must
 * supply it; that subclass handles clicks on the removed-messages row.
 */
public abstract class GlobalSettingsActivityParent extends AppCompatActivity implements View.OnClickListener, ThemeSelectionListener {

    private ConstraintLayout removed_settings_layout, status_saver_settings_layout, ignore_battery_layout,theme_selection_layout,report_translation_layout;
    private Toolbar toolbar;
    private GeneralSharedPreferences generalSharedPreferences;
    private TextView ignore_battery_summary, theme_selection_summary;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including after onCreate, so the battery summary
        // reflects any change the user made in system settings while away.
        setIgnore_battery_summaryText();
    }

    private void log(String text) {
        MyLogClass.log("sett_act", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // the chosen theme rather than the manifest default.
        setTheme(GeneralUtilsParent.getActiveTheme(this));
        super.onCreate(savedInstanceState);
        log("called super in parent");
        setContentView(R.layout.activity_global_settings);
        log("called set content in parent");
        // initViews has to run before the subclass hooks and the config calls below, since all of
        // them rely on the views it looks up.
        initViews();
        initChildViews();
        // Created before setThemeSelectionSummaryText, which reads isDarkTheme from it; moving
        // this line lower would leave it null at that call.
        generalSharedPreferences = new GeneralSharedPreferences(this);
        initObjects();
        log("set up toolbar in parent, is null? " + (toolbar == null));
        LayoutGeneralUtils.setupToolbar(this,toolbar, getString(R.string.nav_settings_category_title));
        removed_settings_layout.setOnClickListener(this);

        configIgnoreBatteryOpt();
        setThemeSelectionSummaryText();
        configThemeSelection();
        configureReportTranslationError();
    }

    public abstract void initChildViews();

    public abstract void initObjects();

    public abstract void configThemeSelection();

    public abstract void configIgnoreBatteryOpt();

    public abstract void setIgnore_battery_summaryText();

    /**
     * Public so subclasses can override it, but an override that skips this lookup leaves the
     * fields null for onCreate's later calls.
     */
    public void initViews() {
        log("called init views in parent");
        toolbar = findViewById(R.id.myToolbar);
        removed_settings_layout = findViewById(R.id.removed_settings_layout);
        status_saver_settings_layout = findViewById(R.id.status_saver_settings_layout);
        ignore_battery_layout = findViewById(R.id.ignore_battery_layout);
        ignore_battery_summary = findViewById(R.id.ignore_battery_summary);
        theme_selection_layout = findViewById(R.id.theme_selection_layout);
        theme_selection_summary = findViewById(R.id.theme_selection_summary);
        report_translation_layout = findViewById(R.id.report_translation_layout);
    }

    private void configureReportTranslationError() {
        report_translation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationItemsActions navigationItemsActions = new NavigationItemsActions(GlobalSettingsActivityParent.this);
                navigationItemsActions.reportTranslationError();
            }
        });
    }

    /**
     * Any value other than dark, including an unset preference as far as isDarkTheme reports it,
     * shows the light theme text.
     */
    private void setThemeSelectionSummaryText() {
        if (generalSharedPreferences.isDarkTheme()){
            theme_selection_summary.setText(getString(R.string.dark_theme_text));
        }else{
            theme_selection_summary.setText(getString(R.string.light_theme_text));
        }
    }

    @Override
    public void onThemeChanged() {
        setThemeSelectionSummaryText();
        recreate();
    }



}
