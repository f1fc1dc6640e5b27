package com.taldelia.waagent.licensing;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;

public class LicenseCheck {
    private final LicenseChecker licenseChecker;
    private final LicenseCheckerCallback licenseCheckerCallback;

    private static final String BASE64_PUBLIC_KEY_PRO = "YOUR_BASE64_PUBLIC_KEY_PRO";
    private static final String BASE64_PUBLIC_KEY_FREE = "YOUR_BASE64_PUBLIC_KEY_FREE";

    private void log(String msg){MyLogClass.log("lic_ch",msg);}
    // Salt for the license obfuscator; replace with the app's own random bytes
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public LicenseCheck(Context context, LicenseCheckerCallback licenseCheckerCallback){
        String base64Key=getBase64CodAccordingToFlavor();
        this.licenseCheckerCallback=licenseCheckerCallback;
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        log("package name: "+context.getPackageName());
        licenseChecker = new LicenseChecker(
                context, new ServerManagedPolicy(context,
                new AESObfuscator(SALT, context.getPackageName(), deviceId)),
                base64Key);

    }

    public void doCheck(){
        // The check runs asynchronously; its outcome is delivered to the callback given to the
        // constructor, not returned from here.
        licenseChecker.checkAccess(licenseCheckerCallback);
    }

    private String getBase64CodAccordingToFlavor() {
        // The pro and free builds each carry their own public key, and the key must match the
        // build being checked.
        if(GeneralUtilsParent.isProVersion()){
            log("return pro base 64 code");
            return BASE64_PUBLIC_KEY_PRO;
        }else{
            return BASE64_PUBLIC_KEY_FREE;
        }

    }

    public void destroy() {
        // LicenseChecker.onDestroy unbinds from the licensing service, so doCheck should not be
        // called after this.
        licenseChecker.onDestroy();
    }
}
