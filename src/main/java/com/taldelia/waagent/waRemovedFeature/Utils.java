/*
 * Static helpers for formatting timestamps, checking that this app is enabled as a notification
 * listener, and testing whether eight minutes have passed.
 */
package com.taldelia.waagent.waRemovedFeature;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public class Utils {

    final static String TAG = "remo_utils";

    public static String getDateFromTimeStampUntilSeconds(long timeStamp) {
        // Day, month and two-digit year followed by 24-hour time with seconds, in the device's
        // default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.getDefault());
        return formatter.format(timeStamp);
    }

    public static boolean isServiceEnabled(Context context) {

        Set<String> packageNames =
                NotificationManagerCompat.getEnabledListenerPackages(context);
        // Returns true as soon as this app's package appears among the enabled listener packages;
        // an empty set gives false.
        for (String packageName : packageNames) {
            Log.i(TAG, "PACKAGE ENABLED:  " + packageName);
            if (packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotificationPermissionGranted(Context context) {
        // Reads the secure setting that lists the enabled listener components and tests it for the
        // package name as a substring. Any entry containing this name therefore also matches, and
        // a missing setting gives false.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        return enabledListeners != null && enabledListeners.contains(packageName);
    }

    public static boolean reached8MinutesLimit(long timeInMillis) {
        long currentTimeInMillis = System.currentTimeMillis();
        // 1000 * 60 * 8 = 480000 ms. A timestamp counts as past the limit only when strictly more
        // than that has elapsed, so exactly eight minutes is not yet reached.
        long limitTime = 1000L * 60L * 8L;
        boolean reached = currentTimeInMillis > timeInMillis + limitTime;
        return reached;
    }

}
