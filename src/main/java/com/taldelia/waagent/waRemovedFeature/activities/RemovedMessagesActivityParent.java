/*
 * Abstract activity that shows one sender's stored messages, starting from a WAMessage passed in
 * the launching intent. onCreate applies the theme, binds views, and reads the passed message to
 * fill the profile picture and toolbar title. It then loads that sender's messages through
 * MonitoredMessageRetriever and switches the empty view. getFinalData groups a message list into
 * per-date buckets. Selection callbacks show or hide the share and delete menu items assigned in
 * onCreateOptionsMenu and keep the long-clicked message in myMessage. A media click opens
 * ShowRemovedMediaActivity with that message.
 */
package com.taldelia.waagent.waRemovedFeature.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Objects.MessageSelectionHandling;
import com.taldelia.waagent.waRemovedFeature.Objects.RemovedMessagesByDate;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.adapters.MessageClickListener;
import com.taldelia.waagent.waRemovedFeature.savingUtils.MonitoredMessageRetriever;

import java.util.ArrayList;

public abstract class RemovedMessagesActivityParent extends AppCompatActivity implements MessageClickListener, MessageSelectionHandling.MessageSelectionHandlingToRemovedMessageActivity {

    /**
     * Holds an empty list until onCreate replaces it with the retriever's result. That result may
     * be null, which setEmptyViewVisibility treats as empty.
     */
    private ArrayList<WAMessage> messagesOfThisSender = new ArrayList<>();
    private MonitoredMessageRetriever retriever;

    TextView emptyView;

    Toolbar toolbar;
    TextView title_toolbar;
    ConstraintLayout toolbarConstraint;
    ImageView back_arrow;
    private ImageView profilePicPlaceHolder, profilePicBitmap;

    private String senderName;


    /**
     * Stays -1 until onCreate reads the current theme, so onResume always sees the value read at
     * creation.
     */
    private int activeTheme = -1;


    @Override
    protected void onResume() {
        GeneralUtilsParent.updateActivityTheme(this, activeTheme);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read and applied before super.onCreate and setContentView, so the inflated
        // layout is styled with it.
        activeTheme = GeneralUtilsParent.getActiveTheme(this);
        String test = "create";
        log(test);
        setTheme(activeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removed_messages);

        // Must run before setupProfilePic and setupToolbar, which write to the view fields bound
        // here.
        initViews();

        retriever = new MonitoredMessageRetriever(this);

        WAMessage message = getPassedMessage();

        setupProfilePic(message);


        boolean isNull = message == null;
        log("is passed messsage null? " + isNull);
        senderName = message.getSender();

        setupToolbar(senderName);

        // The lookup is by the sender's name string taken from the passed message.
        messagesOfThisSender = retriever.getFinalMessagesOfThisSender(senderName);

        // show empty view if necessary
        setEmptyViewVisibility();
    }

