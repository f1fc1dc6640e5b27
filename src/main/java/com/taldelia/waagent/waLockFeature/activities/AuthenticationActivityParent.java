/*
 * Shows the lock screen that checks the saved PIN or pattern, and optionally a fingerprint, before
 * letting the user through. onCreate reads the chosen method from LockManager and
 * LockSettingsSharedPrefs and wires up one input path. A PIN match, the pattern listener's success
 * and the fingerprint callback all lead into globalSendToUnlock, which picks the exit from the
 * AuthenticationCause of this launch. Failed PIN and pattern attempts raise a shared counter. When
 * intruder selfies are enabled and the counter reaches the configured threshold, the hidden camera
 * takes a picture, and onImageCapture stores it with a record naming the app being unlocked.
 * Subclasses supply the parent activity, the create-auth intent and the move to the intruders
 * screen.
 */
package com.taldelia.waagent.waLockFeature.activities;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.androidhiddencamera.CameraConfig;
import com.androidhiddencamera.HiddenCameraActivity;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.MyPatternLock;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;
import com.taldelia.waagent.waLockFeature.LockedAppResourcesUtils;
import com.taldelia.waagent.waLockFeature.PatternAuthenticationListener;
import com.taldelia.waagent.waLockFeature.Utils;
import com.taldelia.waagent.waLockFeature.activities.helpers.AuthenticationCause;
import com.taldelia.waagent.waLockFeature.activities.helpers.TitleAppIconSetup;
import com.taldelia.waagent.waLockFeature.alertDialogs.DialogCallback;
import com.taldelia.waagent.waLockFeature.fingerprintAuth.FingerprintHandler;
import com.taldelia.waagent.waLockFeature.fingerprintAuth.MyFingerprintManager;
import com.taldelia.waagent.waLockFeature.fingerprintAuth.OnAuthenticationListener;
import com.taldelia.waagent.waLockFeature.intruders.IntruderImagesSavingUtils;
import com.taldelia.waagent.waLockFeature.lockEventsHandling.IntruderSelfie;
import com.taldelia.waagent.waLockFeature.lockEventsHandling.LockEventsSharedPrefs;
import com.taldelia.waagent.waLockFeature.pinAuthentication.OnPinAuthenticationDone;
import com.taldelia.waagent.waLockFeature.pinAuthentication.PinAuthentication;

import java.io.File;

import javax.crypto.Cipher;

public abstract class AuthenticationActivityParent extends HiddenCameraActivity implements OnAuthenticationListener, OnPinAuthenticationDone, DialogCallback {

