/*
 * Stand-in for the store's licence-checking library: an obfuscator that is never used, since no
 * licence response is ever stored.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
