/*
 * Prepares fingerprint authentication. It checks that fingerprint use is available, creates an AES
 * key in the Android Keystore that requires user authentication, and initialises an AES/CBC/PKCS7
 * cipher with that key for use as the crypto object. The expected order is initialize, then
 * generateKey, then cipherInit. After that, getFingerprintManager and getCipher supply what
 * FingerprintHandler.startAuth needs. keyStore is filled only by generateKey and is read by
 * cipherInit, so the two must run on the same instance. Below API level M, every step returns
 * false or does nothing.
 */
package com.taldelia.waagent.waLockFeature.fingerprintAuth;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The annotation only silences lint. The runtime guard is notApplicable.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MyFingerprintManager {
    final String TAG = "fpri_man";
    private final String KEY_STORE_NAME = "AndroidKeyStore";
    /**
     * Alias under which generateKey stores the key and cipherInit looks it up. Each generateKey
     * call makes a new key under the same alias.
     */
    private static final String KEY_NAME = "wa_agent_keyName";
    private final int SDK_VERSION = Build.VERSION.SDK_INT;

    Context context;


    KeyStore keyStore;
    Cipher cipher;
    FingerprintManager fingerprintManager;
    KeyGenerator keyGenerator;


    public MyFingerprintManager(Context context){
        this.context = context;
    }

    /**
     * All four conditions must hold. For example, hardware present and permission granted but no
     * enrolled fingerprints gives false. A null service counts as unavailable.
     */
    public boolean initialize() {
        if (notApplicable()) {
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        boolean fingerprintService = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        int fingerprintPermission = ActivityCompat
                .checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);
        boolean fingerprintRegister = fingerprintManager != null
                && fingerprintManager.hasEnrolledFingerprints();
        boolean isKeyguardSecure = keyguardManager != null && keyguardManager.isKeyguardSecure();

        boolean isFingerPrintAvailable = fingerprintService
                && fingerprintPermission == PackageManager.PERMISSION_GRANTED
                && fingerprintRegister
                && isKeyguardSecure;

        return isFingerPrintAvailable;
    }

    public void generateKey() {
        if (notApplicable()) {
            return;
        }

        // If getInstance throws, keyStore stays null and the load call below throws a
        // NullPointerException, which no catch clause here handles.
        try {
            keyStore = KeyStore.getInstance(KEY_STORE_NAME);
        } catch (KeyStoreException e) {
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
        }

        try {
            // An AndroidKeyStore instance has to be loaded before use. The null argument means no
            // input stream.
            keyStore.load(null);
            int purpose = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
            // The CBC block mode and PKCS7 padding set here must match the transformation string
            // in cipherInit, or cipher.init rejects the key.
            keyGenerator.init(new
                    // the key can only be used after the user has authenticated
                    KeyGenParameterSpec.Builder(KEY_NAME, purpose)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
        }
    }

    /**
     * Needs generateKey to have run first on this instance. Returns false when the key has been
     * permanently invalidated, which Android does to auth-bound keys after a new fingerprint is
     * enrolled or the secure lock screen is removed.
     */
    public boolean cipherInit() {
        if (notApplicable()) {
            return false;
        }

        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

        try {
            keyStore.load(null);
            // Android Keystore keys carry no password, hence the null.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // In encrypt mode with CBC and no IV given, the provider generates a random IV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;

        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        }
        catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            // Other keystore and cipher failures are rethrown unchecked, with the cause appended
            // to the message.
            throw new RuntimeException("Failed to init Cipher" + e);
        }
    }

    private boolean notApplicable() {
        // Uses the SDK level captured when this object was built.
        return SDK_VERSION < Build.VERSION_CODES.M;
    }

    public boolean isApplicable(){
        return !notApplicable();
    }

    /**
     * Null until cipherInit has created the cipher.
     */
    public Cipher getCipher(){
        return cipher;
    }

    /**
     * Null until initialize has run.
     */
    public FingerprintManager getFingerprintManager(){
        return fingerprintManager;
    }
}
