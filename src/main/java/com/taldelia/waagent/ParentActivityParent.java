/*
 * Base activity for the app's main screen: it builds a toolbar with a navigation drawer, checks
 * the app licence, asks for storage permission and leaves screen-specific work to subclasses
 * (tabs, lock screen, lock service, notification service, about dialog). onCreate runs setup in a
 * fixed order: theme, layout, licence check, view lookup, preferences, toolbar and drawer,
 * permission, receiver, lock service, header texts, rate-us prompt, a background time request and
 * auto-update. A failed licence check clears keepGoing and shows a blocking dialog, and onResume
 * finishes the activity once it is false. A broadcast receiver closes the task on an unlock
 * action, and onDestroy releases the receiver and the licence checker.
 */
package com.taldelia.waagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.taldelia.waagent.Global.AutoUpdater;
import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.RealTimeCalculator;
import com.taldelia.waagent.NavigationItems.NavigationItemsActions;
import com.taldelia.waagent.globalDialogs.RateUsDialog;
import com.taldelia.waagent.licensing.LicenseCheck;
import com.taldelia.waagent.permissionsUtils.StoragePermissionRequests;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.intruders.MyThread;
import com.taldelia.waagent.waLockFeature.intruders.ThreadCompletionListener;

/**
 * Implements the drawer selection listener and the licence checker callback, so drawer taps and
 * licence results both come back to this instance; concrete screens fill in the abstract hooks.
 */
public abstract class ParentActivityParent extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LicenseCheckerCallback {

    //globals
    private LicenseCheck licenseCheck;


    /**
     * Public so subclasses can reach it; it is assigned in initViews and must exist before
     * setSupportActionBar runs in onCreate.
     */
    public Toolbar toolbar;
    private NavigationView navigationView;
    private NavigationView secondNavigation;
    private DrawerLayout drawerLayout;

    /**
     * Starts true and is cleared only by dontAllow or applicationError; onResume finishes the
     * activity while it is false.
     */
    private boolean keepGoing = true;
    private GeneralSharedPreferences generalSharedPreferences;

    private TextView recoveredMessagesInfo;
    private TextView appName;
    /**
     * Holds -1 until onCreate reads the active theme, and onResume hands this stored id back to
     * the theme utility.
     */
    private int activeTheme = -1;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private UnLockReceiver unLockReceiver;

    @Override
    protected void onResume() {

        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
        // Licence failure path: once keepGoing is false, the activity finishes each time it
        // resumes, even if the blocking dialog was never answered.
        if (!keepGoing) {
            log("not keep going, exit activity");
            finish();
        }
        // On each resume with app locking on, sendUserToAuthScreen either launches the lock screen
        // or unlocks.
        if (new LockManager(this).getLockOurApp()){
            sendUserToAuthScreen();
        }
    }


    /**
     * The null check covers calls made before onCreate assigns the checker; the neutral button of
     * the no-licence dialog calls this again to retry.
     */
    private void checkLicense() {

        if (licenseCheck != null) {
            licenseCheck.doCheck();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it; the id is also kept for onResume.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_two);

        log("check license");
        // The activity is both context and callback, so the result arrives in allow, dontAllow or
        // applicationError.
        licenseCheck = new LicenseCheck(this, this);
        checkLicense();
        // initViews and initObjects must run here, before the toolbar, drawer and preferences are
        // used below.
        initViews();
        initObjects();

        log("firebase start");
        toolbar.setTitle(getString(GeneralUtilsParent.getAppNameRes()));
        setSupportActionBar(toolbar);
        setUpNavigationView();
        StoragePermissionRequests storagePermissionRequests = new StoragePermissionRequests(this);
        boolean isStoragePermissionGranted = storagePermissionRequests.isPermissionGranted();
        // Without permission, tabs are built only after the user grants it in
        // onRequestPermissionsResult; choosing cancel finishes the activity instead.
        if (!isStoragePermissionGranted) {
            showAskForStoragePermissionDialog(storagePermissionRequests);
        } else {
            customizeTabs();
        }
        // Registered once per onCreate and unregistered in onDestroy, so the two calls stay
        // paired.
        registerMyReceiver();
        // The subclass decides whether the lock service starts.
        if (shouldActivateLock()){
            startLockService();
        }
        // Header views must be looked up first, because the two setters that follow write into
        // them.
        initNavHeaderTexts();
        setRecoveredMessagesText();
        setAppName();
        setNavVersionText();
        configureRateUsDialog();

        // Runs a time request against the public NTP pool with a 2000 limit on a MyThread that is
        // started with start() rather than run inline.
        MyThread ntpThread = new MyThread() {
            @Override
            public void doRun() {
                RealTimeCalculator calculator = new RealTimeCalculator();
                if(calculator.requestTime("pool.ntp.org", 2000)) {
                    calculator.getNtpTime();
                    System.currentTimeMillis();
                    SystemClock.elapsedRealtime();
                }
            }
        };
        ntpThread.addCompletionListener(new ThreadCompletionListener() {
            @Override
            public void notifyOnThreadCompletion(Thread thread) {
            }
        });
        ntpThread.start();

        // Auto-update and the subclass notification service start last, after the screen is set
        // up.
        startAutoUpdate();

        runNotificationService(this);
    }

