/*
 * Runs the lock settings screen. It has one toggle per lockable app (the two WA toggles are hidden
 * when Utils reports the app missing, plus one for this app), a fingerprint switch, a lock-when
 * entry, a change-authentication entry and an intruder-selfie switch, all backed by LockManager
 * and LockSettingsSharedPrefs. Turning a toggle on while no lock is active runs usage-access and
 * overlay permission checks, then an authentication-method dialog whose choice opens the
 * subclass's create-authentication activity. Turning one off while a lock is active first requires
 * passing the subclass's authentication activity. Results come back through onActivityResult,
 * dispatched by four request codes read from resources, and then activate, restore or clear the
 * lock state and toggles. Views are bound in onCreateView, and onViewCreated then wires their
 * listeners.
 */
package com.taldelia.waagent.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;
import com.taldelia.waagent.permissionsUtils.LockPermissionsRequestDialogs;
import com.taldelia.waagent.permissionsUtils.helpers.LockPermissionListener;
import com.taldelia.waagent.waLockFeature.AuthenticationSaving;
import com.taldelia.waagent.waLockFeature.CameraPermissionRequests;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;
import com.taldelia.waagent.waLockFeature.Utils;
import com.taldelia.waagent.waLockFeature.alertDialogs.DialogCallback;
import com.taldelia.waagent.waLockFeature.alertDialogs.LockAlertDialogs;
import com.taldelia.waagent.waLockFeature.settings.SettingsMethods;

/**
 * The class is abstract and has no onClick of its own, so clicks on lockWhenLayout, which is
 * registered with this as listener, reach the onClick a subclass supplies. DialogCallback and
 * LockPermissionListener let the auth-method dialog and the permission dialogs report back through
 * the callback methods at the end.
 */
public abstract class WALockFragmentParent extends Fragment implements View.OnClickListener, DialogCallback, LockPermissionListener {

    private String TAG = "wa_loc_fra";
    public void log(String msg){
        MyLogClass.log("wa_lo_fr", msg);
    }

    /**
     * True only while reActivateLock re-checks toggles from saved state; actionIfToggleChecked
     * then skips the auth-method dialog, so restoring a toggle does not start a new setup.
     */
    private boolean relocked = false;
    /**
     * The method in use when a change of method started, so that backing out of the change keeps
     * it. Null while no change is under way.
     */
    private Boolean usePinBeforeChange;

    private ToggleButton whatsAppToggle;
    private ToggleButton whatsBusinessAppToggle;
    private ToggleButton ourApp_toggle;
    private ConstraintLayout whatsApp_lock_layout;
    private ConstraintLayout whatsApp_business_lock_layout;
    private ConstraintLayout ourApp_lock_layout;
    private TextView ourApp_lock_text;
    /**
     * Captured once in onCreate and used by every later step, including onCreateView, so those
     * steps assume the fragment was attached when onCreate ran.
     */
    private Activity activity;

    private LockSettingsSharedPrefs lockSettingsSharedPrefs;
    private LockManager lockManager;
    private LockPermissionsRequestDialogs lockPermissionsRequestDialogs;

