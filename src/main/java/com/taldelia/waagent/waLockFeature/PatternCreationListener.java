/*
 * Callback for pattern creation, reporting the first entry, a failure, or success with the
 * resulting pattern string.
 */
package com.taldelia.waagent.waLockFeature;

public interface PatternCreationListener {
    void onFirstTry();
    void onFailed();
    void onSuccess(String pattern);
}