    private void startAutoUpdate() {
        new AutoUpdater(this).start();
    }

    private void configureRateUsDialog() {
        int launchesCount = generalSharedPreferences.getLaunchesCount();
        // Example: launches 10, 20 or 30 pass this check and 15 does not; with launches 20, 5
        // detected messages and the flag set the dialog shows, while with 2 messages it does not.
        if ((launchesCount % 10 == 0)) {
            int totalMessages = generalSharedPreferences.getTotalDetectedMessages();
            if (totalMessages>=3) {
                boolean shouldShowRateUs = generalSharedPreferences.getShouldShowRateUsDialog();
                if (shouldShowRateUs) {
                    showRateUsDialog();
                }
            }
        }
    }

    private void showRateUsDialog(){

        // Any dialog already attached under the same tag is removed in the same transaction, so at
        // most one copy is shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(RateUsDialog.DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back pop the dialog transaction.
        ft.addToBackStack(null);

        RateUsDialog rateUsDialog =
                RateUsDialog.getInstance();

        // Shown in the transaction above, which also removes a dialog restored under the same
        // tag.
        rateUsDialog.show(ft, RateUsDialog.DIALOG_TAG);
    }

    private void initObjects() {
        generalSharedPreferences = new GeneralSharedPreferences(this);
    }

