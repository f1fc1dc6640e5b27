/*
 * Provides the lock feature's settings screen. It plugs this package's authentication activities,
 * lock service and notification into the parent fragment's hooks, and adds the intruder-selfie
 * switch, the intruder gallery entry and its new-intruder badge. The host activity is cached in
 * onCreate and the views are looked up in onViewCreated, so every setup method and click handler
 * that uses them depends on that order. Pro eligibility, checked through GeneralUtils, decides
 * whether the intruder features act or whether openSubActivity is called instead.
 */
package com.taldelia.waagent.pro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.fragments.WALockFragmentParent;
import com.taldelia.waagent.pro.Global.GeneralUtils;
import com.taldelia.waagent.pro.Global.GlobalNotifications;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.pro.waLockFeature.activities.AuthenticationActivity;
import com.taldelia.waagent.pro.waLockFeature.activities.CreateAuthActivity;
import com.taldelia.waagent.pro.waLockFeature.activities.IntruderImagesGlobalActivity;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;
import com.taldelia.waagent.pro.waRemovedFeature.intruders.IntruderBadgeSetup;
import com.taldelia.waagent.waLockFeature.LockSettingsSharedPrefs;
import com.taldelia.waagent.waLockFeature.Utils;
import com.taldelia.waagent.waLockFeature.settings.SettingsMethods;

public class WALockFragment extends WALockFragmentParent {

    /**
     * Cached in onCreate, before any views exist, and used for every intent, service call and
     * preference object below.
     */
    private Activity activity;

    /**
     * Created in onViewCreated and read by setupIntruderSelfie and onClick, so it must be set
     * before either of them runs.
     */
    private LockSettingsSharedPrefs lockSettingsSharedPrefs;

    private SwitchMaterial intruderSelfieSwitch;
    private ConstraintLayout intruderSelfieLayout, intruders_selfie_activity_constraint;
    private ImageView badge_new_intruder_selfie;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public Intent getAuthActivityIntent() {
        return new Intent(activity, AuthenticationActivity.class);
    }

    @Override
    public Intent getCreateAuthActivityIntent() {
        return new Intent(activity, CreateAuthActivity.class);
    }

    @Override
    public void updateNotification() {
        new GlobalNotifications(activity).updateNotification();
    }

    @Override
    public void stopLockService() {
        activity.stopService(new Intent(activity, LockService.class));
    }

    /**
     * Checks isAppLockRunning first, so a second call while the service is up does not start
     * LockService again.
     */
    @Override
    public void activateLock() {
        if(!new GeneralUtils().isAppLockRunning(activity)){
            GeneralUtilsParent.startService(activity, LockService.class);
        }
    }

    /**
     * Creates a fresh IntruderBadgeSetup bound to the badge view on each call instead of keeping
     * one around.
     */
    @Override
    public void reviseBadgeVisibilityOnResume() {
        new IntruderBadgeSetup(activity, badge_new_intruder_selfie).reviseBadgeVisibilityOnResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onViewCreated and the click handlers run later and all read this
        // field.
        this.activity = getActivity();
        GeneralUtilsParent.setScreenNameForFirebase(this.activity, firebaseAnalytics, getClass());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("on view created from child");
        super.onViewCreated(view, savedInstanceState);
        // The preferences object is created before setupIntruderSelfie runs, because that method
        // reads and writes through it.
        lockSettingsSharedPrefs = new LockSettingsSharedPrefs(activity);
        intruderSelfieLayout = view.findViewById(R.id.intuderSelfieLayout);
        intruderSelfieSwitch =  view.findViewById(R.id.intruder_selfie_switch);
        intruders_selfie_activity_constraint = view.findViewById(R.id.intruders_selfie_activity_constraint);
        badge_new_intruder_selfie = view.findViewById(R.id.badge_new_intruder_selfie);

        // All three setup calls rely on the views found just above, so they must stay after those
        // lookups.
        setupIntruderSelfie();
        setupIntrudersActivityLaunching();
        setupNewIntrudersBadge();

    }



    @Override
    public void setupNewIntrudersBadge() {
        new IntruderBadgeSetup(activity, badge_new_intruder_selfie).setUpOnCreating();
    }

    /**
     * A tap on the intruder gallery row opens the gallery for eligible users and calls
     * openSubActivity for the others. Eligibility is checked on every click rather than once at
     * setup.
     */
    @Override
    public void setupIntrudersActivityLaunching(){
        intruders_selfie_activity_constraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GeneralUtils.eligibleForProFeatures(activity)){
                    startIntruderActivity();
                }else{
                    new GeneralUtils().openSubActivity(activity);
                }
            }
        });
    }

    /**
     * launches intruders activity
     * */
    @Override
    public void startIntruderActivity() {
        activity.startActivity(new Intent(activity, IntruderImagesGlobalActivity.class));
    }

    /**
     * sets up intruder selfie switch/layout...
     * */
    @Override
    public void setupIntruderSelfie() {
        // Without a front camera the whole row is hidden and no listener is attached, so onClick
        // never receives this row's id on such devices.
        if(!Utils.isFrontCameraSupported(activity)){
            intruderSelfieLayout.setVisibility(View.GONE);
        }else{
            intruderSelfieLayout.setOnClickListener(this);
            if(GeneralUtilsParent.eligibleForProFeatures(activity)){
                // For eligible users the stored preference sets the switch state, and then the
                // layout is customized to match.
                SettingsMethods.setIntruderSelfieValue(lockSettingsSharedPrefs, WALockFragment.this, intruderSelfieValue);
                intruderSelfieSwitch.setChecked(lockSettingsSharedPrefs.isTakeIntruderSelfie());
                customizeIntruderSelfieLayout();
            }else {
                // For users who are not eligible, any attempt to switch on is reverted to
                // unchecked at once, so the setting is not changed here, and openSubActivity is
                // called.
                intruderSelfieSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked) {
                                    intruderSelfieSwitch.setChecked(false);
                                }
                                new GeneralUtils().openSubActivity(activity);
                            }
                        });
            }
        }
    }

    /**
     * Handles row clicks sent to this fragment as listener. An eligible tap on the intruder row
     * asks for the minimum wrong attempts if the switch is already on, or turns the switch on
     * otherwise. A tap from a user who is not eligible calls openSubActivity. The lock-when row
     * opens the picker dialog with the current preferences.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.intuderSelfieLayout){
            if(GeneralUtils.eligibleForProFeatures(activity)){
                if (intruderSelfieSwitch.isChecked()){
                    showDialog_minimumWrongAttempts();
                }else{
                    intruderSelfieSwitch.setChecked(true);
                }
            }else{
                new GeneralUtils().openSubActivity(activity);
            }
        }else if(view.getId() == R.id.lockWhenLayout){
            SettingsMethods.showLockWhenDialogPicker(activity, getResources(), lockSettingsSharedPrefs, lock_when_value);
        }
    }
}
