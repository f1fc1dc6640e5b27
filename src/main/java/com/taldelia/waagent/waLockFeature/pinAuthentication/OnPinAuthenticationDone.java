package com.taldelia.waagent.waLockFeature.pinAuthentication;

/**
 * Receives the four digits joined in field order. PinAuthentication ignores the returned value.
 */
public interface OnPinAuthenticationDone {
    boolean evaluatePin(String pin);//true -> auth done, false -> auth failed

}
