/*
 * Shows the bundled privacy-policy HTML asset in a WebView under the app's active theme. The theme
 * read in onCreate is kept and handed back to the utility in onResume. On Back, an intent extra
 * decides whether the abstract launch screen is started.
 */
package com.taldelia.waagent.NavigationItems;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;

public abstract class PrivacyPolicyActivityParent extends AppCompatActivity {
    private static final String URL = "file:///android_asset/privacy_policy.html";
    /**
     * Stays -1 until onCreate stores the resolved theme.
     */
    private int activeTheme = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // apply the active theme before the content is created
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        this.setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        final WebView webView = findViewById(R.id.webView);
        webView.loadUrl(URL);

    }

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first; unless it was opened from the about
        // dialog, the launch screen is then started.
        if (!fromAboutDialog()) {
            startLaunchScreenActivity();
        }
    }

    public abstract void startLaunchScreenActivity();

    /**
     * A missing intent, missing extras or a missing key all count as not coming from the about
     * dialog.
     */
    private boolean fromAboutDialog() {
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                return b.getBoolean(getString(R.string.intent_extra_key_from_about_dialog), false);
            }
        }
        return false;
    }
}
