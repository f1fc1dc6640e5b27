/*
 * Empty class in the fingerprint package. It declares no fields or methods.
 */
package com.taldelia.waagent.waLockFeature.fingerprintAuth;

public class FingerprintPermissionRequest {

}
