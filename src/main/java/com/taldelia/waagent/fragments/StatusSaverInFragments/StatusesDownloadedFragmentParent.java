/*
 * Shows the saved status files in a three-column grid, filters them to images, videos or both
 * according to two stored checkbox preferences, and offers share or delete for a tapped file
 * through a dialog. onCreateView finds the views, and onViewCreated then reads the saved files
 * from SaveAndFetch_Statuses and builds the adapter. Four later events re-read storage and hand a
 * freshly filtered list to the same adapter: building the options menu, toggling a menu checkbox,
 * a fragment result under ON_STATUS_DOWNLOADED_KEY, and a successful delete.
 * setEmptyViewVisibility shows either the grid or the empty text each time. Subclasses supply the
 * delete confirmation and can call actionDelete to remove the file.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.statusesSaverFeature.OnClickStatusFromAdapter;
import com.taldelia.waagent.statusesSaverFeature.SaveAndFetch_Statuses;
import com.taldelia.waagent.statusesSaverFeature.SharedPrefsHelper;
import com.taldelia.waagent.statusesSaverFeature.StatusesCardViewAdapter;
import com.taldelia.waagent.statusesSaverFeature.Utils;

import java.io.File;
import java.util.ArrayList;

public abstract class StatusesDownloadedFragmentParent extends Fragment implements OnClickStatusFromAdapter {
    /**
     * Another fragment posts a result under this key through the parent FragmentManager, and any
     * result under it triggers a reload here. The result bundle's contents are ignored.
     */
    public static final String ON_STATUS_DOWNLOADED_KEY = "on_status_downloaded_key";

    /**
     * Captured in onCreate and later passed to the adapter, the dialogs, the snackbar and every
     * SharedPrefsHelper.
     */
    protected Activity activity;
    RecyclerView statuses_recycler_view;

    StatusesCardViewAdapter cardViewAdapter;
    /**
     * Holds the last unfiltered list read from storage. The filtered lists are passed only to the
     * adapter.
     */
    ArrayList<File> data;
    SaveAndFetch_Statuses saveAndFetch_statuses;
    TextView emptyView;
    String TAG = "sta_prev_frag";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Without this call the fragment gets neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Passing this fragment as the lifecycle owner means results arrive only while it is at
        // least started, and the registration is removed when it is destroyed.
        getParentFragmentManager().setFragmentResultListener(ON_STATUS_DOWNLOADED_KEY,
                this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String s, @NonNull Bundle bundle) {
                        updateAdapter();
                    }
                });
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_statuses_preview, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        statuses_recycler_view=v.findViewById(R.id.statuses_recycler_view);
        emptyView=v.findViewById(R.id.emptyView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        saveAndFetch_statuses=new SaveAndFetch_Statuses(getContext());
        data=saveAndFetch_statuses.getSavedStatuses();
        // This runs before the adapter is built, so an empty first load hides the grid at once.
        setEmptyViewVisibility(data);

        cardViewAdapter=new StatusesCardViewAdapter(activity,data,
                this);
        // A span count of 3 lays the statuses out three per row.
        GridLayoutManager layoutManager=new GridLayoutManager(activity,3);

        statuses_recycler_view.setLayoutManager(layoutManager);
        statuses_recycler_view.setAdapter(cardViewAdapter);


    }

    private void setEmptyViewVisibility(ArrayList<File> data) {
        // null stands for the case where no file type is checked, passed in from
        // updateAdapterFilesType. An empty list takes the same branch.
        if (data == null || data.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            // The layout's text, which the no-type hint may have replaced.
            emptyView.setText(getString(R.string.no_saved_statuses_empty_text));
            statuses_recycler_view.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            statuses_recycler_view.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClickStatusAction(File myFile) {

        // The positive button shares the file, the negative button goes to the subclass's delete
        // confirmation, and the neutral button only dismisses.
        Utils.showDialog_Status(activity, myFile, getString(R.string.share_btn_text)
                , getString(R.string.delete_btn_text)
                , getString(R.string.close_btn_text),
                getPositiveListener(activity, myFile)
                , getNegativeListener(myFile),
                getNeutralListener());
    }


    private DialogInterface.OnClickListener getPositiveListener(Context context, File myFile) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GeneralUtilsParent.shareFile(context, myFile);
                dialogInterface.dismiss();
            }
        };
    }


    private DialogInterface.OnClickListener getNegativeListener(File myFile) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDeletionConfirmationDialog(myFile);

            }
        };
    }

    /**
     * Reloads the saved statuses from storage under the stored type filter, with the empty view.
     */
    private void updateAdapter() {
        updateAdapterFilesType();
        // This only requests a redraw; the new list itself reaches the grid through
        // cardViewAdapter.updateAdapter.
        statuses_recycler_view.invalidate();
    }


    /**
     * actionDelete is the protected method available to subclasses for the actual removal once the
     * user confirms.
     */
    public abstract void showDeletionConfirmationDialog(File myFile);


    private DialogInterface.OnClickListener getNeutralListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
    }

    protected void actionDelete(File myFile) {
        // The snackbar and the reload happen only when the file existed and File.delete returned
        // true; a failed delete shows nothing.
        if(myFile.exists() && myFile.delete()) {
            String msg = getString(R.string.status_delete_confirm_toast_msg);
            Utils.snack(activity, msg);
            updateAdapter();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }





    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears any items already in the menu before inflating, so only this fragment's options
        // appear.
        menu.clear();
        inflater.inflate(R.menu.options_menu_statuses_saving,menu);
        SharedPrefsHelper prefsHelper=new SharedPrefsHelper(activity);

        // The checkboxes mirror the stored preferences each time the menu is built.
        menu.findItem(R.id.images_check).setChecked(prefsHelper.getShowImages());
        menu.findItem(R.id.video_check).setChecked(prefsHelper.getShowVideos());

        // This relies on saveAndFetch_statuses and cardViewAdapter having already been set in
        // onViewCreated.
        updateAdapterFilesType();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        SharedPrefsHelper prefsHelper=new SharedPrefsHelper(activity);
        int id = item.getItemId();
        switch(id){
            case R.id.images_check:
                // Android does not toggle checkable menu items on its own, so the state is flipped
                // here before it is stored.
                item.setChecked(!(item.isChecked()));
                prefsHelper.setShowImages(item.isChecked());

                updateAdapterByImages();
                break;

            case R.id.video_check:
                item.setChecked(!(item.isChecked()));
                prefsHelper.setShowVideos(item.isChecked());

                updateAdapterByVideos();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }



        // Re-applies the combined filter from both stored flags. For example, with images already
        // on and videos just switched on, the grid ends up showing all files.
        updateAdapterFilesType();
        return true;

    }

    private void updateAdapterFilesType() {
        SharedPrefsHelper prefsHelper=new SharedPrefsHelper(activity);
        // The four flag combinations are: both on shows all files, only images, only videos, and
        // neither shows the empty view with its own hint.
        if(prefsHelper.getShowVideos()&&prefsHelper.getShowImages()){
            updateAdapterAllFiles();
        }else if(prefsHelper.getShowImages()&&!prefsHelper.getShowVideos()){
            updateAdapterByImages();
        }else if(!prefsHelper.getShowImages()&&prefsHelper.getShowVideos()){
            updateAdapterByVideos();
        }else{
            // nothing checked
            setEmptyViewVisibility(null);
            // This must come after setEmptyViewVisibility, because that method sets the default
            // empty text, which this line overwrites.
            emptyView.setText(getString(R.string.empty_view_no_files_types_check));
        }
    }

    private void updateAdapterAllFiles() {
        // Storage is re-read on every refresh, so deleted files drop out and newly posted
        // downloads appear.
        data=saveAndFetch_statuses.getSavedStatuses();
        cardViewAdapter.updateAdapter(data);

        setEmptyViewVisibility(data);
    }

    private void updateAdapterByImages() {
        data=saveAndFetch_statuses.getSavedStatuses();
        ArrayList<File> filteredList=new ArrayList<>();
        // Filtering keeps the storage order and leaves data itself unfiltered.
        for(File curFile:data){
            if(Utils.fileIsImage(curFile)){
                filteredList.add(curFile);
            }
        }

        setEmptyViewVisibility(filteredList);
        cardViewAdapter.updateAdapter(filteredList);
    }

    private void updateAdapterByVideos() {
        data=saveAndFetch_statuses.getSavedStatuses();
        ArrayList<File> filteredList=new ArrayList<>();
        for(File curFile:data){
            if(Utils.fileIsVideo(curFile)){
                filteredList.add(curFile);
            }
        }
        setEmptyViewVisibility(filteredList);
        cardViewAdapter.updateAdapter(filteredList);

    }
}