    /**
     * Swaps in the decoded picture only when the message has a bitmap string and it decodes to a
     * non-null Bitmap. In every other case the placeholder stays visible as laid out.
     */
    private void setupProfilePic(WAMessage message){
        // setup profile picture
        String bitmapString = message.getSenderBitmapString();
        if (bitmapString!=null){
            Bitmap bitmap = GeneralUtilsParent.getBitmapFromString(bitmapString);
            if (bitmap!=null){
                profilePicBitmap.setVisibility(View.VISIBLE);
                profilePicBitmap.setImageBitmap(bitmap);
                profilePicPlaceHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns each distinct human-readable date in the order it is first seen. For example,
     * messages dated Mon, Tue, Mon give [Mon, Tue]. The contains check scans the list, so the cost
     * grows with messages times distinct dates.
     */
    private ArrayList<String> getMessagesDates(ArrayList<WAMessage> messages) {
        ArrayList<String> dates = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            String dateString = messages.get(i).getMessageHumanDate(this);
            if (!dates.contains(dateString))
                dates.add(dateString);
        }
        return dates;
    }

    /**
     * Keeps only messages whose human date string equals the given one, preserving their original
     * order.
     */
    private RemovedMessagesByDate getMessagesOfCertainDate(ArrayList<WAMessage> messages, String date) {
        ArrayList<WAMessage> dateMessages = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            WAMessage message = messages.get(i);
            if (message.getMessageHumanDate(this).equals(date))
                dateMessages.add(message);
        }
        return new RemovedMessagesByDate(date, dateMessages);
    }

    /**
     * Builds one RemovedMessagesByDate per distinct date, in first-seen order. For example,
     * m1(Mon), m2(Tue), m3(Mon) yields [Mon: m1, m3] and [Tue: m2]. An empty input gives an empty
     * list, and the full list is rescanned once per date.
     */
    public ArrayList<RemovedMessagesByDate> getFinalData(ArrayList<WAMessage> messages) {
        ArrayList<String> dates = getMessagesDates(messages);
        ArrayList<RemovedMessagesByDate> finalMessagesWithDates = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            RemovedMessagesByDate myRemovedMessages = getMessagesOfCertainDate(messages, dates.get(i));
            finalMessagesWithDates.add(myRemovedMessages);
        }
        return finalMessagesWithDates;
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

    /**
     * Reads the WAMessage stored under the intent_extra_sender_name key. Returns null when the
     * intent has no extras or that key is absent.
     */
    public WAMessage getPassedMessage() {
        WAMessage message = null;
        Bundle extras;
        extras = getIntent().getExtras();
        if (extras != null) {
            message = (WAMessage) extras.get(getString(R.string.intent_extra_sender_name));
        }
        return message;
    }

    private void initViews() {
        emptyView = findViewById(R.id.emptyView);
        toolbar = findViewById(R.id.myToolbar);
        title_toolbar = findViewById(R.id.title_toolbar);
        toolbarConstraint = findViewById(R.id.toolbarConstraint);
        back_arrow = findViewById(R.id.back_arrow);
        profilePicPlaceHolder = findViewById(R.id.profilePic);
        profilePicBitmap = findViewById(R.id.profilePicBitmap);
    }

    /**
     * The smooth scroll is posted 500 ms later rather than run right after setAdapter, giving the
     * list time to lay out its rows before scrolling to lastPosition.
     */
    private void setupRecyclerView(final RecyclerView recyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, final int lastPosition) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                recyclerView.smoothScrollToPosition(lastPosition);
            }
        }, 500);
    }

    /**
     * A null list or one with zero messages shows the empty view; one or more messages hide it.
     */
    private void setEmptyViewVisibility() {
        if (messagesOfThisSender == null || messagesOfThisSender.size() < 1)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }



    /**
     * Assigned only in onCreateOptionsMenu; onLongClick and onNoSelection dereference them
     * afterwards.
     */
    private MenuItem shareMenuItem;
    private MenuItem deleteMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Reuses a menu resource with share and delete entries; both start hidden until a message
        // is selected.
        menuInflater.inflate(R.menu.options_menu_intruder_image, menu);

        shareMenuItem = menu.findItem(R.id.share_intruder_image);
        deleteMenuItem = menu.findItem(R.id.delete_intruder_image);

        shareMenuItem.setVisible(false);
        deleteMenuItem.setVisible(false);

        return true;
    }

    @Override
    public void onLongClick(WAMessage message) {
        log("MESSAGE HAS BEEN SELECTED");
        boolean isNull = message == null;
        log("message is null? " + isNull);
        shareMenuItem.setVisible(true);
        deleteMenuItem.setVisible(true);
        myMessage = message;
    }

    @Override
    public void onMediaClicked(WAMessage message) {
        goToImageDisplayActivity(message);
    }

    @Override
    public void onNoSelection() {
        shareMenuItem.setVisible(false);
        deleteMenuItem.setVisible(false);
    }

    private void goToImageDisplayActivity(WAMessage message){
        Intent intent = new Intent(this, ShowRemovedMediaActivity.class);
        // The key matches the one ShowRemovedMediaActivity.getMessageFromIntent reads back.
        intent.putExtra(getString(R.string.intent_extra_key_sending_message_to_show_media), message);
        this.startActivity(intent);
    }

    @Override
    public void onLastSenderMessage() {
        finish();
    }

    // utils

    private void log(String message) {
        MyLogClass.log("act_rem_mgs_parent", message);
    }

    /**
     * The last long-clicked message. It is null until onLongClick runs and is not reset by
     * onNoSelection.
     */
    public WAMessage myMessage = null;
}
