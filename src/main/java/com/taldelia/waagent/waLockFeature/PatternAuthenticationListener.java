/*
 * Callback pair through which pattern checking reports its outcome: one method for success, one
 * for failure.
 */
package com.taldelia.waagent.waLockFeature;

public interface PatternAuthenticationListener {
    void onFailed();
    void onSuccess();
}
