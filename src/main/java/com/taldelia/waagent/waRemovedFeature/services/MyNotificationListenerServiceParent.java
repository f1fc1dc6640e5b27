package com.taldelia.waagent.waRemovedFeature.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.FileObserver;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.MyAppClassParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Objects.MessageDataExtraction;
import com.taldelia.waagent.waRemovedFeature.Objects.MonitoredFile;
import com.taldelia.waagent.waRemovedFeature.Objects.RecursiveFileObserver;
import com.taldelia.waagent.waRemovedFeature.Objects.SaveAndFetch_WARemoved;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.savingUtils.Converter;
import com.taldelia.waagent.waRemovedFeature.savingUtils.DeletedMessageHandler;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageSaver;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MyDeletionDetector;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads WhatsApp's notifications: keeps each new message, and when a notification is posted again
 * with a line replaced, keeps the replaced message as a deleted one. Media that arrives in
 * WhatsApp's folder is copied aside, and kept when WhatsApp deletes it.
 */
public abstract class MyNotificationListenerServiceParent extends NotificationListenerService {

    private static final String TAG = "noti_serv";

    /** The media file that WhatsApp deleted last, until a deleted message takes it. */
    private MonitoredFile lastDeletedFile;

    /** The key of the notification that the saved lines were read from. */
    private String lastNotificationKey;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopForeground(true);
            stopSelf();
        }
    };

    public abstract void sendServiceNotification();

    public abstract void sendDeletedMessageNotification(WAMessage waMessage);

    public abstract Intent getRestartReceiverIntent(Context context);

    public abstract void tryConnectService(Context context);

    public abstract void toggleNotificationListenerService();

    private void log(String s) {
        MyLogClass.log(TAG, s);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must go foreground within seconds.
        sendServiceNotification();
        registerReceiver(stopReceiver, new IntentFilter(getString(R.string.intent_action_stop_not_service)));
        watchMediaFiles();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void watchMediaFiles() {
        RecursiveFileObserver observer = MyAppClassParent.recursiveFileObserver;
        if (observer == null) {
            return;
        }
        observer.setMyEventListener(new RecursiveFileObserver.MyEventListener() {
            @Override
            public void onEvent(int event, File file) {
                SaveAndFetch_WARemoved saveAndFetch = new SaveAndFetch_WARemoved(getApplicationContext());
                if (event == FileObserver.MOVED_TO) {
                    saveAndFetch.saveFileInMonitored(file);
                } else if (event == FileObserver.DELETE) {
                    saveAndFetch.saveFileToFinal(file.getName());
                    lastDeletedFile = new MonitoredFile(file.getName(), false, System.currentTimeMillis());
                }
            }
        });
        observer.startWatching();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        if (!getString(R.string.WA_PACKAGE_NAME).equals(packageName)
                && !getString(R.string.WA_BUSINESS_PACKAGE_NAME).equals(packageName)) {
            return;
        }
        MessageDataExtraction extraction = new MessageDataExtraction(sbn);
        if (!extraction.isValidSenderAndMessageBody()) {
            return;
        }
        Context context = getApplicationContext();
        MonitoredMessageSaver saver = new MonitoredMessageSaver(context);
        MonitoredMessageRetriever retriever = new MonitoredMessageRetriever(context);

        // A new message comes with a new notification time; a notification posted again with the
        // same time (as after a deletion) adds none.
        if (saver.notSavedBefore(sbn) && saver.differentPostingTime(sbn)) {
            saver.saveAMessage(sbn);
        }

        String[] currentLines = extraction.getArray();
        // A deletion is the same notification posted again, so the detector runs only on the one
        // the saved lines came from. It reads a message for every previous line, so it also needs
        // each one known.
        if (sbn.getKey().equals(lastNotificationKey)) {
            ArrayList<WAMessage> previousMessages = retriever.getLastSavedMessagesArray();
            if (!previousMessages.contains(null)) {
                WAMessage deletedMessage = new MyDeletionDetector(currentLines, retriever.getLastSavedArray(),
                        previousMessages, TAG, context).getDeletedMessageDirectly();
                if (deletedMessage != null) {
                    keepDeletedMessage(deletedMessage);
                }
            }
        }

        lastNotificationKey = sbn.getKey();
        saver.saveCurrentArray(currentLines);
        saver.saveCurrentArrayOfMessages(
                new Converter(context, currentLines, TAG).getMessagesArrayFromStringArray(extraction.getSenderName()));
    }

    private void keepDeletedMessage(WAMessage deletedMessage) {
        log("deleted message: " + deletedMessage);
        String waFileName = null;
        if (deletedMessage.hasAFile() && lastDeletedFile != null && !lastDeletedFile.hasBeenAssigned()) {
            waFileName = lastDeletedFile.getName();
            lastDeletedFile.setHasBeenAssigned(true);
        }
        new DeletedMessageHandler(getApplicationContext()).handleDeletedMessage(deletedMessage, waFileName);
        sendDeletedMessageNotification(deletedMessage);
        sendBroadcast(new Intent(getString(R.string.INTENT_ACTION_FOR_DELETED_LIST)));
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // Rebinding needs Android 7; before it the component is switched off and on again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tryConnectService(this);
        } else {
            toggleNotificationListenerService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stopReceiver);
        if (MyAppClassParent.recursiveFileObserver != null) {
            MyAppClassParent.recursiveFileObserver.stopWatching();
        }
        // Restarted while the user keeps the service switched on.
        if (new GeneralSharedPreferences(this).isUserActivatedService()) {
            Intent restartIntent = getRestartReceiverIntent(this);
            restartIntent.setAction(getString(R.string.ACTION_NOTIFICATION_SERVICE_RESTART));
            sendBroadcast(restartIntent);
        }
    }
}
