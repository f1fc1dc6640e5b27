/*
 * Callback for reporting that an intruder selfie has been deleted.
 */
package com.taldelia.waagent.waLockFeature.activities;

public interface OnDeletingIntruderSelfie {
    public void onSelfieDeleted();
}
