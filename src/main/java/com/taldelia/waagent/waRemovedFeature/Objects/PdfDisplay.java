package com.taldelia.waagent.waRemovedFeature.Objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class PdfDisplay {

    private static final String TAG = "pdf_dis_utils";

    /**
     * Renders the first page at one pixel per point, e.g. a 595x842-point page gives a 595x842
     * bitmap.
     */
    public static Bitmap generateThumbnail(Context context, File file){

        Bitmap androidBitmap = null;

        PdfiumCore pdfiumCore = new PdfiumCore(context);


        final Uri uri = Uri.fromFile(file);

        ParcelFileDescriptor fd = null;
        PdfDocument pdfDocument = null;
        // get a file descriptor from the file on the user device
        try {

            fd = context.getContentResolver().openFileDescriptor(uri, "r");

            // convert the filedescriptor into an actual pdf document (that pdfium library can manipulate)
            //(document is a structure to access the contents of a pdf file,
            // a single pdf document can contain many pages,
            // a document instance holds the necessary info for multiple pages, and is usually
            // accessed through pdfdocument)

            pdfDocument = pdfiumCore.newDocument(fd);

            // get the first page of this document and render it into a bitmap
            pdfiumCore.openPage(pdfDocument, 0);

            Log.i(TAG, "NUMBER OF PAGES: " + pdfiumCore.getPageCount(pdfDocument));

            // Sizes are in PDF points of 1/72 inch, and they become the bitmap size in pixels.
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);


            androidBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // convert raw data to viewable bitmap
            pdfiumCore.renderPageBitmap(pdfDocument, androidBitmap, 0, 0, 0, width, height);

            pdfiumCore.closeDocument(pdfDocument);

            return androidBitmap;

        } catch (Exception e)
        {
            // A failure before createBitmap returns null. A failure after it returns the bitmap as
            // far as it was drawn. What was opened is closed.
            Log.i(TAG, "Exception generating pdf thumbnail");
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            } else if (fd != null) {
                try {
                    fd.close();
                } catch (IOException closeError) {
                }
            }
            return androidBitmap;
        }

    }


}
