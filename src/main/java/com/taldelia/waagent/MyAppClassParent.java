/*
 * Application base that applies the saved theme, registers a low-importance notification channel
 * on Android O and later, and leaves starting the notification service to the subclass. It then
 * gets a shared recursive file observer over the WhatsApp media folder on external storage. The
 * observer lives in a static field that getRecursiveFileObserver returns, so it is null until
 * onCreate has run.
 */
package com.taldelia.waagent;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.waRemovedFeature.Objects.RecursiveFileObserver;

public abstract class MyAppClassParent extends Application {

    public static RecursiveFileObserver recursiveFileObserver=null;

    private final String GLOBAL_PATH_TO_WATCH = Environment.getExternalStorageDirectory().toString()
            + "/WhatsApp/Media";
    int activeTheme=-1;

    private void log(String s) {
        MyLogClass.log("app_cl_pa", s);
    }

    public RecursiveFileObserver getRecursiveFileObserver(){

        return recursiveFileObserver;
    }

    @Override
    public void onCreate() {

        // The stored theme is applied before super.onCreate, and its id is kept in activeTheme.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate();

        createNotificationChannel();

        runNotificationService(this);

        recursiveFileObserver = RecursiveFileObserver.getInstance(this.GLOBAL_PATH_TO_WATCH);

        testFileAccess();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(GeneralUtilsParent.getAppNameRes());

            // The channel id is the package name, so a notification goes to this channel only if
            // it names getPackageName() as its channel id.
            NotificationChannel channel = new NotificationChannel(getPackageName(), channelName,
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // A null manager skips channel creation without failing onCreate.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    public abstract void runNotificationService(Context context);

    private void testFileAccess(){
    }
}
