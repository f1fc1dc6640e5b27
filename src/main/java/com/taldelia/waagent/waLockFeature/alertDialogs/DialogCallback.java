/*
 * Receives the result of the auth method dialog: the chosen toggle id, or a cancel.
 */
package com.taldelia.waagent.waLockFeature.alertDialogs;

public interface DialogCallback {
    void authMethodDialogPositiveCallback(int appID);
    void authMethodDialogNegativeCallback();
}
