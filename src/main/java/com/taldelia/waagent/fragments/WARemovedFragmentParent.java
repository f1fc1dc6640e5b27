/*
 * Lists sender names from MonitoredMessageRetriever and keeps the list current through a
 * BroadcastReceiver that is registered in onResume and unregistered in onPause, listening for an
 * action name held in a string resource. When its view is created it checks notification access:
 * without it, a dialog opens the system notification listener settings and onActivityResult checks
 * again; with it, the subclass starts the service if its running check fails. A separate layout
 * with an activate button is shown whenever the saved preference says the user has not activated
 * the service. Subclasses supply the adapter refresh, the service start and the running check, and
 * can use setupRecyclerView.
 */
package com.taldelia.waagent.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Utils;
import com.taldelia.waagent.waRemovedFeature.adapters.SendersAdapterParent;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.List;

public abstract class WARemovedFragmentParent extends Fragment {

    private String TAG = "wa_re_frag";
    private int activeTheme = -1;

    private Activity activity;
    private TextView emptyView;
    private ReceiverForDeletedNotification receiverForDeletedNotification;
    private RecyclerView wa_removed_recycler;
    /**
     * Names from the latest retriever read; null or empty makes the empty view visible.
     */
    private List<String> sendersNames;
    private MonitoredMessageRetriever retriever;

    private ConstraintLayout service_not_running_layout;
    private Button activate_service_button;

    public WARemovedFragmentParent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The retriever is built here only when an activity is attached; onResume builds a new one
        // anyway.
        if (activity != null) {
            retriever = new MonitoredMessageRetriever(activity);
        }
        setHasOptionsMenu(true);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        //broadcast to update the list + empty view
        if(receiverForDeletedNotification == null) {
            receiverForDeletedNotification = new ReceiverForDeletedNotification();
        }
        activity.registerReceiver(receiverForDeletedNotification, new IntentFilter(activity.getString(R.string.INTENT_ACTION_FOR_DELETED_LIST)));

        // A fresh retriever is built on every resume before the names are read; here only the
        // empty view is updated, while the adapter is refreshed through the receiver.
        retriever = new MonitoredMessageRetriever(activity);
        sendersNames = retriever.getFinalSendersNames();
        setEmptyViewVisibility();

        // The banner follows the stored preference, not the system access check used in
        // onViewCreated, so the two can disagree.
        if (isNotificationServiceActive()) {
            GeneralUtilsParent.toastDebug(activity, "activated by user");
            service_not_running_layout.setVisibility(View.GONE);
        } else {
            GeneralUtilsParent.toastDebug(activity, "deactivated by user");
            service_not_running_layout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNotificationServiceActive() {
        GeneralSharedPreferences prefs = new GeneralSharedPreferences(activity);
        return prefs.isUserActivatedService();
    }

    /**
     * BroadcastReceiver for updating adapter and empty view, in case user removed notification,
     * so the list and the empty view are refreshed while the fragment is shown.
     * **/
    public class ReceiverForDeletedNotification extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            String key = activity.getString(R.string.INTENT_ACTION_FOR_DELETED_LIST);
            // A null action or any other action is ignored; names are reread before both the
            // adapter and the empty view are refreshed.
            if (action != null && action.equals(key)) {
                sendersNames = retriever.getFinalSendersNames();
                updateAdapter(sendersNames);
                setEmptyViewVisibility();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver exists whenever onResume has run, so each pause unregisters the instance
        // registered by the matching resume.
        if (receiverForDeletedNotification != null)
            activity.unregisterReceiver(receiverForDeletedNotification);
    }


    protected void setEmptyViewVisibility() {

        // Unlike the status grid, only the empty view changes here; the recycler view keeps its
        // own visibility.
        if (sendersNames == null || sendersNames.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wa_removed, container, false);
        initViews(rootView);
        // On first creation sendersNames is still null, so the empty view starts visible until
        // onResume reads the names.
        setEmptyViewVisibility();
        return rootView;
    }


    private void initViews(View rootView) {
        wa_removed_recycler = rootView.findViewById(R.id.wa_removed_recycler);
        emptyView = rootView.findViewById(R.id.emptyView);

        activate_service_button = rootView.findViewById(R.id.activate_service_button);
        service_not_running_layout = rootView.findViewById(R.id.service_not_running_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Missing notification access shows the permission dialog; otherwise the subclass starts
        // the service only if it reports it as not running.
        if (!Utils.isServiceEnabled(activity))
            createPermissionRequestDialog().show();
        else if (!isRemovedServiceRunning(activity)) {
            startNotificationService(activity);
        }

        setupActivateServiceButton();
    }

    private void setupActivateServiceButton() {
        activate_service_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button delegates to
                // GeneralUtilsParent.startNotificationServiceAndRestartApp.
                GeneralUtilsParent.startNotificationServiceAndRestartApp(activity);
            }
        });
    }

    private AlertDialog createPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.permission_request_title));
        // The dialog text is one combined string resource filled in with the main and sub
        // messages.
        builder.setMessage(getString(R.string.notification_access_dialog_message_combined, getString(R.string.notification_access_dialog_message), getString(R.string.notification_access_dialog_sub_message)));
        builder.setPositiveButton(getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                // The request code comes from an integer resource that onActivityResult reads
                // again to match the reply.
                int requestCode = getResources().getInteger(R.integer.notifications_listener_request_code);
                startActivityForResult(intent, requestCode);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only shows a toast; since the check lives in onViewCreated, the
                // dialog returns the next time the view is created.
                GeneralUtilsParent.toastLong(activity, R.string.notification_listener_access_denied);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; access is checked again directly, because the settings
        // screen is only where the user may have changed it.
        int notificationRequestCode = getResources().getInteger(R.integer.notifications_listener_request_code);
        if (notificationRequestCode == requestCode) {
            if (Utils.isServiceEnabled(activity)) {

                if (!isRemovedServiceRunning(activity)) {
                    startNotificationService(activity);
                }
            } else {
                GeneralUtilsParent.toastShort(activity, R.string.notification_listener_access_denied);
            }
        }
    }

    public abstract void startNotificationService(Activity activity);

    public abstract boolean isRemovedServiceRunning(Context context);

    /* ===========================================================
     ===================== RecyclerView part ===================
     =========================================================== */

    /**
     * sets up the given recycler view with a linear layout and the given adapter
     * */
    public void setupRecyclerView(RecyclerView recyclerView, SendersAdapterParent adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so content
        // changes do not trigger a new layout of the view itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * the implementing class refreshes its adapter with the given senders' names
     * */
    public abstract void updateAdapter(List<String> sendersNames);


    /* ===========================================================
     =================== header menu options part ===============
     =========================================================== */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the activity's menu, so no options are shown while this
        // fragment is active.
        menu.clear();
    }

}
