/*
 * Receives fingerprint results from the platform FingerprintManager and passes on only success, to
 * OnAuthenticationListener. startAuth begins a scan bound to the given crypto object, with this
 * object as the callback. The error, help and failure callbacks only call the superclass.
 */
package com.taldelia.waagent.waLockFeature.fingerprintAuth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final String TAG = "fip_han";

    private Context context;
    private OnAuthenticationListener onAuthenticationListener;

    public FingerprintHandler(Context context,OnAuthenticationListener onAuthenticationListener){
        this.context = context;
        this.onAuthenticationListener = onAuthenticationListener;
    }

    /**
     * Returns without scanning if USE_FINGERPRINT is not granted, and then the listener is never
     * called. The CancellationSignal is local, so this class keeps no handle for cancelling the
     * scan.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        // The listener is notified only after the superclass has handled the success.
        onAuthenticationListener.onFingerPrintAuthSuccess();
    }
}
