package com.taldelia.waagent.permissionsUtils.helpers;

/**
 * Called when the user declines a lock permission request.
 */
public interface LockPermissionListener {

    /**
     * Called from either dialog's cancel button, before that dialog is dismissed.
     */
    void onLockPermissionDenied();

}
