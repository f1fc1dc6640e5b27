/*
 * Shows the saved intruder pictures full-screen in a swipeable pager, with each picture's date
 * underneath. It opens on the file passed in the launching intent. onCreate loads the saved file
 * list once, builds the pager adapter over it and moves the pager to that file. After that, the
 * page listener keeps fileInDisplay pointing at the visible picture, and both the share and delete
 * menu actions read it. Deleting asks for confirmation, removes the file, reloads the list from
 * storage, then refreshes the adapter and the date text.
 */
package com.taldelia.waagent.waLockFeature.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.intruders.ImagesPagerAdapter;
import com.taldelia.waagent.waLockFeature.intruders.IntruderImagesSavingUtils;

import java.io.File;
import java.util.List;

public class DisplayIntruderSelfieActivity extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Source of the saved picture list; it is read again after every deletion.
     */
    private IntruderImagesSavingUtils intruderImagesSavingUtils;
    private List<File> fileList;
    private ImagesPagerAdapter imagesPagerAdapter;
    private TextView imageDate;
    /**
     * The picture the user is looking at. It is set on creation and on each page selection, and
     * read by the share and delete actions.
     */
    private File fileInDisplay;
    private Toolbar toolbar;

    private String TAG = "dis_act";
    /**
     * Theme applied in onCreate; onResume passes it on so the helper can compare it with the
     * current setting.
     */
    private int activeTheme = -1;

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout is
        // inflated with the default theme.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_images);

        initViews();
        LayoutGeneralUtils.setupToolbar(this, toolbar,"");

        intruderImagesSavingUtils = new IntruderImagesSavingUtils(this);
        fileList = intruderImagesSavingUtils.getSavedImages();
        imagesPagerAdapter = new ImagesPagerAdapter(this,fileList);
        viewPager.setAdapter(imagesPagerAdapter);

        // Returns null when the intent has no extras.
        fileInDisplay = getImageFile();
        // indexOf gives -1 when the passed file is not among the loaded ones.
        int imagePositionInList = getImagePositionInList(fileInDisplay,fileList);
        viewPager.setCurrentItem(imagePositionInList,true);
        setImageDateText(fileInDisplay);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps fileInDisplay in step with the visible page, so share and delete act on
                // the picture being shown.
                fileInDisplay = fileList.get(position);
                setImageDateText(fileInDisplay);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setImageDateText(File file){
        // The date shown is the file's last-modified time in milliseconds, which File reports as 0
        // for a missing file.
        String dateCompleteString = DisplayingDatesUtils.getCompleteDateAndTime(this,file.lastModified());
        imageDate.setText(dateCompleteString);
    }

    private void initViews(){
        viewPager = findViewById(R.id.pager);
        imageDate = findViewById(R.id.image_date);
        toolbar = findViewById(R.id.myToolbar);
    }

    private File getImageFile(){
        Intent i = getIntent();
        String imageFileIntentName = getString(R.string.intent_extra_file_intruder_image);
        Bundle extras = i.getExtras();
        if (extras!=null){
            // Bundle.get returns the stored Serializable value, or null when the key is absent,
            // and it is cast back to File.
            return (File) extras.get(imageFileIntentName);
        }
        else return null;
    }

    private int getImagePositionInList(File file, List<File> files){
        // File.equals compares path names, so the intent's file matches only if its path is
        // identical to the listed entry's.
        return files.indexOf(file);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_intruder_image,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                // The toolbar's up arrow behaves like Back.
                super.onBackPressed();
                return true;
            }
            case R.id.delete_intruder_image:{
                showConfirmDeletionDialog();
                return true;
            }
            case R.id.share_intruder_image:{
                // Shares whatever page is currently selected.
                GeneralUtilsParent.shareFile(this,fileInDisplay);
                return true;
            }
        }

        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);


    }

    private void showConfirmDeletionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_delete_intruder_image_title));
        builder.setMessage(getString(R.string.confirm_delete_intruder_image_msg));
        builder.setPositiveButton(getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is deleted only from the positive button; Cancel just closes the
                // dialog.
                deleteFileAndUpdateAdapter(fileInDisplay);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteFileAndUpdateAdapter(File file){
        try{
            file.delete();
        }catch (Exception e){

        }
        // The list is reloaded from storage rather than edited in memory, so the pager matches
        // what is actually saved after the delete.
        updateAdapter();
        viewPager.invalidate();
    }

    private void updateAdapter(){
        fileList = intruderImagesSavingUtils.getSavedImages();
        imagesPagerAdapter.updateAdapter(fileList);
        // The pager may stay on the same index, which reports no page change, so the shown file
        // and its date are read again. With no picture left there is nothing to show.
        if (fileList.isEmpty()) {
            finish();
        } else {
            // Clamps the index in case the last page was deleted, e.g. with 3 pictures on index 2,
            // deleting leaves 2 pictures and min(2, 1) = 1 shows the new last one.
            fileInDisplay = fileList.get(Math.min(viewPager.getCurrentItem(), fileList.size() - 1));
            setImageDateText(fileInDisplay);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
