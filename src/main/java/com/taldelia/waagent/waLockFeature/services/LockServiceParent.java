/*
 * Runs a background service that polls the foreground app and asks LockManager whether to show a
 * lock screen or change the lock state. onStartCommand spawns the polling thread. runForever reads
 * the latest foreground package from usage events and handles each of the two package names whose
 * lock LockManager reports as enabled: it opens the lock screen when isLocked and itIsLockTiming
 * both hold and marks the app unlocked otherwise. It relocks once a home screen or the system UI
 * comes to the front. serviceRunning and loopThread are volatile because service callbacks write
 * them while the loop thread reads them. When a lock is still active on destroy or task removal,
 * the service requests its own restart.
 */
package com.taldelia.waagent.waLockFeature.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.receivers.ScreenOffReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class LockServiceParent extends Service {


    private volatile boolean serviceRunning = false;
    /**
     * The thread of the one loop that runs; a loop whose thread is no longer this one ends.
     */
    private volatile Thread loopThread;
    private LockManager lockManager;
    private static String WHATSAPP_BUSINESS_PACK_NAME;
    private static String WHATSAPP_PACK_NAME;
    private UsageStatsManager sUsageStatsManager;
    private String TAG = "lock_service";

    int callingCounter = 0;

    private ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();


    @Override
    public void onCreate() {
        logWithoutCounter("on create called");
        super.onCreate();
        WHATSAPP_BUSINESS_PACK_NAME = getString(R.string.WA_BUSINESS_PACKAGE_NAME);
        WHATSAPP_PACK_NAME = getString(R.string.WA_PACKAGE_NAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        }
        serviceRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startNotification();
        }
        lockManager = new LockManager(this);
        registerScreenReceiver();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logWithoutCounter("on start command called");
        // onTaskRemoved clears this flag without destroying the service, so a later start command
        // on the same instance must set it again or the new loop would exit at once.
        serviceRunning = true;
        // Each start command starts a new loop thread, which takes over from the loop before it,
        // so repeated starts leave one loop. It stops once serviceRunning is false.
        loopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runForever();
            }

        });
        loopThread.start();
        return START_STICKY;
    }

    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenFilter);
    }


    private void runForever() {
        log("started run forever");
        while (serviceRunning && loopThread == Thread.currentThread()) {
            log("started loop");
            callingCounter++;
            String appName = getLauncherTopApp();//keep getting the app opened in the foreground
            if (appName != null) {
                if (appName.equals(WHATSAPP_PACK_NAME) && lockManager.getLockWA()) {
                    lockManagerAction(WHATSAPP_PACK_NAME);
                } else if (appName.equals(WHATSAPP_BUSINESS_PACK_NAME) && lockManager.getLockWABusiness()) {
                    lockManagerAction(WHATSAPP_BUSINESS_PACK_NAME);
                }

                // This check runs for every non-null name, not only after a watched app, so
                // reaching a home screen while unlocked relocks and stores the return time for
                // LockManager.
                if (userReturnedHome(appName)) {
                    if (lockManager.isUnlocked()) {
                        lockManager.lock();//because the user got out of WhatsApp, hence the need to lock when he opens again
                        lockManager.setReturningHomeTime(System.currentTimeMillis());
                    }
                }
            }
//else app name is null, which is possible, then do nothing
            try {
                // The 210 ms pause sets the polling rate. An interrupt is swallowed, and the loop
                // simply continues while its conditions hold.
                Thread.sleep(210);
            } catch (Exception ex) {
            }
        }
    }

    private void lockManagerAction(String packName) {
        // This is called on every poll while a watched app stays in front, so the decision is
        // re-taken every 210 ms rather than once per launch.
        if (lockManager.isLocked() && lockManager.itIsLockTiming()) {//if it is locked , begin authentication process
            startLockScreen(packName);
        } else {//otherwise mark as unlocked
            log("set unlock as it opened again");
            lockManager.unlock();
        }
    }

    private boolean userReturnedHome(String appName) {
        // A package counts as home if it answers the HOME intent or if its name contains launcher
        // or the system UI package. The home list is queried again on every call.
        if (getHomes().contains(appName) || appName.contains("launcher") || appName.contains("com.android.systemui")) {
            return true;
        } else {
            return false;
        }
    }

    private String getLauncherTopApp() {
        // The query spans from 50 s before now to 30 s after, and each later MOVE_TO_FOREGROUND
        // event read overwrites the earlier one. Example: app A moved to front at -40 s, then app
        // B at -5 s, returns B, and a window with no such event returns null.
        long end = System.currentTimeMillis() + 1000 * 30;
        long begin = System.currentTimeMillis() - 1000 * 50;
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents usageEvents = sUsageStatsManager.queryEvents(begin, end);
        String topActivity = "";
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);

            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topActivity = event.getPackageName();
            }
        }
        if (!TextUtils.isEmpty(topActivity)) {
            log("top app is: " + topActivity);
            return topActivity;
        }
        return null;

    }

    private List<String> getHomes() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }


    public abstract void startNotification();

    public abstract void startLockScreen(String appName);

    @Override
    public void onDestroy() {
        super.onDestroy();
        logWithoutCounter("service destroyed");
        unregisterReceiver(screenOffReceiver);
        // Clearing this lets the loop exit at its next check, within about one pause and one poll.
        serviceRunning = false;
        //restart only while a lock is still activated
        if (new LockManager(getApplicationContext()).isThereAnyLockActivated()) {

            // The restart goes out as a broadcast carrying the lock restart action to the
            // subclass's receiver intent, which a receiver such as ServiceRestartReceiverParent
            // maps to startLockService.
            Intent restartService = getRestartReceiverIntent(this);
            restartService.setAction(getApplicationContext().getString(R.string.ACTION_LOCK_SERVICE_RESTART));
            this.sendBroadcast(restartService);
        }
    }

    public abstract Intent getRestartReceiverIntent(Context context);

    @Override
    public IBinder onBind(Intent intent) {
        logWithoutCounter("onBind called");
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logWithoutCounter("SERVICE TASK REMOVED");
        serviceRunning = false;
        if (new LockManager(getApplicationContext()).isThereAnyLockActivated()) {
            // Instead of a broadcast, an alarm starts this same service class again about 1000 ms
            // later on the elapsed-realtime clock. FLAG_ONE_SHOT lets this pending intent be used
            // only once.
            Intent mIntent = new Intent(getApplicationContext(), this.getClass());
            mIntent.setPackage(getPackageName());
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, mIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager amgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (amgr != null) {
                logWithoutCounter("alarm service is not null");
                amgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pi);
            }
        }
    }


    public void log(String message) {
        // Only every 1500th loop count is logged, which at 210 ms per pause is roughly once every
        // 315 s. Calls made before the first increment also pass, because the counter starts at 0.
        if (callingCounter % 1500 == 0) {
            MyLogClass.log(TAG, message);
        }
    }

    private void logWithoutCounter(String message) {
        Log.i(TAG,message);
    }
}
