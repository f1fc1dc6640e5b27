/*
 * Shows status files read by StatusPreviewDirectoryUtils in a three-column grid, filtered by image
 * and video checkboxes in the options menu whose states are stored through SharedPrefsHelper.
 * onViewCreated reads the folder and builds the adapter, onResume rereads it and refreshes when
 * the list changed, and every update method rereads the folder, keeps the full list in data and
 * hands the adapter a filtered copy. Tapping a card opens a dialog whose download button saves the
 * file through SaveAndFetch_Statuses and then calls the abstract informDownloadedAStatus, which
 * subclasses implement. The update methods use views found in onCreateView and the adapter built
 * in onViewCreated, so they depend on both having run.
 */
package com.taldelia.waagent.fragments.StatusSaverInFragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;
import com.taldelia.waagent.statusesSaverFeature.OnClickStatusFromAdapter;
import com.taldelia.waagent.statusesSaverFeature.SaveAndFetch_Statuses;
import com.taldelia.waagent.statusesSaverFeature.SharedPrefsHelper;
import com.taldelia.waagent.statusesSaverFeature.StatusPreviewDirectoryUtils;
import com.taldelia.waagent.statusesSaverFeature.StatusesCardViewAdapter;
import com.taldelia.waagent.statusesSaverFeature.Utils;

import java.io.File;
import java.util.ArrayList;

public abstract class StatusPreviewFragmentParent extends Fragment implements OnClickStatusFromAdapter {

    final String TAG = "sta_sav_fra";

    RecyclerView statusesRecyclerView;
    Activity activity;
    StatusesCardViewAdapter statusesCardViewAdapter;
    /**
     * Full, unfiltered list from the latest folder read; it stays unfiltered even when the grid
     * shows a subset, because onResume compares a fresh read against it.
     */
    ArrayList<File> data;
    StatusPreviewDirectoryUtils statusPreviewDirectoryUtils;
    MenuItem downloadStatuses;
    private TextView emptyView;

    public StatusPreviewFragmentParent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Registers for options-menu callbacks and asks the activity to rebuild its menu, which
        // leads to onCreateOptionsMenu and so to the first filter pass.
        setHasOptionsMenu(true);
        activity.invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_statuses_preview, container, false);
        // Views must be found here before setEmptyViewVisibility or any update method touches
        // emptyView or the recycler view.
        initViews(rootView);

        return rootView;
    }

    /**
     * instantiate views from the layout XML file.
     **/
    private void initViews(View rootView) {
        statusesRecyclerView = rootView.findViewById(R.id.statuses_recycler_view);
        emptyView = rootView.findViewById(R.id.emptyView);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        statusPreviewDirectoryUtils = new StatusPreviewDirectoryUtils();

        // The activity and its PackageManager are passed to the directory helper to read the
        // status files.
        data = statusPreviewDirectoryUtils.getStatusesFile(activity, activity.getPackageManager());
        // Visibility is settled from the raw list before the adapter is attached; the checkbox
        // filter is applied later when the menu is built.
        setEmptyViewVisibility(data);

        statusesCardViewAdapter = new StatusesCardViewAdapter(activity, data, this);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 3);
        statusesRecyclerView.setLayoutManager(layoutManager);
        statusesRecyclerView.setAdapter(statusesCardViewAdapter);
    }

    /**
     * set mutually exclusive visibilities to the statusesRecyclerView and the emptyView.
     */
    private void setEmptyViewVisibility(ArrayList<File> data) {
        // Null and a size of zero are treated alike; the text is set here on every empty case and
        // may then be overwritten by updateAdapterFilesType.
        if (data == null || data.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.no_statuses_to_preview_empty_text));
            statusesRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            statusesRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //a statuses might be downloaded, or removed, so a check is needed
        boolean needToUpdate = false;
        // When the last read returned null there is nothing to compare against, so no refresh
        // happens.
        if(data != null) {
            ArrayList<File> updatedData = statusPreviewDirectoryUtils.getStatusesFile(activity,activity.getPackageManager());
            // ArrayList.equals compares element by element in order and File.equals compares
            // paths, so an added, removed or reordered file each count as a change.
            if(!updatedData.equals(data)){
                needToUpdate = true;
            }

            if(needToUpdate && statusesCardViewAdapter != null){
                // Instead of showing updatedData, this rereads the folder and applies the saved
                // checkbox filter, so a resume never bypasses the filter.
                updateAdapterFilesType();
                statusesRecyclerView.invalidate();
            }
        }
    }

    @Override
    public void onClickStatusAction(File statusFile) {
        // The positive listener captures statusFile, so the download acts on the exact file that
        // was tapped.
        DialogInterface.OnClickListener positiveListener = getPositiveListener(statusFile);
        DialogInterface.OnClickListener negativeListener = getNegativeListener();
        Utils.showDialog_Status(activity, statusFile, getString(R.string.download_btn_text), getString(R.string.close_btn_text), null, positiveListener, negativeListener, null);
    }

    private void actionDownload(Context context, File statusFile) {
        SaveAndFetch_Statuses saveAndFetch_statuses = new SaveAndFetch_Statuses(context);
        boolean saved = saveAndFetch_statuses.saveFile(statusFile);
        // Only a successful save shows the snackbar and notifies the subclass; a failed save gives
        // no feedback here.
        if (saved) {
            String toastMsg = getString(R.string.status_download_confirm_toast_msg);
            Utils.snack(activity, toastMsg);
            informDownloadedAStatus(new Bundle());
        }
    }

    /**
     * Called once after each successful save, always with an empty Bundle.
     */
    public abstract void informDownloadedAStatus(Bundle extra);

    private DialogInterface.OnClickListener getPositiveListener(File statusFile) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is saved before the dialog is dismissed, using the cached activity as
                // context.
                actionDownload(activity, statusFile);
                dialog.dismiss();
            }
        };
    }

    private DialogInterface.OnClickListener getNegativeListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }


