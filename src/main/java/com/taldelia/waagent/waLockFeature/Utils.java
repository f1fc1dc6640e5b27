/*
 * Static helpers for the lock feature. They check whether the two WA packages are installed and
 * enabled, and whether usage-stats access, biometric authentication and a front camera are
 * available. They also decide whether overlay permission still has to be requested, send the user
 * to the home screen, and format the relock delay for display. The helpers share no state besides
 * the log tag, so they can be called in any order.
 */
package com.taldelia.waagent.waLockFeature;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.biometric.BiometricManager;

import com.taldelia.waagent.R;

public class Utils {
    static String TAG = "utils_lock_fea";

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, which leaves the
     * result false. An installed but disabled app also gives false through the enabled field.
     */
    public static boolean isWAInstalled(Context context, PackageManager pm) {
        boolean waInstalled = false;
        String WHATSAPP_PACKAGE_NAME = context.getApplicationContext().getString(R.string.WA_PACKAGE_NAME);
        try {
            waInstalled = pm.getApplicationInfo(WHATSAPP_PACKAGE_NAME, 0).enabled;

        } catch (PackageManager.NameNotFoundException exc) {
            // Not installed.
        }
        return waInstalled;
    }

    public static boolean isWABusinessInstalled(Context context, PackageManager pm) {

        boolean waBusinessInstalled = false;

        String WHATSAPP_BUSINESS_PACKAGE_NAME = context.getApplicationContext().getString(R.string.WA_BUSINESS_PACKAGE_NAME);

        try {
            waBusinessInstalled = pm.getApplicationInfo(WHATSAPP_BUSINESS_PACKAGE_NAME, 0).enabled;
        } catch (PackageManager.NameNotFoundException exc) {
            // Not installed.
        }

        return waBusinessInstalled;
    }

    /**
     * Only MODE_ALLOWED counts as granted. Any other mode, or a missing AppOpsManager, returns
     * false.
     */
    public static boolean isUsageStateGranted(Context context) {
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            if (mode ==AppOpsManager.MODE_ALLOWED){
                granted =  true;
            }
        }
        return granted;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context such as a service.
     */
    public static void intentToGoHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This is a date returned on humans
     * Human means if seconds, it will be displayed appropriately.
     */
    public static String getLockWhenHumanDate(Resources res, long millis) {

        // Example: 45,000 ms is below 60,000, so it shows as 45 seconds. 90,000 ms becomes
        // 90,000/1000/60 = 1 minute, because integer division drops the remaining 30 seconds.
        if(millis == 0) {
            return res.getString(R.string.lock_when_immediately);
        } else if(millis < 60000) {
            return res.getString(R.string.lock_when_for_seconds, millis/1000);
        } else { // if not seconds mode. it will be minutes.
            return res.getString(R.string.lock_when_for_minutes, millis/1000/60);
        }
    }

    /**
     * Any result other than BIOMETRIC_SUCCESS counts as unsupported, including missing hardware
     * and no enrolled biometrics.
     */
    public static boolean fingerprintUnsupported(Context context) {
        return BiometricManager.from(context).canAuthenticate()
                !=BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Stops at the first camera whose lens faces front. A CameraAccessException is swallowed, and
     * the method then returns false.
     */
    public static boolean isFrontCameraSupported(Context context) {
        boolean isSupported = false;
        CameraManager cameraManager = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        if(cameraManager != null) {
            try {
                String[] cameras = cameraManager.getCameraIdList();
                for (String cameraId: cameras) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing != null
                            && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        isSupported =  true;
                        break;
                    }
                }
            } catch (CameraAccessException cae) {
            }
        }
        return isSupported;
    }

    /**
     * Acts only on API 29 (Q) and above, and only while drawing over other apps is not yet
     * allowed. It then opens the system overlay settings for this package. The result returns to
     * the activity's onActivityResult with SYSTEM_ALERT_WINDOW_REQUEST_CODE.
     */
    public static void requestSystemAlertPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.i(TAG, "MORE THAN Q");
            if(!Settings.canDrawOverlays(activity)){
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())),
                        activity.getResources().getInteger( R.integer.SYSTEM_ALERT_WINDOW_REQUEST_CODE)
                );
            }

        }
    }

    /**
     * Uses the same condition as requestSystemAlertPermission, so callers can check before asking.
     * Below Q it always returns false.
     */
    public static boolean eligibleForSystemOverlay(Activity activity) {
        return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                && !Settings.canDrawOverlays(activity);
    }
}
