/*
 * Stand-in for the store's licence-checking library: the obfuscator type only.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