    private String TAG = "auth_act";
    private AuthenticationCause authenticationCause;
    private AuthenticationSaving authenticationSaving;
    private PatternLockView patternLockView;
    private View pinView;
    private PinAuthentication pinAuthentication;
    private TextView title;
    private LockedAppResourcesUtils lockedAppResourcesUtils;
    private LockEventsSharedPrefs lockEventsSharedPrefs;
    private CameraConfig cameraConfig;
    private ImageView app_icon_image_view;
    /**
     * Failed PIN and pattern attempts in this activity instance. It is never reset here, so once
     * the threshold is reached every further failure triggers a picture. With a threshold of 3,
     * failures 1 and 2 take none, while failures 3 and 4 each take one.
     */
    private int wrongCounting = 0;
    /**
     * Theme resolved in onCreate and handed to updateActivityTheme on each resume; it is -1 only
     * before onCreate runs.
     */
    private int activeTheme = -1;
    private LockSettingsSharedPrefs lockSettingsSharedPrefs;
    private ImageView fingerprint_icon;
    private TextView fingerprintHint;

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);

        super.onCreate(savedInstanceState);
        LayoutGeneralUtils.hideStatusBar(this);
        setContentView(R.layout.activity_create_authentication);

        // These helpers are created before setupCamera and initViews because setupCamera reads
        // lockSettingsSharedPrefs, and every later cause check reads authenticationCause.
        LockManager lockManager = new LockManager(this);
        lockSettingsSharedPrefs = new LockSettingsSharedPrefs(this);
        authenticationSaving = new AuthenticationSaving(this);
        lockedAppResourcesUtils = new LockedAppResourcesUtils(this);
        authenticationCause = new AuthenticationCause(this);

        setupCamera();
        initViews();
        boolean isUsePin = lockManager.getIsUsePin();
        boolean isUsePattern = lockManager.getIsUsePattern();
        // PIN wins when both flags are set. If neither is set, neither view is hidden and no
        // listener is attached.
        if (isUsePin)
            configureUsePin();
        else if (isUsePattern)
            configureUsePattern();

        // Fingerprint runs as an extra path next to the PIN or pattern input, not instead of it.
        if (lockSettingsSharedPrefs.isUseFingerPrint())
            setupFingerprint();

        TitleAppIconSetup titleAppIconSetup = new TitleAppIconSetup(this, title, app_icon_image_view);
        titleAppIconSetup.setupBoth();

    }

    private void configureUsePin() {
        patternLockView.setVisibility(View.GONE);
        setupPin(pinView);
    }

    private void configureUsePattern() {
        pinView.setVisibility(View.GONE);
        setupPattern();
    }

    /**
     * The camera starts only when intruder selfies are enabled. A SecurityException is swallowed,
     * so the screen still opens and failures simply produce no pictures.
     */
    private void setupCamera() {
        if (lockSettingsSharedPrefs.isTakeIntruderSelfie())
            try {
                cameraConfig = getCameraConfig();
                startCamera(cameraConfig);
            } catch (SecurityException se) {
            }
    }

    private boolean isLaunchedDueToSwitchOff() {
        return authenticationCause.getCause() == AuthenticationCause.TO_SWITCH_OFF_TOGGLE;
    }

    private boolean isLaunchedToChangeAuth() {
        return authenticationCause.getCause() == AuthenticationCause.TO_CHANGE_AUTH;
    }

    private boolean isLaunchedToUnlockApp() {
        return authenticationCause.getCause() == AuthenticationCause.TO_UNLOCK_APP;
    }

    private boolean isLaunchedToUnLockOurApp() {
        return authenticationCause.getCause() == AuthenticationCause.TO_UNLOCK_OUR_APP;
    }

    private boolean isLaunchedToOpenIntruderActivity() {
        return authenticationCause.getCause() == AuthenticationCause.TO_OPEN_INTRUDERS_ACTIVITY;
    }

    /**
     * Reads the toggle ID passed by the caller; returns -1 when the intent, its extras or the key
     * is absent.
     */
    private int getUnlockedToggleID() {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getInt(getString(R.string.intent_key_which_toggle_checked_off), -1);
            }
        }
        return -1;

    }

    private void initViews() {
        pinView = findViewById(R.id.createAuthentication_pinView);
        patternLockView = findViewById(R.id.patternLockView);
        title = findViewById(R.id.title);
        fingerprintHint = findViewById(R.id.fingerprintHint);
        fingerprint_icon = findViewById(R.id.fingerprint_icon);
        app_icon_image_view = findViewById(R.id.app_icon_image_view);


    }

    private void setupPin(View pinView) {
        pinAuthentication = new PinAuthentication(this, pinView, this);
        pinAuthentication.start();
    }

    /**
     * MyPatternLock checks the drawn pattern. A match goes to the shared unlock path, and a
     * mismatch shows a toast, counts the failure and may take a picture.
     */
    private void setupPattern() {
        MyPatternLock myPatternLock = new MyPatternLock(this,
                patternLockView, new PatternAuthenticationListener() {
            @Override
            public void onSuccess() {
                globalSendToUnlock();
            }

            @Override
            public void onFailed() {
                GeneralUtilsParent.toastShort(AuthenticationActivityParent.this, R.string.pattern_no_match);
                wrongCounting++;
                actionsTakenWhenAuthFailed();
            }
        });
        myPatternLock.listenToAuthentication();
    }

    /**
     * A picture is taken only when selfies are enabled and wrongCounting has reached
     * getWrongAttempts. With a threshold of 2, the first failure does nothing and the second and
     * every later failure call takePicture.
     */
    private void actionsTakenWhenAuthFailed() {
        if (lockSettingsSharedPrefs.isTakeIntruderSelfie()) {
            int wrongAttempts = lockSettingsSharedPrefs.getWrongAttempts();
            if (wrongCounting >= wrongAttempts) {
                takePicture();
            }
        }

    }


    /**
     * Clears the lock state through LockManager. For this app's own lock it only closes; for any
     * other cause it broadcasts the INTENT_ACTION_UNLOCK action before closing.
     */
    private void sendToUnlockToParentActivity() {
        LockManager lockManager = new LockManager(this);
        lockManager.unlock();
        if (isLaunchedToUnLockOurApp()) {
            finish();
        } else {
            String intentAction = getString(R.string.INTENT_ACTION_UNLOCK);
            Intent intent = new Intent(intentAction);
            sendBroadcast(intent);
            finish();
            super.finish();
        }
    }

    /**
     * Hands the toggle ID back to the caller with RESULT_OK so it can act on that toggle; the ID
     * is -1 if the launch carried none.
     */
    private void sendToUnlockToLockFragment(int toggleID) {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_key_which_toggle_checked_off), toggleID);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Single exit for every successful authentication. Any cause other than switch-off,
     * change-auth or intruders, including TO_UNLOCK_APP and TO_UNLOCK_OUR_APP, falls through to
     * sendToUnlockToParentActivity.
     */
    private void globalSendToUnlock() {

        if (isLaunchedDueToSwitchOff()) {
            sendToUnlockToLockFragment(getUnlockedToggleID());
        } else if (isLaunchedToChangeAuth()) {
            // we return here from the user entering the authentication successfully
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (isLaunchedToOpenIntruderActivity()) {
            sendUserToIntrudersActWithIntent();
        } else {
            sendToUnlockToParentActivity();
        }

    }


    /**
     * Back returns normally to the caller only for switch-off and change-auth. The intruders flow
     * goes to the subclass's parent activity, and every other cause sends the user home instead.
     */
    @Override
    public void onBackPressed() {
        if (isLaunchedDueToSwitchOff() || isLaunchedToChangeAuth()) {
            super.onBackPressed();
        } else if (isLaunchedToOpenIntruderActivity()) {
            startParentActivity();
        } else {
            Utils.intentToGoHome(this);
        }
    }

    /**
     * The overlay permission result needs no action. When the create-auth screen returns
     * RESULT_OK, this screen also finishes with RESULT_OK and an empty intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int SYSTEM_ALERT_WINDOW_PERMISSION = getResources().getInteger(R.integer.SYSTEM_ALERT_WINDOW_REQUEST_CODE);
        int CREATE_AUTH_ACT_REQUEST_CODE = getResources().getInteger(R.integer.authentication_created_request_code);
        if (SYSTEM_ALERT_WINDOW_PERMISSION == requestCode) {
            // nothing to do for the overlay permission request
        } else if (requestCode == CREATE_AUTH_ACT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Builds the CameraConfig that setupCamera passes to startCamera.
     */
    private CameraConfig getCameraConfig() {
        return new CameraConfig()
                .getBuilder(this)
                .setCameraFacing(1)
                .setCameraResolution(7895)
                .setImageFormat(849)
                .setImageRotation(270)
                .build();
    }

    /**
     * Camera errors are ignored, so authentication carries on without pictures.
     */
    @Override
    public void onCameraError(int errorCode) {
    }

    /**
     * Runs after takePicture has captured an image.
     */
    @Override
    public void onImageCapture(File imageFile) {
        // The camera is stopped right after a capture, before the file and event record are saved,
        // and started again after, so later failures take pictures too. The record is kept only
        // for a saved picture.
        stopCamera();

        IntruderImagesSavingUtils intruderImagesSavingUtils = new IntruderImagesSavingUtils(this);
        if (intruderImagesSavingUtils.saveFile(imageFile)) {
            saveIntruderSelfieRecord();
        }
        setupCamera();
    }

    /**
     * The record pairs the capture time with the name from getAppNameReason, which is null for the
     * change-auth and intruders causes.
     */
    private void saveIntruderSelfieRecord() {

        String appNameOfWrongAttempt = getAppNameReason();
        lockEventsSharedPrefs = new LockEventsSharedPrefs(this);
        IntruderSelfie intruderSelfie = new IntruderSelfie(System.currentTimeMillis(), appNameOfWrongAttempt);
        lockEventsSharedPrefs.saveNewIntruderSelfie(intruderSelfie);

    }

    /**
     * Names the app the failed attempt was for: looked up from the toggle ID when switching a
     * toggle off, this app's own name when unlocking it, or resolved from this activity's intent
     * when unlocking another app.
     */
    private String getAppNameReason() {
        if (isLaunchedDueToSwitchOff()) {
            int unlockedToggleID = getUnlockedToggleID();
            return lockedAppResourcesUtils.getAppNameUsingToggleID(unlockedToggleID);
        } else if (isLaunchedToUnLockOurApp()) {
            return getString(GeneralUtilsParent.getAppNameRes());
        } else if (isLaunchedToUnlockApp()) {
            return lockedAppResourcesUtils.getAppNameUsingActivityIntent(this);
        }
        return null;
    }

    @Override
    public void onFingerPrintAuthSuccess() {
        globalSendToUnlock();
    }


    public abstract void startParentActivity();

    /**
     * Compares the entered PIN with the saved one. On a mismatch it counts the failure, may take a
     * picture and clears the digits for another try. It returns true in both cases.
     */
    @Override
    public boolean evaluatePin(String oldPassword) {
        if (oldPassword.equals(authenticationSaving.getSavedPin())) {
            globalSendToUnlock();
        } else {
            GeneralUtilsParent.toastShort(this, R.string.pin_no_match);
            wrongCounting++;
            actionsTakenWhenAuthFailed();
            pinAuthentication.clearPins();
        }
        return true;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing create-auth instance to the front instead of
     * stacking a new one.
     */
    @Override
    public void authMethodDialogPositiveCallback(int which) {
        Intent intent = getCreateAuthActivityIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public abstract Intent getCreateAuthActivityIntent();

    @Override
    public void authMethodDialogNegativeCallback() {
        finish();
    }

    /**
     * Fingerprint needs API 23 or later, a manager that initializes, a successful cipherInit and a
     * non-null cipher. Only then does authentication start and the hint and icon become visible;
     * otherwise they keep their layout visibility.
     */
    private void setupFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyFingerprintManager myFingerprintManager = new MyFingerprintManager(this);

            boolean initialized = myFingerprintManager.initialize();
            if (initialized) {
                myFingerprintManager.generateKey();
                boolean cipherInit = myFingerprintManager.cipherInit();
                if (cipherInit) {
                    Cipher cipher = myFingerprintManager.getCipher();
                    FingerprintManager mFingerprintManager = myFingerprintManager.getFingerprintManager();

                    if (cipher != null) {
                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        FingerprintHandler fingerprintHandler = new FingerprintHandler(this, this);
                        fingerprintHandler.startAuth(mFingerprintManager, cryptoObject);

                        fingerprintHint.setVisibility(View.VISIBLE);
                        fingerprint_icon.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    public abstract void sendUserToIntrudersActWithIntent();
}
