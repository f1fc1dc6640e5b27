/*
 * Binds one day's messages, sorted by posting time, into the rows of a RecyclerView, choosing a
 * layout per file kind. onBindViewHolder first sets the selection elevation and the click
 * handlers, then dispatches on the view type code to one configureView_ method, and last applies
 * the speech-bubble background. The only mutable shared state is selectedPosition: a long click
 * sets it and redraws every row, and a plain click on the raised row clears it. Locked messages
 * show a countdown with an unlock link built by getUnlockAfterText, and locked files get
 * placeholder art and, optionally, a blurred body.
 */
package com.taldelia.waagent.pro.waRemovedFeature.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.pro.R;
import com.taldelia.waagent.waRemovedFeature.Objects.BlurredImageRetriever;
import com.taldelia.waagent.waRemovedFeature.Objects.MyExoPlayer;
import com.taldelia.waagent.waRemovedFeature.Objects.PdfDisplay;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.adapters.MessageClickListener;
import com.taldelia.waagent.waRemovedFeature.adapters.RemovedMessagesChildAdapterParent;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_file_blurred;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_other_files_types;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_pdf;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_video;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.ViewHolderMessageWithImage;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.ViewHolderMessageWithoutFiles;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.ViewHolder_MessageWithVoiceNote;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.MessageFileTypesConstants;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class RemovedMessagesChildAdapter extends RemovedMessagesChildAdapterParent {
    private final Activity activity;
    private final List<WAMessage> message_list;
    private final MessageClickListener messageClickListener;
    /**
     * Holds the adapter position of the long-clicked row. onBindViewHolder compares every bound
     * position against it to decide which row is raised.
     */
    private int selectedPosition = -1; // no selection = -1
    private final BlurredImageRetriever blurredImageRetriever;

    public RemovedMessagesChildAdapter(Activity ctx, List<WAMessage> messageList, MessageClickListener messageClickListener) {
        super(ctx, messageList, messageClickListener);
        this.activity = ctx;
        // Sorts the caller's list in place, in ascending posting time, so the caller sees the new
        // order too. Collections.sort is stable, so messages with equal times keep their previous
        // relative order.
        Collections.sort(messageList, new Comparator<WAMessage>() {
            @Override
            public int compare(WAMessage u1, WAMessage u2) {
                return Long.compare(u1.getPostingTime(), u2.getPostingTime());
            }
        });
        this.message_list = messageList;
        this.messageClickListener = messageClickListener;
        LayoutInflater.from(ctx);
        blurredImageRetriever = new BlurredImageRetriever(ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        log("on bind called");
        // With an empty list nothing is bound, so the holder keeps whatever it last showed.
        if (message_list.size() > 0) {

            // Holders are recycled, so every row must be set explicitly. The selected row is
            // raised to 50 and every other row is reset to 0, which stops a reused holder from
            // keeping an old raised state.
            if (selectedPosition == position) {
                log("set elevation 50");
                holder.itemView.setElevation(50f);
            } else {
                log("set elevation 0");
                holder.itemView.setElevation(0f);
            }


            // The listener captures the position from this bind. It records that position as
            // selected, reports the message, and calls notifyDataSetChanged so the previously
            // raised row is rebound at elevation 0. Returning true consumes the event, so the
            // click listener does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    log("long clicked called");
                    WAMessage message = message_list.get(position);
                    selectedPosition = position;
                    messageClickListener.onLongClick(message);
                    notifyDataSetChanged();
                    return true;
                }
            });



            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("on click called ");

                    // A positive elevation marks this row as the selected one. Clicking it
                    // therefore deselects it and reports onNoSelection before any media handling
                    // runs.
                    if (holder.itemView.getElevation() > 0) {
                        holder.itemView.setElevation(0f);
                        selectedPosition = -1;
                        messageClickListener.onNoSelection();
                    }
                    // Only image and video rows report media clicks here. PDF and other file rows
                    // attach their own listeners to inner views in their configure methods.
                    if (holder instanceof ViewHolderMessageWithImage
                            || holder instanceof VH_message_with_video) {
                        log("media clicked");
                        WAMessage message = message_list.get(position);
                        messageClickListener.onMediaClicked(message);
                    }
                }
            });


            // View type codes: 0 no file, 1 image, 10 locked (blurred) file, 2 voice note, 3
            // video, 4 PDF, 5 any other file. Each cast relies on the code matching the holder
            // class that was created for it. An unknown code configures nothing, but the row still
            // gets its background below.
            switch (holder.getItemViewType()) {
                case 0:
                    configureView_NoFiles((ViewHolderMessageWithoutFiles) holder, position);
                    break;

                case 1: // image view
                    log("image file view holder");
                    configureView_ImageFileType((ViewHolderMessageWithImage) holder, position);
                    break;

                case 10: // file blurred
                    configureView_fileBlurred((VH_message_with_file_blurred) holder, position);
                    break;
                case 2: // voice note
                    configureView_voiceNoteFile((ViewHolder_MessageWithVoiceNote) holder, position);
                    break;
                case 3: // video
                    configureView_videoFile((VH_message_with_video) holder, position);
                    break;
                case 4:
                    configureView_pdfFile((VH_message_with_pdf) holder, position);
                    break;
                case 5:
                    configureView_anyFileType((VH_message_with_other_files_types) holder, position);
                    break;
            }

            Drawable newCardBackground;
            // The first message in the list gets the incoming bubble and all later ones get the
            // ordinary bubble. Both drawables are resolved from theme attributes, so they follow
            // the current theme.
            if (position == 0) {
                newCardBackground = GeneralUtilsParent.getDrawableFromAttrs(activity,
                        R.attr.incoming_speech_bubble);
            } else {
                newCardBackground = GeneralUtilsParent.getDrawableFromAttrs(activity,
                        R.attr.speech_bubble_drawable);
            }

            holder.itemView.setBackground(newCardBackground);
        }
    }

    /**
     * Shows a locked file: a placeholder image chosen by file type replaces the real content, and
     * the unlock layout is made visible.
     */
    private void configureView_fileBlurred(VH_message_with_file_blurred holder, int position) {
        log("configure blurring");
        WAMessage message = message_list.get(position);

        holder.postingTime.setText(message.getMessageTimeInDate());
        holder.msgBody.setText(message.getMessageBody());


        // The retriever returns a drawable resource id chosen from the message's file type. Glide
        // loads it using the application context, so the load is not bound to the activity's
        // lifecycle.
        int imageId = blurredImageRetriever.getImageForMessageFileType(message);
        Glide.with(activity.getApplicationContext())
                .load(imageId)
                .fitCenter()
                .into(holder.imageView);


        holder.upgradeToUnlockLayout.setVisibility(View.VISIBLE);
        SpannableString spannableString = getUnlockAfterText(message);
        holder.remainingTime.setText(spannableString);
        // LinkMovementMethod is required for the link span inside the countdown text to respond to
        // taps.
        holder.remainingTime.setMovementMethod(LinkMovementMethod.getInstance());



        /*
        Blur the message body if the option is enabled
         */
        if (blurredImageRetriever.showHideBody()) {
            blurTextView(holder.msgBody);
        }


    }


    /**
     * Decodes the whole image file on the calling thread and shows it. If decoding fails,
     * BitmapFactory returns null and the image view is cleared.
     */
    private void configureView_ImageFileType(ViewHolderMessageWithImage holder, int position) {
        WAMessage message = message_list.get(position);

        holder.postingTime.setText(message.getMessageTimeInDate());
        holder.msgBody.setText(message.getMessageBody());

        final File messageFile = message.getFile(activity);
        Uri messageUri = Uri.fromFile(messageFile);
        Bitmap myBitmap = BitmapFactory.decodeFile(messageFile.getAbsolutePath());
        holder.imageView.setImageBitmap(myBitmap);

        /*
        Gone unlock text area
         */
        holder.upgradeToUnlockLayout.setVisibility(View.GONE);

    }

    /**
     * Both the icon and the body open the file through the same listener. The label shows the
     * file's extension, e.g. "report.docx" gives "docx", and a name with no dot gives an empty
     * string.
     */
    private void configureView_anyFileType(VH_message_with_other_files_types holder, int position) {
        WAMessage messageObj = message_list.get(position);
        holder.postingTime.setText(messageObj.getMessageTimeInDate());
        holder.msgBody.setText(messageObj.getMessageBody());

        final File messageFile = messageObj.getFile(activity);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtilsParent.openAnyFile(activity, messageFile);
            }
        };

        holder.imageView.setOnClickListener(onClickListener);
        holder.msgBody.setOnClickListener(onClickListener);

        String fileExt = FilenameUtils.getExtension(messageFile.getAbsolutePath());
        holder.file_extension.setText(fileExt);

    }


    /**
     * Shows a thumbnail rendered from the PDF. Tapping the thumbnail hands the file to an external
     * viewer through openPDFFile.
     */
    private void configureView_pdfFile(VH_message_with_pdf holder, int position) {
        WAMessage messageObject = message_list.get(position);
        holder.postingTime.setText(messageObject.getMessageTimeInDate());
        holder.msgBody.setText(messageObject.getMessageBody());

        Context appContext = activity.getApplicationContext();
        File messageFile = messageObject.getFile(appContext);
        Bitmap generatedImage = PdfDisplay.generateThumbnail(appContext, messageFile);
        holder.imageView.setImageBitmap(generatedImage);


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPDFFile(messageFile);
            }
        });


    }

    private void openPDFFile(File messageFile) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        // A content URI from the app's FileProvider authority is used instead of a file URI. The
        // read-grant flag lets the chosen app open the file.
        Uri uri = FileProvider.getUriForFile(activity, GeneralUtilsParent.FILE_PROVIDER_AUTHORITY, messageFile);
        myIntent.setDataAndType(uri, MessageFileTypesConstants.FILE_TYPE_PDF);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick a viewer. If no activity can handle the intent, the
        // ActivityNotFoundException is turned into a long toast.
        Intent chooser = Intent.createChooser(myIntent, activity.getString(R.string.open_file_text));
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            GeneralUtilsParent.toastLong(activity, R.string.no_app_found_to_open_file);
        }
    }

    /**
     * Only the video thumbnail is set here. Taps on a video row go through the media-click path in
     * onBindViewHolder.
     */
    private void configureView_videoFile(VH_message_with_video holder, int position) {
        WAMessage messageObj = message_list.get(position);
        holder.postingTime.setText(messageObj.getMessageTimeInDate());
        holder.msgBody.setText(messageObj.getMessageBody());

        File file = messageObj.getFile(activity);
        Bitmap videoThumbnail = LayoutGeneralUtils.getVideoThumbnail(file);
        // Wrapping the bitmap with the activity's resources lets the drawable scale it for the
        // screen density.
        Drawable imageDrawable = new BitmapDrawable(activity.getResources(), videoThumbnail);
        holder.imageView.setImageDrawable(imageDrawable);

    }


    /**
     * Shows the total duration of the voice note, then attaches a new player, created on each
     * bind, to the holder's control view.
     */
    private void configureView_voiceNoteFile(ViewHolder_MessageWithVoiceNote holder, int position) {
        WAMessage message = message_list.get(position);
        holder.postingTime.setText(message.getMessageTimeInDate());

        Context appContext = activity.getApplicationContext();
        File file = message.getFile(appContext);
        long durationMilliSeconds = message.getFileDurationUnprocessed(file);

        holder.durationTextView.setText(GeneralUtilsParent.getDurationFromMilliSeconds(activity, durationMilliSeconds));


        MyExoPlayer myExoPlayer = new MyExoPlayer();
        myExoPlayer.prepareAudioPlaying(appContext, file, holder.playerControlView);


        log("set progress update listener");


        // Set the progress update listener to update the TextView when the progress changes
        holder.playerControlView.setProgressUpdateListener(new PlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long duration) {
                if (position > 0) {
                    // Update the TextView to display the current progress
                    holder.durationTextView.setText(GeneralUtilsParent.getDurationFromMilliSeconds(activity, position));
                }
            }
        });
    }


    /**
     * Shows a text-only row. A message that has a file but no file name gets a hint line appended
     * under its body.
     */
    private void configureView_NoFiles(ViewHolderMessageWithoutFiles holder, int position) {
        WAMessage messageObj = message_list.get(position);
        holder.postingTime.setText(messageObj.getMessageTimeInDate());

        if (messageObj.hasAFile() && messageObj.getFileName() == null) {
            // file name is null - the file cannot be previewed
            String noFileText = activity.getString(R.string.noMessageFileHint);
            String msgBodyText = messageObj.getMessageBody();
            // The hint goes on its own line. For body "Hi", the span starts at index 3, just after
            // "Hi\n", and runs to the end of the string.
            msgBodyText += "\n" + noFileText;

            int foregroundColor = activity.getResources().getColor(R.color.paleWhite);
            int startOfNoFileText = msgBodyText.indexOf(noFileText);
            int endOfNoFileText = msgBodyText.length();

            SpannableString spannableString = new SpannableString(msgBodyText);
            // Only the appended hint is shrunk and recolored; the body before it keeps its default
            // style.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.87f); // 87% size relative to the default text size
            spannableString.setSpan(sizeSpan, startOfNoFileText, endOfNoFileText, 0);
            spannableString.setSpan(new ForegroundColorSpan(foregroundColor), startOfNoFileText, endOfNoFileText, 0);
            holder.msgBody.setText(spannableString);
        } else {
            holder.msgBody.setText(messageObj.getMessageBody());
        }


        // Linkify.ALL turns web URLs, email addresses and phone numbers in the body into tappable
        // links.
        Linkify.addLinks(holder.msgBody, Linkify.ALL);


        // A message that should not be shown yet has its whole body text replaced by the unlock
        // countdown. currentTextSize is used only for the log line.
        if (!messageObj.shouldShow(activity)) {
            log("message should not shown");
            log("append spann string");
            SpannableString spannableString = getUnlockAfterText(messageObj);
            int currentTextSize = holder.msgBody.getText().toString().length();
            int oneRowLimit = spannableString.length();

            log("current text length: " + String.valueOf(currentTextSize));
            holder.msgBody.setText(spannableString);
            holder.msgBody.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Every adapter log line goes under the tag "del_ada".
     */
    private void log(String msg) {
        MyLogClass.log("del_ada", msg);
    }

    /**
     * Applies a blur mask filter to the view's text paint. The layer is switched to software
     * because BlurMaskFilter is not drawn under hardware acceleration.
     */
    private void blurTextView(TextView textView) {
        log("blur text view");
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The blur radius scales with the font: for example, 42 px text gets a 14 px radius.
        float textSize = textView.getTextSize() /3;
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(textSize, BlurMaskFilter.Blur.NORMAL);
        textView.getPaint().setMaskFilter(blurMaskFilter);
    }

    /**
     * Builds the countdown text for a locked message, with its unlock phrase turned into a
     * hyperlink.
     */
    @Override
    public SpannableString getUnlockAfterText(WAMessage messageObj) {
        // Computes the time left as the show time minus now. For example, a show time 90,000 ms
        // ahead passes 90 seconds to the duration formatter.
        long showTime = messageObj.getShowTime() - System.currentTimeMillis();
        String durationTimeString = GeneralUtilsParent.getDurationFromMilliSeconds(activity, showTime);
        String linkText = activity.getString(R.string.unlock_now_text);
        String completeMsg = activity.getString(R.string.unlock_after_in_messages_list,
                durationTimeString, linkText);
        // Only the part of the message that matches linkText becomes the link. Both strings come
        // from resources, so the formatted message must contain linkText unchanged.
        return GeneralUtilsParent.hyperLinkPartOfText(activity, completeMsg, linkText, null);
    }





}
