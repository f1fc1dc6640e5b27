/*
 * Base screen for the removed-messages settings: cached and exported history, stored message and
 * sender counts, cache size, and the notification-service switch. onCreate applies the theme,
 * finds views, creates the ExportingHistoryTask, EmptyCacheTask and MonitoredMessageRetriever
 * helpers, and then fills every summary from them. Because of this order, initViews and
 * initObjects must run before any summary or click setup. Deletion dialogs, the restart
 * confirmation, stopping the service, export and sender deletion are left abstract. When a
 * deletion completes, onDeleteMessagesOrSenders refreshes the two counts it affects.
 */
package com.taldelia.waagent.settings.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;
import com.taldelia.waagent.settings.helpers.DeleteMessagesCompleteListener;
import com.taldelia.waagent.settings.helpers.EmptyCacheTask;
import com.taldelia.waagent.settings.helpers.ExportedFileCompleteListener;
import com.taldelia.waagent.settings.helpers.ExportingHistoryTask;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Implements both completion listeners so the helper tasks can report back to this activity; the
 * export callback itself is left to subclasses.
 */
public abstract class WARemovedSettingsActivityParent extends AppCompatActivity implements ExportedFileCompleteListener, DeleteMessagesCompleteListener {


    private ConstraintLayout emptyCacheLayout, cleanOldMessagesLayout;
    private TextView latest_chat_history_summary, cleanOldMessagesSummary, cleanSenderSummary, emptyCacheSummary;
    private SwitchCompat notification_service_switch;
    private Toolbar toolbar;
    private ExportingHistoryTask exportingHistoryTask;
    private EmptyCacheTask emptyCacheTask;
    private MonitoredMessageRetriever retriever;
    /**
     * Stays -1 until onCreate stores the theme that was applied. Since onResume always follows
     * onCreate, it sees the real theme value.
     */
    private int activeTheme = -1;

