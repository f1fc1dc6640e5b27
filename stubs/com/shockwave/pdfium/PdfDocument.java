/*
 * Stand-in for the Pdfium renderer library (a native PDF renderer that is not served): an opened
 * PDF file, read by PdfiumCore.
 */
package com.shockwave.pdfium;

import java.util.List;

public class PdfDocument {

    /** Width and height in points of each page, in page order. */
    final List<int[]> pageSizes;

    PdfDocument(List<int[]> pageSizes) {
        this.pageSizes = pageSizes;
    }
}
