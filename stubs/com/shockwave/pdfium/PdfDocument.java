/*
 * Stand-in for the Pdfium renderer library (a native PDF renderer that is not served): an opened
 * PDF file, read by PdfiumCore.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import java.util.List;

public class PdfDocument {

    /** Width and height in points of each page, in page order. */
    final List<int[]> pageSizes;
    /** The file the document was opened from; closing the document closes it. */
    final ParcelFileDescriptor fileDescriptor;

    PdfDocument(List<int[]> pageSizes, ParcelFileDescriptor fileDescriptor) {
        this.pageSizes = pageSizes;
        this.fileDescriptor = fileDescriptor;
    }
}
