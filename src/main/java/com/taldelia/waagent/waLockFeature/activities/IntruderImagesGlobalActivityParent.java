/*
 * Base screen that lists the saved intruder pictures; subclasses decide where Back leads and how
 * the user is sent to authenticate. onCreate clears the new-selfie record, then starts a
 * background thread that loads the saved files and builds the list adapter. When the thread
 * reports completion, the RecyclerView is wired up on the main thread and the progress bar is
 * hidden. onResume asks for authentication unless the launching intent says it was already given.
 * It also rebuilds the adapter when the number of saved files has changed since the last load.
 */
package com.taldelia.waagent.waLockFeature.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.LockManager;
import com.taldelia.waagent.waLockFeature.intruders.IntruderImagesGlobalAdapter;
import com.taldelia.waagent.waLockFeature.intruders.IntruderImagesSavingUtils;
import com.taldelia.waagent.waLockFeature.intruders.MyThread;
import com.taldelia.waagent.waLockFeature.intruders.ThreadCompletionListener;
import com.taldelia.waagent.waLockFeature.lockEventsHandling.LockEventsSharedPrefs;

import java.io.File;
import java.util.List;

public abstract class IntruderImagesGlobalActivityParent extends AppCompatActivity implements ThreadCompletionListener {

    private RecyclerView globalRecyclerView;
    private ProgressBar progressBar;
    private Toolbar myToolbar;
    private TextView emptyViewText;
    private LockManager lockManager;
    private LockEventsSharedPrefs lockEventsSharedPrefs;
    private IntruderImagesSavingUtils intruderImagesSavingUtils;
    /**
     * Built on the loader thread and stays null until that load has run.
     */
    private IntruderImagesGlobalAdapter globalAdapter;
    private MyThread myThread;
    /**
     * List the current adapter was built from; adapterNeedsUpdate compares its size with storage.
     */
    private List<File> intrudersSelfieList;
    private int activeTheme = -1;

    String TAG = "int_glo_act";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the inflated layout picks up the chosen theme.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_images_global);

        initViews();
        initObjects();

        // Runs on every creation of this screen, before the list is loaded.
        lockEventsSharedPrefs.clearNewIntruderSelfieRecord();

        LayoutGeneralUtils.setupToolbar(this,myToolbar,getString(R.string.intruders_activity_title));

        myThread = new MyThread() {
            @Override
            public void doRun() {
                // Storage is read off the main thread; the views are only touched once completion
                // is reported.
                intrudersSelfieList = intruderImagesSavingUtils.getSavedImages();
                globalAdapter = new IntruderImagesGlobalAdapter(IntruderImagesGlobalActivityParent.this, intrudersSelfieList);
            }
        };

        // The listener is registered before start so the completion call cannot be missed.
        myThread.addCompletionListener(this);
        myThread.start();
    }

    private void initViews(){
        globalRecyclerView = findViewById(R.id.globalRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        myToolbar = findViewById(R.id.myToolbar);
        emptyViewText = findViewById(R.id.emptyView);
    }

    private void initObjects(){
        lockManager = new LockManager(this);
        lockEventsSharedPrefs = new LockEventsSharedPrefs(this);
        intruderImagesSavingUtils = new IntruderImagesSavingUtils(this);
    }

    private void setupRecyclerView(RecyclerView recyclerView, IntruderImagesGlobalAdapter adapter){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void notifyOnThreadCompletion(Thread t) {
        // The completion call may come from the loader thread, and Android requires view changes
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupRecyclerView(globalRecyclerView,globalAdapter);
                progressBar.setVisibility(View.INVISIBLE);
                // An empty load shows the empty-list text after the progress bar is hidden.
                if (intrudersSelfieList.size()<1){
                    emptyViewText.setVisibility(View.VISIBLE);
                    emptyViewText.setText(getString(R.string.empty_view_intruders_list));
                    globalRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the loader thread's listeners once it is destroyed.
        myThread.removeListener(this);
    }

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
        // Authentication is checked on every resume, not only on creation.
        if (shouldAuthenticate())
            sendUserToAuthenticate();

        // The adapter keeps the list it was built with, so a changed list needs a new adapter.
        if (adapterNeedsUpdate()) {
            intrudersSelfieList = intruderImagesSavingUtils.getSavedImages();
            globalAdapter = new IntruderImagesGlobalAdapter(this, intrudersSelfieList);
            globalRecyclerView.setAdapter(globalAdapter);
        }
    }

    private boolean adapterNeedsUpdate(){
        // Right after onCreate the load may not have built an adapter yet, so this returns false
        // and the background load alone fills the list.
        if (!(globalAdapter==null || intruderImagesSavingUtils==null)){
            List<File> intrudersSelfieListCurrent = intruderImagesSavingUtils.getSavedImages();
            if (intrudersSelfieListCurrent!=null && intrudersSelfieList!=null){
                // Only the count is compared, e.g. 5 pictures before and 4 now triggers a rebuild,
                // while an equal count of different files does not.
                if (intrudersSelfieListCurrent.size()!=intrudersSelfieList.size()){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean shouldAuthenticate(){
        // Authentication is required when the lock manager asks for it and the intent carries no
        // flag that it was already done.
        return (lockManager.shouldAuthenticateIntrudersActivity() && !isAuthenticatedAlready());
    }

    private boolean isAuthenticatedAlready(){
        Intent i = getIntent();
        if (i!=null){
            Bundle extras = i.getExtras();
            if (extras!=null){
                // Reads a boolean extra under a key from string resources, defaulting to false
                // when it is missing.
                return extras.getBoolean(getString(R.string.intent_extra_launched_due_open_intruder_activity),false);
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The subclass's parent screen is started after the default Back handling finishes this
        // one.
        startParentActivity();
    }

    /**
     * Subclasses choose which screen is opened when leaving via Back.
     */
    public abstract void startParentActivity();
    /**
     * Called from onResume whenever shouldAuthenticate is true.
     */
    public abstract void sendUserToAuthenticate();
}
