/*
 * Lets the user create a new PIN or pattern by entering it twice. It is saved through
 * AuthenticationSaving only when both entries match, and the activity then finishes with
 * RESULT_OK. When launched with the change-auth extra, it first starts the authentication screen
 * for a result. A successful result opens the auth method dialog, whose positive callback rebuilds
 * the input; any other result finishes with RESULT_CANCELED. When launched for a specific locked
 * app, it shows that app's icon and name. The fingerprint widgets are hidden, and the fingerprint
 * hint TextView is reused to show status messages.
 */
package com.taldelia.waagent.waLockFeature.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.andrognito.patternlockview.PatternLockView;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.MyPatternLock;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockedAppResourcesUtils;
import com.taldelia.waagent.waLockFeature.PatternCreationListener;
import com.taldelia.waagent.waLockFeature.alertDialogs.DialogCallback;
import com.taldelia.waagent.waLockFeature.alertDialogs.LockAlertDialogs;
import com.taldelia.waagent.waLockFeature.pinAuthentication.OnPinAuthenticationDone;
import com.taldelia.waagent.waLockFeature.pinAuthentication.PinAuthentication;

public abstract class CreateAuthActivityParent extends AppCompatActivity implements OnPinAuthenticationDone, DialogCallback {

    private final String TAG = "cre_auth_act";
    private PatternLockView patternLockView;
    private View pinView;
    private PinAuthentication pinAuthentication;
    private AuthenticationSaving authenticationSaving;
    private TextView title;
    private LockManager lockManager;
    private ImageView appIconImageView;
    private LockedAppResourcesUtils lockedAppResourcesUtils;
    private int activeTheme = -1;

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);

        super.onCreate(savedInstanceState);

        LayoutGeneralUtils.hideStatusBar(this);
        setContentView(R.layout.activity_create_authentication);


        // The fingerprint views are hidden at once, since this screen only creates a PIN or
        // pattern.
        hideFingerprintSection();

        initViews();


        lockManager = new LockManager(this);
        lockedAppResourcesUtils = new LockedAppResourcesUtils(this);

        // Must run after initViews, because it toggles the views. It also creates
        // authenticationSaving, which the PIN and pattern callbacks use when saving.
        showAppropriateAuthMethod(lockManager);


        // The change-auth extra takes priority: the app icon is dropped and the user must
        // re-authenticate before creating anything.
        if (isForChangeAuth()) {
            appIconImageView.setVisibility(View.GONE);
            setUpTitleTopMargin();

            startAuthentication();
        } else if (isLaunchedToLockSpecificApp()) {
            setAppInfoOnScreen();
        }


    }

    /**
     * Gives the title a 64-pixel top margin once the icon is gone; setMargins takes raw pixels,
     * not dp.
     */
    private void setUpTitleTopMargin() {
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) title.getLayoutParams();

        params.setMargins(0, 64, 0,-1);

        title.setLayoutParams(params);
    }

    /**
     * An icon ID of -1 means no icon was found. The icon is then hidden and the title keeps its
     * layout text; otherwise both icon and app name are shown.
     */
    private void setAppInfoOnScreen() {
        int toggleID = getToggleIDFromIntent();
        int appIconResID = lockedAppResourcesUtils.getAppIconUsingToggleID(toggleID);

        if (appIconResID == -1) {
            appIconImageView.setVisibility(View.GONE);
        } else {
            appIconImageView.setVisibility(View.VISIBLE);
            appIconImageView.setImageResource(appIconResID);

            String appName = lockedAppResourcesUtils.getAppNameUsingToggleID(toggleID);

            setTitleText(appName);
        }
    }

    private void hideFingerprintSection() {
        findViewById(R.id.fingerprint_icon).setVisibility(View.GONE);
        findViewById(R.id.fingerprintHint).setVisibility(View.GONE);
    }

    /**
     * Visibility is set before setup because setupPin and setupPattern do nothing unless their
     * view is visible. PIN wins when both flags are set. This runs again after the dialog's
     * positive callback so a newly chosen method is shown.
     */
    private void showAppropriateAuthMethod(LockManager lockManager) {
        boolean isUsePin = lockManager.getIsUsePin();
        boolean isUsePattern = lockManager.getIsUsePattern();
        authenticationSaving = new AuthenticationSaving(this);
        if (isUsePin) {
            patternLockView.setVisibility(View.GONE);
            pinView.setVisibility(View.VISIBLE);
            setupPin(pinView);
        } else if (isUsePattern) {
            pinView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
            setupPattern();
        }

    }

    /**
     * NO_HISTORY keeps the authentication screen out of the back stack. Its result returns to
     * onActivityResult under re_authenticate_request_code.
     */
    private void startAuthentication() {
        Intent intent = getAuthenticationActivityIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra(getString(R.string.intent_key_to_change_auth), true);
        startActivityForResult(intent, getResources().getInteger(R.integer.re_authenticate_request_code));
    }

    public abstract Intent getAuthenticationActivityIntent();

    private void setTitleText(String appName) {
        title.setText(appName);
    }

    /**
     * Returns false when the intent, its extras or the key is absent.
     */
    private boolean isForChangeAuth() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getBoolean(getString(R.string.intent_key_to_change_auth), false);
            }
        }
        return false;
    }

    /**
     * Only the presence of the key matters here, not its value.
     */
    private boolean isLaunchedToLockSpecificApp() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.containsKey(getString(R.string.intent_extra_key_locked_app));
            }
        }
        return false;
    }

    /**
     * Defaults to -1, which getAppIconUsingToggleID is expected to answer with the -1 no-icon
     * case.
     */
    private int getToggleIDFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getInt(getString(R.string.intent_extra_key_locked_app), -1);
            }
        }
        return -1;
    }

    private void initViews() {
        title = findViewById(R.id.title);
        pinView = findViewById(R.id.createAuthentication_pinView);
        patternLockView = findViewById(R.id.patternLockView);
        appIconImageView = findViewById(R.id.app_icon_image_view);
    }

    /**
     * The guard makes this a no-op when the PIN view was hidden.
     */
    private void setupPin(View pinView) {
        if (pinView.getVisibility() != View.VISIBLE) return;

        pinAuthentication = new PinAuthentication(this, pinView, this);
        pinAuthentication.start();
    }

    /**
     * Two-step creation: onFirstTry fires after the first drawing, and onFailed fires when the
     * confirmation differs. onSuccess receives the pattern string, which is saved before
     * finishing.
     */
    private void setupPattern() {
        if (patternLockView.getVisibility() == View.VISIBLE) {

            MyPatternLock myPatternLock = new MyPatternLock(this,
                    patternLockView, new PatternCreationListener() {
                @Override
                public void onFirstTry() {
                    showPleaseConfirmText();
                }

                @Override
                public void onFailed() {
                    showPatternNotMatchInfo();
                }

                @Override
                public void onSuccess(String string) {
                    authenticationSaving.savePattern(string);
                    authSuccessResult();
                }
            });
            myPatternLock.startCreatingAuthentication();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Finishes with RESULT_OK so the caller knows a new PIN or pattern was stored.
     */
    private void authSuccessResult() {
        Intent intent = new Intent();
        intent.putExtra("someKey", "someValue");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used when re-authentication did not return RESULT_OK; it finishes with RESULT_CANCELED.
     */
    private void authFailedResult() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * First PIN entry; null while the first entry is still awaited. It is not reset on a mismatch,
     * so after 1234 then 1243, the next entry is again compared against 1234.
     */
    String firstTryPassword = null;

    /**
     * Returns true in every case.
     */
    @Override
    public boolean evaluatePin(String content) {
        if (firstTryPassword == null) {
            firstTryPassword = content;
            pinAuthentication.clearPins();
            showPleaseConfirmText();
        } else {
            if (firstTryPassword.equals(content)) {
                GeneralUtilsParent.toastShort(this, R.string.pin_saved);
                authenticationSaving.savePin(content);
                authSuccessResult();
            } else {
                showPinNotMatchInfo();
                pinAuthentication.clearPins();
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Only the re-authentication request is handled. On success, the auth method dialog lets the
     * user pick a method; its positive callback reaches authMethodDialogPositiveCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == getResources().getInteger(R.integer.re_authenticate_request_code)) {
            if (resultCode == RESULT_OK) {

                LockAlertDialogs.getAuthMethodAlertDialog(this, lockManager, -1, this).show();

            }else {
                authFailedResult();
            }
        }
    }

    @Override
    public void authMethodDialogPositiveCallback(int which) {
        showAppropriateAuthMethod(lockManager);
    }

    @Override
    public void authMethodDialogNegativeCallback() {

    }

    private void showPleaseConfirmText(){
        showInfo(R.string.enter_auth_second_time);
    }

    private void showPatternNotMatchInfo(){
        showInfo(R.string.pattern_no_match);
    }

    private void showPinNotMatchInfo(){
        showInfo(R.string.pin_no_match);
    }

    /**
     * Shows a toast and also leaves the message in the fingerprint hint view, which onCreate hid.
     * That view is made visible here so the message stays on screen after the toast.
     */
    private void showInfo(int stringRes){
        GeneralUtilsParent.toastLong(this, stringRes);
        TextView textView = findViewById(R.id.fingerprintHint);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(stringRes));
    }
}