    /**
     * Hooks a subclass must supply. Here updateNotification and stopLockService run when the last
     * lock is removed, the two intent getters build the activities launched for results,
     * activateLock runs after a successful creation, and reviseBadgeVisibilityOnResume runs in
     * onResume.
     */
    public abstract void updateNotification();
    public abstract Intent getAuthActivityIntent();
    public abstract Intent getCreateAuthActivityIntent();
    public abstract void stopLockService();
    public abstract void activateLock();
    public abstract void setupIntrudersActivityLaunching();
    public abstract void setupNewIntrudersBadge();
    public abstract void setupIntruderSelfie();
    public abstract void reviseBadgeVisibilityOnResume();
    public abstract void startIntruderActivity();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu below to be called at all; invalidateOptionsMenu makes
        // the activity rebuild its menu so the clearing takes effect.
        setHasOptionsMenu(true);
        activity.invalidateOptionsMenu();
        View rootView = inflater.inflate(R.layout.fragment_wa_lock, container, false);
        // Order matters: the helper objects and views must exist before setAppNameText writes into
        // ourApp_lock_text and before onViewCreated reads lockManager and attaches listeners.
        initObjects();
        initViews(rootView);
        setAppNameText();
        initSettingsViews(rootView);
        return rootView;
    }


    private SwitchMaterial intruderSelfieSwitch;
    public MaterialTextView intruderSelfieValue;

    private ConstraintLayout lockWhenLayout;
    public MaterialTextView lock_when_value;

    private SwitchMaterial fingerPrintSwitch;
    private ConstraintLayout useFingerprintLayout;

    private MaterialTextView change_auth_value;
    private ConstraintLayout changeAuthLayout;

    private ImageView badge_new_intruder_selfie;


    private void initSettingsViews(View view) {
        intruderSelfieValue = view.findViewById(R.id.intruder_selfie_value);
        lockWhenLayout = view.findViewById(R.id.lockWhenLayout);
        lock_when_value = view.findViewById(R.id.lock_when_value);
        useFingerprintLayout = view.findViewById(R.id.useFingerprintLayout);
        fingerPrintSwitch = view.findViewById(R.id.fingerPrintSwitch);
        intruderSelfieSwitch = view.findViewById(R.id.intruder_selfie_switch);
        change_auth_value = view.findViewById(R.id.change_auth_value);
        changeAuthLayout = view.findViewById(R.id.changeAuthLayout);
        badge_new_intruder_selfie = view.findViewById(R.id.badge_new_intruder_selfie);

    }

    private void initViews(View rootView) {
        badge_new_intruder_selfie = rootView.findViewById(R.id.badge_new_intruder_selfie);

        whatsApp_lock_layout = rootView.findViewById(R.id.whatsApp_lock_layout);
        whatsApp_business_lock_layout = rootView.findViewById(R.id.whatsApp_business_lock_layout);
        whatsAppToggle = rootView.findViewById(R.id.toggle_lock_WhatsApp);
        whatsBusinessAppToggle = rootView.findViewById(R.id.toggle_lock_WhatsApp_business);
        ourApp_toggle = rootView.findViewById(R.id.toggle_lock_ourApp);
        ourApp_lock_layout = rootView.findViewById(R.id.ourApp_lock_layout);
        ourApp_lock_text = rootView.findViewById(R.id.ourApp_lock_text);
    }

    private void setAppNameText() {
        int appNameRes = GeneralUtilsParent.getAppNameRes();
        String ourAppName = getString(appNameRes);
        ourApp_lock_text.setText(ourAppName);
    }

    private void initObjects() {
        lockPermissionsRequestDialogs = new LockPermissionsRequestDialogs(this, this);
        lockManager = new LockManager(activity);
        lockSettingsSharedPrefs = new LockSettingsSharedPrefs(activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log("on view created from parent");

        // Layouts for apps that are not installed are hidden here, and the setup methods below
        // wire only visible layouts, so a hidden toggle never gets a listener.
        boolean isWA = Utils.isWAInstalled(activity, activity.getPackageManager());
        boolean isWABusiness = Utils.isWABusinessInstalled(activity, activity.getPackageManager());

        if (!isWA){
            whatsApp_lock_layout.setVisibility(View.GONE);
        }

        if (!isWABusiness){
            whatsApp_business_lock_layout.setVisibility(View.GONE);
        }


        //----------------------

        lockWhenLayout.setOnClickListener(this);
        // Fills the lock-when value from the saved setting each time the view is created.
        SettingsMethods.setLockWhenValueText(lockSettingsSharedPrefs, getResources(), lock_when_value);

        //----------------------------

        if (!Utils.fingerprintUnsupported(activity)) {
            // The saved preference is applied before the listener is attached, so loading it
            // writes nothing back; after that, each flip of the switch is stored at once.
            boolean isUseFingerPrint = lockSettingsSharedPrefs.isUseFingerPrint();
            fingerPrintSwitch.setChecked(isUseFingerPrint);
            fingerPrintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    lockSettingsSharedPrefs.setUseFingerPrint(b);
                }
            });
        } else {
            useFingerprintLayout.setVisibility(View.GONE);
        }
        //---------------------------


        setupLayoutWALock();
        // These calls come after the visibility checks above, because the two WA setup methods
        // test whether their layout is still visible.
        setupLayoutWABusinessLock();
        setupLayoutOurAppLock();
        //---------------------------

        setAuthenticationMethodValue();


        // The change-authentication entry only works while some lock is active; otherwise it only
        // shows a toast.
        setChangeAuthListener();
    }


    private void setChangeAuthListener() {
        changeAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lockManager.isThereAnyLockActivated()) {
                    startChangingAuthentication();
                } else {
                    GeneralUtilsParent.toastShort(activity, R.string.app_lock_deactivaed);
                }
            }
        });
    }

    /**
     * Shows PIN or pattern while a lock is active and the deactivated text otherwise. If neither
     * getIsUsePin nor getIsUsePattern is true while a lock is active, the text is left as it was.
     */
    private void setAuthenticationMethodValue() {
        if (lockManager.isThereAnyLockActivated()) {
            if (lockManager.getIsUsePin()) {
                change_auth_value.setText(getString(R.string.auth_method_pin));

            } else if (lockManager.getIsUsePattern()) {
                change_auth_value.setText(getString(R.string.auth_method_pattern));
            }
        } else {
            change_auth_value.setText(getString(R.string.app_lock_deactivaed));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Called on every return to the screen, for example after the create-authentication
        // activity finishes, so the method label and badge match the saved state.
        setAuthenticationMethodValue();
        reviseBadgeVisibilityOnResume();
    }



    private void setupLayoutWABusinessLock() {
        // The saved state is applied before the listener is attached, so showing it does not start
        // the permission or authentication flow; a tap anywhere on the layout flips the toggle and
        // goes through the same listener.
        if (whatsApp_business_lock_layout.getVisibility() == View.VISIBLE) {
            boolean lockWABusiness = lockManager.getLockWABusiness();
            whatsBusinessAppToggle.setChecked(lockWABusiness);
            whatsApp_business_lock_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    whatsBusinessAppToggle.setChecked(!whatsBusinessAppToggle.isChecked());
                }
            });

            whatsBusinessAppToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Turning on while any lock is already active only adds this app to the lock.
                    // Turning on with no active lock starts the permission and setup chain.
                    // Turning off goes to actionIfUnChecked, which may ask for authentication.
                    if ((lockManager.isThereAnyLockActivated()) && b) {
                        lockManager.setLockWABusiness(true);
                    } else {
                        if (b) {
                            actionIfToggleChecked(whatsBusinessAppToggle.getId());
                        } else {
                            actionIfUnChecked(whatsBusinessAppToggle.getId());
                        }

                    }
                }
            });
        }
    }

    private void setupLayoutOurAppLock() {

        // This app's toggle is wired whether or not the WA apps are installed, and it follows the
        // same on/off rules as the other two toggles.
        boolean lockOurApp = lockManager.getLockOurApp();
        ourApp_toggle.setChecked(lockOurApp);
        ourApp_lock_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ourApp_toggle.setChecked(!ourApp_toggle.isChecked());
            }
        });

        ourApp_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if ((lockManager.isThereAnyLockActivated()) && b) {
                    lockManager.setLockOurApp(true);
                } else {
                    if (b) {
                        actionIfToggleChecked(ourApp_toggle.getId());
                    } else {
                        actionIfUnChecked(ourApp_toggle.getId());
                    }
                }
            }
        });

    }

    private void setupLayoutWALock() {
        // Same wiring as the business toggle: the saved state is applied first, a tap on the
        // layout flips the toggle, and the listener adds the app directly only when a lock is
        // already active.
        if (whatsApp_lock_layout.getVisibility() == View.VISIBLE) {
            boolean lockWA = lockManager.getLockWA();
            whatsAppToggle.setChecked(lockWA);
            whatsApp_lock_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    whatsAppToggle.setChecked(!whatsAppToggle.isChecked());
                }
            });
            whatsAppToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if ((lockManager.isThereAnyLockActivated()) && b) {
                        lockManager.setLockWA(true);
                    } else {

                        if (b) {
                            actionIfToggleChecked(whatsAppToggle.getId());
                        } else {
                            actionIfUnChecked(whatsAppToggle.getId());
                        }
                    }
                }
            });
        }
    }

    private void actionIfToggleChecked(int toggle_id) {
        // Checks run in a fixed order and stop at the first one missing: usage access, then the
        // overlay permission where Utils says it applies, then the method choice. Each permission
        // result re-enters this chain through continueWithCheckedToggle.
        if (!Utils.isUsageStateGranted(activity)) { // Usage Access Permission

            lockPermissionsRequestDialogs.showDialog_AskForUsageAccessPermission();

        } else if (Utils.eligibleForSystemOverlay(activity)) {

            lockPermissionsRequestDialogs.showDialog_AskForOverlayPermission();

        } else if (!relocked){ // LockField is not activated and haveNoAuthenticationMethod, so let's start by choosing a method - this is handled in dialog
                // The dialog gets the toggle id and this as its callback, so
                // authMethodDialogPositiveCallback can pass the same id on to
                // startCreatingAuthentication.
                LockAlertDialogs.getAuthMethodAlertDialog(activity, lockManager, toggle_id, this).show();
            }
        }

    private void actionIfUnChecked(int toggle_id) {
        // With a lock active, turning off needs authentication, and the toggle id travels with the
        // intent so the right app is unlocked afterwards. With nothing active, the lock service is
        // simply stopped.
        if (lockManager.isThereAnyLockActivated()) {
            stopUserAndOpenAuthentication(toggle_id);
        } else { //list to check is empty
            stopLockService();
        }
    }

    private void startChangingAuthentication() {
        // Records the current method so that onAuthenticationCreationRequestResult can tell a
        // change from a first creation and can put the old method back if the change is cancelled.
        usePinBeforeChange = lockManager.getIsUsePin();
        Intent intent = getCreateAuthActivityIntent();
        intent.putExtra(getString(R.string.intent_key_to_change_auth), true);

        // Uses the same request code as creating an authentication, so the result is handled by
        // onAuthenticationCreationRequestResult, which tells the two apart by usePinBeforeChange.
        int auth_created_request_code = activity.getResources().getInteger(R.integer.authentication_created_request_code);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, auth_created_request_code);
    }

    private void stopUserAndOpenAuthentication(int toggle_id) {
        // The request code sends the result to onAuthenticationResultWhenUserSwitchedOff. The
        // marker extra and the toggle id go to the authentication activity, which is expected to
        // return the id under the same key.
        Intent authPopUpIntent = getAuthenticationIntent();
        int authenticate_request_code = activity.getResources().getInteger(R.integer.authenticate_when_switching_locking_off_request_code);
        String authenticationIntentKey = activity.getResources().getString(R.string.intent_extra_key_check_auth_when_switch_selected_off);
        String authenticationIntentValue = activity.getResources().getString(R.string.intent_extra_value_check_auth_when_switch_selected_off);
        String whichToggleIntentKey = getResources().getString(R.string.intent_key_which_toggle_checked_off);

        authPopUpIntent.putExtra(authenticationIntentKey, authenticationIntentValue);
        authPopUpIntent.putExtra(whichToggleIntentKey, toggle_id);
        startActivityForResult(authPopUpIntent, authenticate_request_code);
    }

    private Intent getAuthenticationIntent() {
        Intent intent = getAuthActivityIntent();
        // NO_HISTORY keeps the authentication activity off the back stack once the user leaves it;
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    private void startCreatingAuthentication(int toggleId) {
        Intent intent = getCreateAuthActivityIntent();
        int auth_created_request_code = activity.getResources().getInteger(R.integer.authentication_created_request_code);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The variable holds the extra's key, not its value; the value is the toggle id that
        // started the setup.
        String value = getString(R.string.intent_extra_key_locked_app);
        intent.putExtra(value, toggleId);
        startActivityForResult(intent, auth_created_request_code);
    }



    private void onUsageStatePermissionRequestResult() {
        // The permission screen's result code is ignored, and the permission is read again. If it
        // is still missing, everything is turned off. If the overlay permission is still needed,
        // the locks are cleared before asking for it. Otherwise the flow goes on with whichever
        // toggle is on.
        if (!Utils.isUsageStateGranted(activity)) {
            GeneralUtilsParent.toastShort(activity, R.string.feature_permission_denied_toast);
            globalDeactivateLock();
        } else if (Utils.eligibleForSystemOverlay(activity)) {
            globalDeactivateLock();
            lockPermissionsRequestDialogs.showDialog_AskForOverlayPermission();
        } else {
            continueWithCheckedToggle();
        }
    }

    /**
     * After a granted permission, the toggle the user switched on goes on to choosing a method.
     * No toggle is on when an earlier step switched them all off.
     */
    private void continueWithCheckedToggle() {
        // Checked in the order WA, WA business, this app; only the first toggle that is on
        // continues, so with two on, only the WA one reaches the method dialog.
        for (ToggleButton toggle : new ToggleButton[]{whatsAppToggle, whatsBusinessAppToggle, ourApp_toggle}) {
            if (toggle.isChecked()) {
                actionIfToggleChecked(toggle.getId());
                return;
            }
        }
    }

    /**
     * A non-OK creation clears every lock and the saved authentication, not just the one being set
     * up. A non-OK change keeps the locks and the method in use before it.
     */
    private void onAuthenticationCreationRequestResult(int resultCode) {
        // OK activates the lock. A cancelled change sets PIN and pattern back to the old method,
        // for example usePinBeforeChange true gives setUsePin(true) and setUsePattern(false). A
        // cancelled first creation clears everything. The marker is always reset afterwards, so
        // the next result is not mistaken for a change.
        if (resultCode == Activity.RESULT_OK) {
            activateLock();
        } else if (usePinBeforeChange != null) {
            lockManager.setUsePin(usePinBeforeChange);
            lockManager.setUsePattern(!usePinBeforeChange);
        } else {
            globalDeactivateLock();
        }
        usePinBeforeChange = null;
        setAuthenticationMethodValue();
    }

    private void onRequestForCanDrawOverlaysResult() {
        // Below API 23 overlays need no runtime grant, so the flow always continues; from API 23
        // the result code is ignored and Settings.canDrawOverlays is checked directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                GeneralUtilsParent.toastLong(activity, R.string.feature_permission_denied_toast);
                globalDeactivateLock();
                return;
            }
        }
        continueWithCheckedToggle();
    }

    private void onAuthenticationResultWhenUserSwitchedOff(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            String keyToggleValue =  getResources().getString(R.string.intent_key_which_toggle_checked_off);
            // Stays -1 when the result has no data or no extras; deactivateLock then passes -1 to
            // unlockAppropriateApp, and no toggle id matches, so no toggle changes.
            int toggleId = -1;
            if  (data!=null){
                if (data.getExtras()!=null){
                    toggleId = data.getIntExtra(keyToggleValue, -1);
                }
            }

            // The toggle the user turned off is already unchecked, and setChecked fires the
            // listener only on a change of state, so unchecking it again does not start another
            // authentication.
            deactivateLock(toggleId);

            // Only when the last lock has been removed are the service stopped and the
            // notification refreshed; removing one of two locks leaves both running.
            if (!lockManager.isThereAnyLockActivated()) {
                stopLockService();
                updateNotification();
            }
            setAuthenticationMethodValue();

        } else {
            // A failed or cancelled authentication puts the toggles back to the saved lock state,
            // so the app the user tried to unlock shows as locked again.
            reActivateLock();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes are read from resources on each call, so they must match the codes used when
        // each activity was started, including by the permission dialogs.
        int USAGE_STATE_REQUEST_CODE = activity.getResources().getInteger(R.integer.usage_state_request_code);
        int AUTHENTICATION_CREATED_REQUEST_CODE = activity.getResources().getInteger(R.integer.authentication_created_request_code);
        int SYSTEM_ALERT_WINDOW_REQUEST_CODE = activity.getResources().getInteger(R.integer.SYSTEM_ALERT_WINDOW_REQUEST_CODE);
        int AUTHENTICATE_WHEN_SWITCHING_LOCKING_OFF_REQUEST_CODE = activity.getResources().getInteger(R.integer.authenticate_when_switching_locking_off_request_code);

        //-----------------------------------requestcode

        if (requestCode == USAGE_STATE_REQUEST_CODE) {
            // the returning intent has no extras, but you give the permission and return, so no need to check extras
            onUsageStatePermissionRequestResult();

        } else if (requestCode == AUTHENTICATION_CREATED_REQUEST_CODE) {
            onAuthenticationCreationRequestResult(resultCode);

        } else if (SYSTEM_ALERT_WINDOW_REQUEST_CODE == requestCode) {
            onRequestForCanDrawOverlaysResult();

        } else if (requestCode == AUTHENTICATE_WHEN_SWITCHING_LOCKING_OFF_REQUEST_CODE) {
            onAuthenticationResultWhenUserSwitchedOff(resultCode, data);
        }
    }

    private void reActivateLock() {
        // The flag has to be set before the toggles change, because setChecked calls the listeners
        // synchronously; it is cleared right after, so later user actions show the dialog again.
        relocked = true;
        setTogglesCheckedFromLockManager();
        relocked = false;
    }

    private void setTogglesCheckedFromLockManager() {
        // Each toggle whose state changes here fires its listener. A toggle turned back on while a
        // lock is active only calls setLockX(true) again. With no lock active it enters
        // actionIfToggleChecked, where relocked stops it at the dialog.
        whatsAppToggle.setChecked(lockManager.getLockWA());
        whatsBusinessAppToggle.setChecked(lockManager.getLockWABusiness());
        ourApp_toggle.setChecked(lockManager.getLockOurApp());
    }

    private void globalDeactivateLock() {
        // The lock is cleared before the toggles change. Each toggle that was on fires its
        // listener with false and reaches actionIfUnChecked, which then reads the lock state after
        // deactivation.
        lockManager.deActivateLock();

        AuthenticationSaving authenticationSaving = new AuthenticationSaving(activity);
        authenticationSaving.clear();
        // A toggle that was already off fires nothing, so only toggles that were on go through the
        // off path.
        whatsAppToggle.setChecked(false);
        whatsBusinessAppToggle.setChecked(false);
        ourApp_toggle.setChecked(false);
    }



    private void deactivateLock(int appToUnlockToggleId) {
        // The lock manager is updated first, then only the matching toggle is unchecked; an id
        // that matches no toggle changes the saved lock state only through unlockAppropriateApp.
        lockManager.unlockAppropriateApp(appToUnlockToggleId);
        if (appToUnlockToggleId == whatsAppToggle.getId())
            whatsAppToggle.setChecked(false);

        else if (appToUnlockToggleId == whatsBusinessAppToggle.getId())
            whatsBusinessAppToggle.setChecked(false);

        else if (appToUnlockToggleId == ourApp_toggle.getId())
            ourApp_toggle.setChecked(false);
    }


    // ============================================== Intruder selfie start ==============================================


    private CompoundButton.OnCheckedChangeListener intruderSelfieCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            // Turning on first needs camera permission. If it is missing, the system request
            // follows, and onRequestPermissionsResult decides the switch. If it is granted and no
            // attempt count is saved, the count dialog opens. Either way the switch's state is
            // saved at the end.
            if (isChecked) {
                CameraPermissionRequests cameraPermissionRequests = new CameraPermissionRequests(WALockFragmentParent.this);
                boolean permissionDenied = cameraPermissionRequests.isPermissionsDenied(getContext());
                if (permissionDenied) {
                    cameraPermissionRequests.requestCameraPermissionsByFragment();
                } else {
                    int wrongAttempts = lockSettingsSharedPrefs.getWrongAttempts();
                    // -1 means no attempt count has been chosen yet; a count that is already saved
                    // is kept, and no dialog opens.
                    if (wrongAttempts == -1) {
                        showDialog_minimumWrongAttempts();
                    }
                }

            } else {
                // Turning off drops the saved count, so the next time the switch is turned on the
                // dialog asks again, and the value label is refreshed to match.
                lockSettingsSharedPrefs.removeMinimumWrongAttempts();
                SettingsMethods.setIntruderSelfieValue(lockSettingsSharedPrefs, WALockFragmentParent.this, intruderSelfieValue);
            }
            // Runs for both states and also while the camera request is still pending; a denial
            // later unchecks the switch, which stores false through this same listener.
            lockSettingsSharedPrefs.setTakeIntruderSelfie(isChecked);
        }
    };

    /**
     * Attaches the checked-change listener to the intruder selfie switch.
     */
    public void customizeIntruderSelfieLayout() {
       // Kept apart from view setup so that the subclass decides when the listener is attached,
       // for example after setting the switch's starting state.
       intruderSelfieSwitch.setOnCheckedChangeListener(intruderSelfieCheckedChangeListener);
    }


    public void showDialog_minimumWrongAttempts() {
            // setSingleChoiceItems
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The dialog offers the integer resource array as text labels, and the chosen index
            // maps back to the same array.
            final int[] wrongAttemptsArray = getResources().getIntArray(R.array.wrongAttemptsArray);

            // same array, except it is CharSequence() instead of Int()
            final CharSequence[] wrongAttemptsCharSequenceArray = new CharSequence[wrongAttemptsArray.length];
            //  initialize charsequence
            for (int i = 0; i< wrongAttemptsArray.length; i++){
                wrongAttemptsCharSequenceArray[i] = String.valueOf(wrongAttemptsArray[i]);
            }

            // A one-element array, because the click listeners below must change the selection and
            // Java lets anonymous classes capture only effectively final locals.
            final int[] checkedItem = {0};
            int savedAttempts = lockSettingsSharedPrefs.getWrongAttempts();
            // Preselects the saved count. For example, with the array 2, 3, 5 and a saved 3, item
            // 1 is checked. If nothing is saved, or the saved count is not in the array, item 0 is
            // checked.
            if (savedAttempts!=-1) {
                for (int i = 0; i < wrongAttemptsArray.length; i++) {
                    if (savedAttempts==wrongAttemptsArray[i])
                        checkedItem[0] = i;
                }
            }

            builder.setTitle(getString(R.string.wrong_attempts_dialog_title));

            // Tapping an item only records the index; nothing is saved until OK is pressed.
            builder.setSingleChoiceItems(wrongAttemptsCharSequenceArray, checkedItem[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkedItem[0] = i;
                }
            });

            builder.setPositiveButton(getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Saves the count at the selected index, so OK with no tap saves the
                    // preselected entry.
                    int actualWrongAttempFromDialog = wrongAttemptsArray[checkedItem[0]];
                    lockSettingsSharedPrefs.setWrongAttempts(actualWrongAttempFromDialog);
                    SettingsMethods.setIntruderSelfieValue(lockSettingsSharedPrefs, WALockFragmentParent.this, intruderSelfieValue);
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.permission_request_button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel unchecks the switch only when no count was ever saved, so the selfie
                    // feature is never left on without a count; unchecking goes through the
                    // listener's off path.
                    if (lockSettingsSharedPrefs.getWrongAttempts() == -1)
                        intruderSelfieSwitch.setChecked(false);
                    dialogInterface.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionCode = getResources().getInteger(R.integer.camera_permission_request_code);

        if (requestCode == permissionCode) {
            // Only the first result is read, and an empty one counts as denied. The switch is set
            // again before the dialog so it shows checked after the system prompt.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intruderSelfieSwitch.setChecked(true);
                showDialog_minimumWrongAttempts();
            } else {
                // Unchecking fires the switch listener's off branch, which removes any saved count
                // and stores the feature as off.
                intruderSelfieSwitch.setChecked(false);
            }
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so no options show while this fragment is on
        // screen.
        menu.clear();
    }

// ============================================= Intruder selfie end ============================================


// ------------------------------------------------------- Callbacks
    @Override
    public void authMethodDialogPositiveCallback(int toggle_id) {
        // The method dialog returns the toggle that started the setup, and that id is passed on to
        // the create-authentication activity.
        startCreatingAuthentication(toggle_id);
    }

    @Override
    public void authMethodDialogNegativeCallback() {
        // Declining to choose a method turns off every lock and clears the saved authentication,
        // not just the toggle being set up.
        globalDeactivateLock();
    }

    @Override
    public void onLockPermissionDenied() {
        // A denied lock permission has the same effect as a cancelled setup: a toast, then every
        // lock and the saved authentication are cleared.
        GeneralUtilsParent.toastLong(activity, R.string.feature_permission_denied_toast);
        globalDeactivateLock();
    }
}
