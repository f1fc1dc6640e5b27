package com.taldelia.waagent.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.ParentActivityParent;
import com.taldelia.waagent.pro.Global.GeneralUtils;
import com.taldelia.waagent.pro.Global.GlobalTabsAdapter;
import com.taldelia.waagent.pro.NavigationItems.AboutDialog;
import com.taldelia.waagent.pro.settings.activities.GlobalSettingsActivity;
import com.taldelia.waagent.pro.waLockFeature.LockScreenInitializer;
import com.taldelia.waagent.pro.waLockFeature.services.LockService;
import com.taldelia.waagent.waLockFeature.LockManager;

/**
 * Main screen for this build: fills in the parent's hooks for the three-tab pager, service starts,
 * the lock decision, navigation items, the about dialog and launching the lock screen. Tabs and
 * pager are linked both ways so swipes and taps stay in step. The lock decision combines
 * LockManager's settings with whether LockService is already running, and the analytics instance
 * is obtained in onCreate after the parent's setup.
 */
public class ParentActivity extends ParentActivityParent {

    private FirebaseAnalytics mFirebaseAnalytics;



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public void runNotificationService(Context applicationContext) {

        GeneralUtils generalUtils = new GeneralUtils();

        generalUtils.runNotificationServiceIfAllApplied(applicationContext);
    }

    @Override
    public void customizeTabs() {
        TabLayout tabLayout = findViewById(R.id.tabsLayout);

        final ViewPager viewPager = findViewById(R.id.viewpager);

        // The title order must match GlobalTabsAdapter's positions: 0 removed, 1 statuses, 2 lock.
        String[] arguments = new String[]{
                getString(R.string.removed_fragment_title),
                getString(R.string.statuses_fragment_title),
                getString(R.string.lock_fragment_title)
        };

        GlobalTabsAdapter adapter = new GlobalTabsAdapter(getSupportFragmentManager(), arguments);

        // TabLayout listens for adapter changes on the linked pager, so the tabs are filled in
        // once setAdapter runs on the next line.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setAdapter(adapter);

        // With three pages, a limit of 2 keeps every other page alive: on page 0, pages 1 and 2
        // both stay created, so no tab's fragment is destroyed when switching.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setCurrentItem(0);

        // Keeps the tab indicator following swipes, while the tab listener below moves the pager
        // with smooth scrolling when a tab is tapped.
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(),true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });    }

    @Override
    public void startLockService() {

        GeneralUtilsParent.startService(getApplicationContext(), LockService.class);

    }

    /**
     * Returns true only when a lock is activated, PIN or pattern is in use, and LockService is not
     * already running. Example: PIN on and a lock activated, but the service is running, gives
     * false, so no second start is requested.
     */
    @Override
    public boolean shouldActivateLock() {
        LockManager mLockManager = new LockManager(this);

        boolean isUsePin = mLockManager.getIsUsePin();
        boolean isUsePattern  = mLockManager.getIsUsePattern();

        boolean isAnyLockActivated = mLockManager.isThereAnyLockActivated();

        boolean isPinOrPatternUsed = isUsePattern || isUsePin;

        boolean isAppLockRunning = new GeneralUtils().isAppLockRunning(this);

        return isAnyLockActivated && isPinOrPatternUsed && !isAppLockRunning;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The two id checks are independent, and the parent handler below runs for every id,
        // including these two, with its result returned.
        if( id == R.id.remove_ads_nav_item ) {
            GeneralUtils generalUtils = new GeneralUtils();
            generalUtils.openSubActivity(this);
        }
        if( id == R.id.settings_nav){
            startActivity(new Intent(this ,GlobalSettingsActivity.class));
        }

        return super.onNavigationItemSelected(item);

    }

    @Override
    public void showAboutDialog() {
        // Any existing fragment tagged "aboutDialog" is removed in the same transaction, so only
        // one about dialog is shown; addToBackStack lets Back undo the transaction.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("aboutDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AboutDialog.getInstance().show(ft,"aboutDialog");
    }

    @Override
    public void launchLockScreen() {
        // The package name passed in is this app's own.
        LockScreenInitializer initializer = new LockScreenInitializer(this);
        initializer.initialize(getPackageName());
    }
}