    @Override
    protected void onResume() {
        // Passes the theme this instance was created with, so the helper can compare it with the
        // currently stored theme choice.
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    private void log(String text) {
        MyLogClass.log("wa_re_se", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        log("parent on create");
        setContentView(R.layout.activity_settings_removed_messages);
        initViews();
        // Must run before the summary calls below, because they read exportingHistoryTask,
        // emptyCacheTask and retriever, which are null until this call.
        initObjects();

        LayoutGeneralUtils.setupToolbar(this, toolbar, getString(R.string.nav_wa_removed_settings));
        setChatExportedSummaryText();
        setupDeleteOldMessagesSummary();
        setupEmptyCacheSummaryText();
        setSendersSummaryText();
        configureDeleteOldMessages();
        configureEmptyCache();
        log("parent end on create");
        // The switch is set from preferences before its listener is attached. Otherwise setChecked
        // would fire the listener on creation, saving the value again and showing the restart
        // dialog or stopping the service.
        setServiceSwitchValueFromPref();
        customizeStopServiceSwitch();
    }

    private void customizeStopServiceSwitch() {

        final GeneralSharedPreferences generalSharedPreferences = new GeneralSharedPreferences(this);
        notification_service_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("clicked switch");

                // The new state is saved before the dialog appears, so the preference already
                // reads true even if the user never confirms the restart.
                generalSharedPreferences.setNotificationServiceWorking(isChecked);
                GeneralUtilsParent.toastDebug(WARemovedSettingsActivityParent.this, "set a new value: " + isChecked);
                log("new saved value: " + generalSharedPreferences.isUserActivatedService());
                if (isChecked) {
                    // A restart happens only on the dialog's positive action; turning the switch
                    // off stops the service immediately, without any confirmation.
                    showConfirmRestartAlertDialog(new ConfirmRestartDialogActionsListener() {
                        @Override
                        public void onPositiveAction() {
                            GeneralUtilsParent.startNotificationServiceAndRestartApp(WARemovedSettingsActivityParent.this);
                        }
                    });
                } else {
                    stopNotificationService(WARemovedSettingsActivityParent.this);
                }
            }
        });
    }

    public abstract void stopNotificationService(Context context);

    private void setServiceSwitchValueFromPref() {
        GeneralSharedPreferences generalSharedPreferences = new GeneralSharedPreferences(this);
        boolean userActivatedValue = generalSharedPreferences.isUserActivatedService();
        log("value from prefs: " + userActivatedValue);
        GeneralUtilsParent.toastDebug(this, "set value from prefs: " + userActivatedValue);
        notification_service_switch.setChecked(userActivatedValue);
    }

    protected void setSendersSummaryText() {
        int sendersCount = retriever.getSendersCount();
        cleanSenderSummary.setText(getString(R.string.total_x_senders, sendersCount));
    }

    protected void setChatExportedSummaryText() {
        File lastExported = exportingHistoryTask.getTheLastExportedFile();
        // A file that exists but is empty is treated the same as a missing one, so a zero-byte
        // export shows the no-file text instead of its date.
        if (lastExported.exists() && lastExported.length() > 0) {
            long fileModifiedDate = lastExported.lastModified();
            latest_chat_history_summary.setText(getString(R.string.latest_chat_history_created_on, DisplayingDatesUtils.getDateFromTimeStampUntilSeconds(fileModifiedDate)));
        } else {
            latest_chat_history_summary.setText(getString(R.string.no_exported_file_available));
        }
    }

    private void setupDeleteOldMessagesSummary() {

        int messagesCount = getFinalMessagesCount();

        cleanOldMessagesSummary.setText(getString(R.string.clean_old_messages_summary_text,messagesCount));
    }

    private int getFinalMessagesCount() {
        return retriever.getFinalMessagesCount();
    }

    private void setupEmptyCacheSummaryText() {
        // FileUtils.byteCountToDisplaySize rounds down to whole units; for example, 1536000 bytes
        // divided by 1048576 gives 1, so the summary shows "1 MB".
        String cacheSizeString = FileUtils.byteCountToDisplaySize(emptyCacheTask.getCacheSize());
        emptyCacheSummary.setText(cacheSizeString);
    }

    protected void configureEmptyCache() {
        emptyCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both results are fetched before any check, so both calls always run. If they
                // were combined with ||, the second would be skipped whenever the first returned
                // true.
                boolean isInternalCacheDeleted = emptyCacheTask.isInternalCacheDeleted();
                boolean isExternalCacheDeleted = emptyCacheTask.isExternalCacheDeleted();
                if (isInternalCacheDeleted) {
                    setupEmptyCacheSummaryText();
                }
                if (isExternalCacheDeleted) {
                    setupEmptyCacheSummaryText();
                }
                // One success in either location is enough for the success toast; the failure
                // toast appears only when both report false.
                if (isInternalCacheDeleted || isExternalCacheDeleted) {
                    GeneralUtilsParent.toastShort(WARemovedSettingsActivityParent.this, R.string.cache_cleared_txt);
                }
                if (!isInternalCacheDeleted && !isExternalCacheDeleted) {
                    GeneralUtilsParent.toastShort(WARemovedSettingsActivityParent.this, R.string.can_not_delete_cache_text);
                }
            }
        });
    }

    protected void initViews() {
        toolbar = findViewById(R.id.myToolbar);
        latest_chat_history_summary = findViewById(R.id.latest_chat_history_summary);
        cleanOldMessagesLayout = findViewById(R.id.cleanOldMessagesLayout);
        cleanOldMessagesSummary = findViewById(R.id.cleanOldMessagesSummary);
        emptyCacheLayout = findViewById(R.id.emptyCacheLayout);
        emptyCacheSummary = findViewById(R.id.emptyCacheSummary);
        cleanSenderSummary = findViewById(R.id.cleanSenderSummary);
        notification_service_switch = findViewById(R.id.notification_service_switch);

    }

    /**
     * ExportingHistoryTask receives this activity twice, once as its context and once as the
     * ExportedFileCompleteListener it reports to.
     */
    protected void initObjects() {
        exportingHistoryTask = new ExportingHistoryTask(this, this);
        emptyCacheTask = new EmptyCacheTask(this);
        retriever = new MonitoredMessageRetriever(this);
    }

    protected void configureDeleteOldMessages() {
        cleanOldMessagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the retriever reports stored messages, so subclasses'
                // showDeleteOldMessagesDialog can assume there is something to delete.
                boolean areMessagesAvailable = isThereAnyFinalRemovedMessages();
                if (areMessagesAvailable) {
                    showDeleteOldMessagesDialog();
                } else {
                    GeneralUtilsParent.toastLong(WARemovedSettingsActivityParent.this, R.string.no_messages_there);

                }

            }
        });

    }

    public abstract void showDeleteOldMessagesDialog();

    public abstract void showConfirmRestartAlertDialog(ConfirmRestartDialogActionsListener actionsListener);

    /**
     * Helper for subclasses; nothing in this class calls it.
     */
    protected void toastUserNoMessagesAvailable() {
        GeneralUtilsParent.toastShort(this, R.string.no_removed_messaes_detected_yet_toast);
    }

    protected boolean isThereAnyFinalRemovedMessages() {
        return retriever.isThereAnyFinalMessages();
    }



    /**
     * Called after messages or senders are deleted, and refreshes both counts because removing one
     * kind can change the other.
     */
    @Override
    public void onDeleteMessagesOrSenders() {
        setupDeleteOldMessagesSummary();
        setSendersSummaryText();
    }

    public abstract void configureExport();

    public abstract void configureDeleteSenders();

    /**
     * Only a positive action is reported; if the dialog is dismissed or cancelled, there is no
     * callback, and the already saved switch preference stays as it is.
     */
    public interface ConfirmRestartDialogActionsListener{
        void onPositiveAction();
    }
}