    /**
     * The positive button requests the permission, whose result comes to
     * onRequestPermissionsResult; the negative button finishes the activity.
     */
    private void showAskForStoragePermissionDialog(final StoragePermissionRequests storagePermissionRequests) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ParentActivityParent.this);
        builder.setTitle(R.string.permission_request_title);
        builder.setMessage(R.string.storage_permission_dialog_msg);

        builder.setPositiveButton(R.string.OK_btn_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storagePermissionRequests.requestPermission();
                    }
                });
        builder.setNegativeButton(R.string.cancel_btn_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ParentActivityParent.this.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setNavVersionText() {
        // Needs at least one item in the second navigation view's menu; the first item holds the
        // version label.
        MenuItem item = secondNavigation.getMenu().getItem(0);
        // The version label is centred across its whole length.
        SpannableString s = new SpannableString(BuildConfig.VERSION_NAME);
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
        item.setTitle(s);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are delivered, but onReceive acts only on the unlock action.
        intentFilter.addAction(getString(R.string.INTENT_ACTION_UNLOCK));
        intentFilter.addAction(getString(R.string.ACTION_OPEN_OURS_ON_AUTHENTICATION));
        unLockReceiver = new UnLockReceiver();
        registerReceiver(unLockReceiver, intentFilter);
    }

    /**
     * Inner class, so getString and finishAffinity refer to the enclosing activity.
     */
    private class UnLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String unlockAction = getString(R.string.INTENT_ACTION_UNLOCK);
            // Action is checked for null before equals; a match closes this activity and the ones
            // below it in the task that share its affinity.
            if ((action!= null) && action.equals(unlockAction)) {
                finishAffinity();
            }
        }
    }

    private void initNavHeaderTexts() {
        // Uses the first drawer header; the two text views are found inside it.
        View header = navigationView.getHeaderView(0);
        recoveredMessagesInfo = header.findViewById(R.id.recovered_messages_info);
        appName = header.findViewById(R.id.app_name);
    }

    private void setRecoveredMessagesText() {
        int totalCount = generalSharedPreferences.getTotalDetectedMessages();
        // The stored detected-message count is the format argument of the string resource.
        recoveredMessagesInfo.setText(
                getString(R.string.recovered_messages_nav_info, totalCount));
    }

    private void setAppName() {
        int titleRes = GeneralUtilsParent.getAppNameRes();
        appName.setText(getString(titleRes));
    }


    ///////////////////////////  Lock funcs
    public abstract boolean shouldActivateLock();


    private void sendUserToAuthScreen() {

        LockManager lockManager = new LockManager(this);
        // Both conditions must hold to show the lock screen; in every other case the lock is
        // cleared.
        if (lockManager.isLocked() && lockManager.itIsLockTiming()) {
            launchLockScreen();
        }
        else
            lockManager.unlock();
    }

    public abstract void launchLockScreen();

    public abstract void startLockService();
    /////////////////////////  Lock funcs end  //////////////////////

    public abstract void runNotificationService(Context context);

    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.myToolbar);
        navigationView = findViewById(R.id.nav_view);
        secondNavigation = findViewById(R.id.second_nav_view);
    }

    private void setUpNavigationView() {
            ActionBarDrawerToggle actionBarDrawerToggle =
                    new ActionBarDrawerToggle(ParentActivityParent.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Pro eligibility is checked once, when the drawer is set up.
        hideNavItemsIfProVersion();

        MenuItem item = navigationView.getMenu().findItem(R.id.general_title_nav_drawer);
        SpannableString s = new SpannableString(item.getTitle());
        // The text appearance covers the whole title, from 0 to its length.
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance_nav_drawer_title), 0, s.length(), 0);
        item.setTitle(s);
    }


    private void hideNavItemsIfProVersion() {

        boolean eligible = GeneralUtilsParent.eligibleForProFeatures(this);
        if (eligible) {
            // The remove-ads entry is hidden when the user is eligible for pro features.
            navigationView.getMenu().findItem(R.id.remove_ads_nav_item).setVisible(false);
        }

    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Unknown ids fall through all branches, so the drawer still closes.
        int id = item.getItemId();

        NavigationItemsActions navigationItemsActions = new
                NavigationItemsActions(this);
        if (id == R.id.share_item_nav) {
            navigationItemsActions.shareApp();
        } else if (id == R.id.rate_item_nav){
            navigationItemsActions.rateUs();
        } else if (id == R.id.about_item_nav){
            showAboutDialog();
        } else if (id == R.id.direct_chat_nav){
            navigationItemsActions.showDirectChatDialog();
        } else if (id == R.id.wa_scrapping_nav){
            navigationItemsActions.goToScrappingActivity();
        } else if (id == R.id.contact_us_nav){
            navigationItemsActions.contactUs(null);
        }

        drawerLayout.closeDrawer(Gravity.START);

        // Returning false means the tapped item is not shown as selected.
        return false;
    }


    public abstract void showAboutDialog();

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home button opens the drawer; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results with the request code stored in resources are handled here.
        int storagePermissionRequestCode = getResources().getInteger(R.integer.storage_permission_request_code);
        if (requestCode == storagePermissionRequestCode) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean storagePermissionAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (storagePermissionAllowed) {
                customizeTabs();
            } else {
                GeneralUtilsParent.toastLong(this, R.string.storage_permission_denied_toast);
            }
        }
    }

    public abstract void customizeTabs();


    @Override
    public void allow(int reason) {
        // Only logs; access stays open because keepGoing is left true.
        log("allow acc");
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Should allow user access.
    }

    @Override
    public void dontAllow(int reason) {
        log("no allow access + reason: " + reason);
        if (isFinishing()) {
            log("it is finishing");
            // Don't update UI if Activity is finishing.
            return;
        } else {
            log("no is finishing");
        }
        // Clearing this makes the next onResume finish the activity.
        keepGoing = false;
        // Not licensed: block the app and show the license dialog.
        displayNoLicenseDialog();
    }


    @Override

    public void applicationError(int errorCode) {
        log("app error");
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // An application error blocks the app the same way an unlicensed result does.
        keepGoing = false;
        displayNoLicenseDialog();
    }

    /**
     * Three choices: the positive button opens the rating action, the negative finishes the
     * activity and the neutral reruns the licence check.
     */
    private void displayNoLicenseDialog() {

       final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.no_license_dialog_title));
        builder.setMessage(getString(R.string.no_license_dialog_message));
        builder.setPositiveButton(getString(R.string.no_license_dialog_pos_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NavigationItemsActions navActs = new NavigationItemsActions(ParentActivityParent.this);
                        navActs.rateUs();
                    }
                });
        builder.setNegativeButton(getString(R.string.no_license_dialog_neg_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNeutralButton(getString(R.string.no_license_dialog_neutral_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkLicense();
                    }
                });
        log("show dialog");
        // Not cancellable, so touching outside the dialog or Back alone cannot dismiss it.
        builder.setCancelable(false);
        // Any key press closes the activity.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                finish();
                return true;
            }
        });
        // The dialog is created and shown on the main thread, whatever thread the licence callback
        // comes in on.
        this.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    /**
     * Every message from this class goes under the "pare_act" tag.
     */
    public void log(String msg) {
        MyLogClass.log("pare_act", msg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an onCreate that did not reach these assignments; the checker is
        // released and the receiver from registerMyReceiver is unregistered.
        if (licenseCheck != null) {
            licenseCheck.destroy();
        }
        if (unLockReceiver != null) {
            unregisterReceiver(unLockReceiver);
        }
    }



}
