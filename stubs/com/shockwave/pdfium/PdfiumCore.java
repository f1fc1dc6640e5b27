/*
 * Stand-in for the Pdfium renderer library (a native PDF renderer that is not served). It reads
 * the page count and each page's MediaBox from the file's page objects (uncompressed object
 * syntax only) and renders a page as a blank white sheet of that size.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        String text;
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file");
        }
        // A page without its own MediaBox inherits the first one in the file (its page tree's).
        Matcher firstBox = MEDIA_BOX.matcher(text);
        int[] defaultSize = firstBox.find() ? size(firstBox) : new int[]{612, 792};
        List<int[]> pageSizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int objectStart = text.lastIndexOf(" obj", page.start());
            int objectEnd = text.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(text.substring(Math.max(0, objectStart),
                    objectEnd < 0 ? text.length() : objectEnd));
            pageSizes.add(box.find() ? size(box) : defaultSize);
        }
        if (pageSizes.isEmpty()) {
            throw new IOException("No pages found");
        }
        return new PdfDocument(pageSizes, fd);
    }

    private static int[] size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1));
        float y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3));
        float y1 = Float.parseFloat(box.group(4));
        return new int[]{Math.round(Math.abs(x1 - x0)), Math.round(Math.abs(y1 - y0))};
    }

    /**
     * Returns the page index itself instead of the native page handle the real library returns,
     * and opens nothing.
     */
    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    public int getPageCount(PdfDocument document) {
        return document.pageSizes.size();
    }

    public int getPageWidthPoint(PdfDocument document, int pageIndex) {
        return document.pageSizes.get(pageIndex)[0];
    }

    public int getPageHeightPoint(PdfDocument document, int pageIndex) {
        return document.pageSizes.get(pageIndex)[1];
    }

    /**
     * Fills only the target rectangle with white, unlike the real library, which draws the page's
     * content into the bitmap.
     */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, white);
    }

    public void closeDocument(PdfDocument document) {
        try {
            document.fileDescriptor.close();
        } catch (IOException ignored) {
        }
    }
}