/* ===========================================================
 =================== header menu options part ===============
 =========================================================== */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items being added twice when the menu is rebuilt by
        // invalidateOptionsMenu.
        menu.clear();
        inflater.inflate(R.menu.options_menu_statuses_saving, menu);

        SharedPrefsHelper prefsHelper = new SharedPrefsHelper(activity);
        MenuItem imagesCheckBox = menu.findItem(R.id.images_check);

        // Checkbox states come from preferences, so the filter survives restarts.
        imagesCheckBox.setChecked(prefsHelper.getShowImages());

        MenuItem videoCheckBox = menu.findItem(R.id.video_check);
        videoCheckBox.setChecked(prefsHelper.getShowVideos());
        // Re-applies the saved filter each time the menu is built.
        updateAdapterFilesType();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPrefsHelper prefsHelper = new SharedPrefsHelper(activity);
        int itemId = item.getItemId();
        if (itemId == R.id.images_check) {
            // Android does not toggle a checkable options item by itself, so the state is flipped
            // here before being saved.
            if (item.isChecked())
                item.setChecked(false);
            else
                item.setChecked(true);
            prefsHelper.setShowImages(item.isChecked());
            // This filter is applied and then replaced by updateAdapterFilesType below, which
            // decides from both saved flags; for example, checking images while videos is already
            // checked first shows images only, then all files.
            updateAdapterByImages();
        } else if (itemId == R.id.video_check) {
            if (item.isChecked())
                item.setChecked(false);
            else
                item.setChecked(true);
            prefsHelper.setShowVideos(item.isChecked());
            updateAdapterByVideos();
        } else {
            // Other items fall through to the default handling and skip the refresh below.
            return super.onOptionsItemSelected(item);
        }

        updateAdapterFilesType();
        return true;
    }

    /**
     * refreshes the adapter according to the file types selected in the menu
     **/
    private void updateAdapterFilesType() {
        SharedPrefsHelper prefsHelper = new SharedPrefsHelper(activity);
        boolean imagesState = prefsHelper.getShowImages();
        boolean videosState = prefsHelper.getShowVideos();

        // The two saved flags choose one of four outcomes: all files, images only, videos only, or
        // nothing shown.
        if (imagesState && videosState)
            updateAdapterAllFiles();
        else if (imagesState && !videosState)
            updateAdapterByImages();
        else if (!imagesState && videosState)
            updateAdapterByVideos();
        else { // (!imagesState && !videosState)
            // The list is still read, so onResume compares against the folder as it is now.
            data = statusPreviewDirectoryUtils.getStatusesFile(activity, activity.getPackageManager());
            setEmptyViewVisibility(null); //includes => statusesRecyclerView.setVisibility(View.GONE);
            // Replaces the no-statuses text just set by setEmptyViewVisibility, so the user is
            // told no file type is checked rather than that the folder is empty; the adapter keeps
            // its old list behind the hidden grid.
            emptyView.setText(getString(R.string.empty_view_no_files_types_check));
        }
    }

    private void updateAdapterAllFiles() {
        data = statusPreviewDirectoryUtils.getStatusesFile(activity, activity.getPackageManager());
        // An empty directory empties the grid and shows the empty view.
        if (data != null) {
            // A null read leaves both the adapter and the view visibilities unchanged.
            statusesCardViewAdapter.updateAdapter(data);
            setEmptyViewVisibility(data);
        }
    }

    private void updateAdapterByImages() {
        data = statusPreviewDirectoryUtils.getStatusesFile(activity, activity.getPackageManager());
        if (data != null) {
            // A new list is built so data keeps every file; with two images and one video in the
            // folder, the adapter gets two files while data still holds three.
            ArrayList<File> newData = new ArrayList<>();
            for (File f : data) {
                if (Utils.fileIsImage(f)) {
                    newData.add(f);
                }
            }
            // Visibility follows the filtered list, so a folder holding only videos shows the
            // empty view under this filter.
            setEmptyViewVisibility(newData);
            statusesCardViewAdapter.updateAdapter(newData);
        }
    }

    private void updateAdapterByVideos() {
        data = statusPreviewDirectoryUtils.getStatusesFile(activity, activity.getPackageManager());
        if (data != null) {
            // Same split as the image filter: data keeps the full read and only videos reach the
            // adapter.
            ArrayList<File> newData = new ArrayList<>();
            for (File f : data) {
                if (Utils.fileIsVideo(f)) {
                    newData.add(f);
                }
            }
            setEmptyViewVisibility(newData);
            statusesCardViewAdapter.updateAdapter(newData);
        }
    }
}
