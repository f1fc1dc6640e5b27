/*
 * Stand-in for the store's licence-checking library (no licence server can be reached here).
 * See LicenseChecker: every check is refused.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
