/*
 * Callback that FingerprintHandler invokes when a fingerprint scan succeeds.
 */
package com.taldelia.waagent.waLockFeature.fingerprintAuth;

public interface OnAuthenticationListener {
    void onFingerPrintAuthSuccess();
}
