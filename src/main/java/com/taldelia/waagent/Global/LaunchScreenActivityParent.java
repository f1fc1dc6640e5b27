/*
 * Runs on each start of the launcher. It applies the stored theme and counts the launch, then
 * either forwards straight to the main screen when consent was given earlier, or shows a notice
 * with a policy link and a continue button. Only the button records consent, so following the link
 * leaves it unset and the notice returns on the next launch.
 */
package com.taldelia.waagent.Global;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldelia.waagent.R;

/**
 * The launcher screen: counts the launch, asks once for consent to the privacy policy, then
 * hands over to the main screen.
 */
public abstract class LaunchScreenActivityParent extends AppCompatActivity {

    private int activeTheme = -1;
    private GeneralSharedPreferences generalSharedPreferences;

    public abstract Intent getPrivacyPolicyIntent();

    public abstract void goToMain();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);

        generalSharedPreferences = new GeneralSharedPreferences(this);
        // Counted before the consent check, so launches that skip the notice are still counted.
        generalSharedPreferences.setLaunchesCountPlusOne();

        if (generalSharedPreferences.isPrivacyPolicyAccepted()) {
            goToMain();
            finish();
            return;
        }

        setContentView(R.layout.activity_launch_screen);
        TextView notice = findViewById(R.id.launch_privacy_notice);
        String linkText = getString(R.string.privacy_policy_notice_part_two);
        // The link text is appended after the first part so hyperLinkPartOfText can find it. If
        // the first part also contained that text, that earlier occurrence would be the one
        // linked.
        String fullText = getString(R.string.privacy_policy_notice_part_one) + " " + linkText;
        notice.setText(GeneralUtilsParent.hyperLinkPartOfText(this, fullText, linkText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getPrivacyPolicyIntent());
                // Finishing here means that backing out of the policy screen does not return to
                // this notice.
                finish();
            }
        }));
        // Without LinkMovementMethod the ClickableSpan is drawn but taps on it do nothing.
        notice.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalSharedPreferences.setPrivacyPolicyAccepted();
                goToMain();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume so that a theme changed on another screen recreates this
        // one.
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }
}
