/*
 * Stand-in for the store's licence-checking library: the policy type only.
 */
package com.google.android.vending.licensing;

public interface Policy {

    /** The reason given when the licence server says the app is not licensed. */
    int NOT_LICENSED = 0x0231;
}
