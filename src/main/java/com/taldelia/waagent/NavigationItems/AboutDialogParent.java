/*
 * Shows a frameless about dialog with the app name, the build version and a privacy-policy notice
 * that works as a link. onCreate sets the style first. onCreateView then inflates the layout,
 * wires the link and fills the two text views. A tap on the notice opens the policy through the
 * shared utility class, using the hosting activity.
 */
package com.taldelia.waagent.NavigationItems;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.taldelia.waagent.BuildConfig;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;

public abstract class AboutDialogParent extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog and its view are created, or it has no
        // effect on them.
        setStyle(STYLE_NO_FRAME, R.style.about_dialog_style);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about, container, false);
        setupPrivacyPolicyLink(view);
        TextView version = view.findViewById(R.id.version_text);
        TextView appName = view.findViewById(R.id.app_name);
        appName.setText(getString(GeneralUtilsParent.getAppNameRes()));
        version.setText(BuildConfig.VERSION_NAME);
        return view;
    }

    private void setupPrivacyPolicyLink(View view) {
        TextView privacyPolicyLink = view.findViewById(R.id.privacy_policy_notice);
        String privacyPolicy = getString(R.string.privacy_policy_notice_part_two);
        SpannableString spannableString = new SpannableString(privacyPolicy);

        // The span runs from index 0 to the string's length, so a tap anywhere in the notice opens
        // the policy; requireActivity throws if the fragment is no longer attached.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GeneralUtilsParent.openPrivacyPolicyCustomTab(requireActivity());
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyPolicyLink.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // notice would not respond.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
