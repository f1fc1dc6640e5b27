/*
 * Checks and requests the CAMERA runtime permission through either a Fragment or an Activity,
 * depending on which constructor was used. The request code comes from the integer resource
 * camera_permission_request_code, so the host's permission-result callback can match it. Only the
 * request method that matches the constructor does anything; the other finds its field null and
 * returns silently.
 */
package com.taldelia.waagent.waLockFeature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.taldelia.waagent.R;

public class CameraPermissionRequests {


    private Fragment fragment;
    private Activity activity;
    private String permission = Manifest.permission.CAMERA;

    public CameraPermissionRequests(Activity activity) {
        this.activity = activity;
    }
    public CameraPermissionRequests(Fragment fragment) {
        this.fragment =  fragment;
    }

    /**
     * Takes its own Context instead of the stored host, so it works with either constructor. Any
     * state other than PERMISSION_GRANTED counts as denied.
     */
    public boolean isPermissionsDenied(Context context) {
        // Check CAMERA permission.
        return ContextCompat.checkSelfPermission(context,
                permission)
                !=PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermissionsByFragment() {
        if(fragment!=null) {
            // Get request code.
            int requestCode = getRequestCode(fragment.getResources());

            // REQUEST camera permissions.
            String[] permissions = new String[]{permission};
            fragment.requestPermissions(permissions, requestCode);
        }
    }



    public void requestCameraPermissionsByActivity() {
        if(activity!=null) {
            // Get request code.
            int requestCode = getRequestCode(activity.getResources());

            // Activity.requestPermissions exists only from API 23 (M). Below that nothing is
            // requested, because runtime permissions do not apply there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // REQUEST camera permissions.
                String[] permissions = new String[]{permission};
                activity.requestPermissions(permissions, requestCode);
            }
        }
    }

    private int getRequestCode(Resources resources) {
        return resources.getInteger(R.integer.camera_permission_request_code);
    }
}
