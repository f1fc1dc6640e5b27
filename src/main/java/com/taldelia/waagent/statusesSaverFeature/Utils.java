/*
 * Helpers for the status feature. They classify a file as image or video by the MIME type
 * registered for its extension. They show a status in a dialog that plays a video or displays a
 * zoomable image, with up to three buttons. They also show short snackbar messages. The dialog is
 * built first, then sized to 65% of the screen height once it is shown.
 */
package com.taldelia.waagent.statusesSaverFeature;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.R;

import java.io.File;

public class Utils {

    public static boolean fileIsVideo(File file){
        String fileType = getFileType(file);
        // Matches any type containing "video": clip.mp4 gives extension mp4 and type video/mp4, so
        // the result is true. A file with no known type counts as neither video nor image.
        return fileType != null && fileType.contains("video");
    }

    public static boolean fileIsImage(File file){
        String fileType = getFileType(file);
        return fileType != null && fileType.contains("image");
    }

    private static String getFileType(File file){
        String fileType;
        // The File is turned into a file URI string so that MimeTypeMap can pull the extension out
        // of it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            fileType = mime.getMimeTypeFromExtension(extension);
        } else {
            fileType = null;
        }
        return fileType;
    }

    public static void showDialog_Status(final Context context, File file, String positiveText, String negativeText, String neutralText, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, DialogInterface.OnClickListener neutralClick){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        ///Build Dialog layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_alert_status_download, null);

        //Bind Dialog layout to build.

        PhotoView photoView = dialogView.findViewById(R.id.imageView);
        log("photo view is null? " + (photoView == null));
        VideoView videoView = dialogView.findViewById(R.id.videoView);
        // A video starts playing at once inside the dialog. A file that is neither video nor image
        // leaves both views visible with nothing loaded.
        if (fileIsVideo(file)){
            photoView.setVisibility(View.GONE);
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
        }
        else if (fileIsImage(file)) {
            log( "file is image ");
            videoView.setVisibility(View.GONE);
            showImage(file, photoView) ;
        }

        alertDialogBuilder
                .setPositiveButton(positiveText,positiveClick)
                .setNegativeButton(negativeText,negativeClick);

        // The neutral button is added only when a text or a listener is given. The positive and
        // negative buttons are always set.
        if (neutralText != null || neutralClick != null) alertDialogBuilder.setNeutralButton(neutralText, neutralClick);


        alertDialogBuilder.setView(dialogView);


        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's views are looked up only after show, and the container is set to
                // 65% of the screen height, for example 1300 px on a display 2000 px tall.
                View parentView = alertDialog.findViewById(R.id.parent_constraint);
                if (parentView != null) {
                    ViewGroup.LayoutParams parentParams = parentView.getLayoutParams();
                    if (parentParams != null) {
                        parentParams.height = getDialogHeight(context);
                        parentView.setLayoutParams(parentParams);
                    }
                }
            }
        });

        alertDialog.show();
    }

    private static void showImage(File file, ImageView imageView){
        try{
            log( "file is image ");
            // Tries a full-size decode first. If that throws, for example by running out of
            // memory, it retries with RGB_565, which uses two bytes per pixel instead of four. A
            // failure on the retry is not caught.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }catch(Throwable t){
            log("setting image with options");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(),options));
        }
    }

    public static void snack(Activity context, String msg) {
        if (context != null) {
            // The snackbar is attached to the window's content view. A null activity shows
            // nothing.
            Snackbar snackbar = Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    private static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int getDialogHeight(Context context){
        return (int) (getScreenHeight(context) * 0.65);
    }

    private static void log(String msg){
        MyLogClass.log("sta_ut", msg);
    }
}
