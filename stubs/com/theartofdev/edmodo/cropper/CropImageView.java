/*
 * Stand-in for the Android Image Cropper library: shows the image and crops it to a fixed crop
 * window, the largest square in its centre (the real one lets the user move the window).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Loads the image after the current message; a null, empty or unreadable Uri shows nothing.
     */
    public void setImageUriAsync(final Uri uri) {
        post(new Runnable() {
            @Override
            public void run() {
                bitmap = null;
                if (uri != null && !Uri.EMPTY.equals(uri)) {
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
                setImageBitmap(bitmap);
            }
        });
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * The part of the image inside the crop window, or null before an image is loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static class CropResult {
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }
}
