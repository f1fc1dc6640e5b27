/*
 * Checks and requests storage access for one activity. Only read permission is checked, while read
 * and write are requested together. The request code comes from an integer resource, which the
 * activity's permission callback should compare against getCode().
 */
package com.taldelia.waagent.permissionsUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taldelia.waagent.R;

public class StoragePermissionRequests {

    private final Activity activity;

    public StoragePermissionRequests(Activity activity) {
        this.activity = activity;
    }

    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The outcome arrives later in the activity's permission callback, not as a return value here.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, getCode());
    }

    public int getCode() {
        return activity.getResources().getInteger(R.integer.storage_permission_request_code);
    }
}
