/*
 * Full-screen viewer for the image or video of one message passed by intent. onCreate applies the
 * theme, binds views, and reads the WAMessage from the extra key that
 * RemovedMessagesActivityParent writes. It titles the toolbar with the sender and chooses the
 * display path from the type derived from the message file's extension. Images load through Glide
 * into a PhotoView, and videos play through MyExoPlayer in a PlayerView with its controls. The
 * options menu exposes only share, which hands the stored message to MessageSelectionHandling.
 */
package com.taldelia.waagent.waRemovedFeature.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Objects.MessageSelectionHandling;
import com.taldelia.waagent.waRemovedFeature.Objects.MyExoPlayer;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.MessageFileTypesConstants;

import java.io.File;

public class ShowRemovedMediaActivity extends AppCompatActivity {


    /**
     * Set once in onCreate and read again by the share action; null when the intent carries no
     * message.
     */
    private WAMessage message;

    private Toolbar toolbar;
    private TextView title_toolbar;
    private ImageView back_arrow;
    private ConstraintLayout videoView;
    private PlayerControlView playerControlView;
    private PlayerView playerView;
    private PhotoView imageView;

    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    /**
     * Remains -1 until onCreate reads the theme; onResume passes the value captured there.
     */
    private int activeTheme = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before setContentView so the layout inflates with the chosen theme.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_removed_media);


        initViews();


        message = getMessageFromIntent();

        // Without a message the toolbar is not set up and both media views keep their layout
        // visibility.
        if (message != null) {
            String senderName = message.getSender();
            log("sender name: " + senderName);
            log("file type: " + message.getFileName());
            // The type comes from the extension of the resolved file, not from the logged file
            // name.
            String fileType = message.getFileTypeFromExtension(message.getFile(this));
            log("Message file type: " + fileType);

            setupToolbar(senderName);

            // A type that is neither image nor video leaves both views untouched and displays
            // nothing.
            if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_IMAGE)) {
                showViewsForImage();
                displayImage(message);
            } else if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_VIDEO)) {
                showViewsForVideo();
                displayVideo(message);
            }
        }
    }

    private void initViews() {
        imageView = findViewById(R.id.imageView);
        toolbar = findViewById(R.id.myToolbar);
        title_toolbar = findViewById(R.id.title_toolbar);
        back_arrow = findViewById(R.id.back_arrow);
        videoView = findViewById(R.id.videoView);

        playerControlView = findViewById(R.id.playerControlView);
        playerView = findViewById(R.id.playerView);
    }

    private void showViewsForImage() {
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    private void showViewsForVideo() {
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when there is no intent, no extras, or no value under the media key.
     */
    private WAMessage getMessageFromIntent() {
        WAMessage message = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                message = (WAMessage) bundle.get(getString(R.string.intent_extra_key_sending_message_to_show_media));
        }
        return message;
    }

    private void setupToolbar(String senderName) {
        setSupportActionBar(toolbar);
        title_toolbar.setText(senderName);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void displayImage(WAMessage message) {
        Uri imageUri = Uri.fromFile(message.getFile(this));

        // centerInside scales the picture to fit inside the PhotoView without cropping.
        Glide.with(this).load(imageUri).centerInside().into(imageView);

    }

    private void displayVideo(WAMessage message) {
        File theVideoFile = message.getFile(this);
        // A null file leaves the video area empty with no player created.
        if (theVideoFile != null) {
            message.getFileDurationUnprocessed(theVideoFile);

            // Each call builds a new MyExoPlayer bound to the given player and control views.
            MyExoPlayer exoPlayer = new MyExoPlayer();
            exoPlayer.prepareVideoPlaying(this, theVideoFile, playerView, playerControlView);

        }
    }

    /**
     * Converts milliseconds to a display string, with -1 meaning unknown and giving a dash
     * placeholder. For example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, so the hours
     * format is used. 125000 ms is 0 h, 2 min and 5 s, so the minutes-seconds format is used.
     */
    public String getMediaDuration(long duration) {
        String durationText;

        if (duration != -1) {
            long durationInSeconds = duration / 1000;
            long inHours = durationInSeconds / 3600;
            long inMinutes = (durationInSeconds - inHours * 3600) / 60;
            long inSeconds = durationInSeconds - (inHours * 3600 + inMinutes * 60);

            if (inHours == 0) {
                durationText = getString(R.string.file_duration_minutes_seconds, inMinutes, inSeconds);
            } else {
                durationText = getString(R.string.file_duration_hours_minutes_seconds, inHours, inMinutes, inSeconds);
            }
        } else {
            durationText = "- - - -";
        }
        return durationText;
    }

    private void log (String message){
        Log.i("sho_med", message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_menu_intruder_image, menu);

        MenuItem delete = menu.findItem(R.id.delete_intruder_image);
        // Only the share entry stays visible in this viewer.
        delete.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sharing acts on the message read in onCreate; every other item falls through to the
        // default handling.
        if (id == R.id.share_intruder_image) {
            MessageSelectionHandling handling = new MessageSelectionHandling(this);
            handling.shareMessage(message);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
