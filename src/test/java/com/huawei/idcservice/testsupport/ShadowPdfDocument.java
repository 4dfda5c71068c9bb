/*
 * Replaces PdfDocument's methods under Robolectric with a page lifecycle of startPage, finishPage
 * and writeTo. Only one page is open at a time. finishPage turns its pixels into packed RGB bytes
 * and keeps them, compressed, next to the page info. writeTo lays out all finished pages as
 * numbered objects followed by a cross-reference table. Any call after close, a second startPage
 * before finishPage, and writeTo with a page still open all throw IllegalStateException.
 */
package com.huawei.idcservice.testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Test stand-in for the PDF renderer: the test host has no native PdfDocument, so each page's
 * canvas draws on a white bitmap of the page size, and writeTo writes a minimal PDF 1.4 with one
 * page per finished page, each showing its bitmap as a Flate-compressed RGB image.
 * Apply with {@code @Config(shadows = ShadowPdfDocument.class)}.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * These are parallel lists: entry i of pageInfos and entry i of images describe the same
     * finished page, in the order the pages were finished.
     */
    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    /**
     * This is non-null only between startPage and finishPage. It enforces the one-open-page rule
     * and blocks writeTo while a page is open.
     */
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        checkOpen();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        // The bitmap is erased to white so that areas the caller never draws come out white rather
        // than transparent black.
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        // Page's constructor is not public, so it is called by reflection with a canvas over the
        // bitmap and the page info.
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        checkOpen();
        // Only the page returned by the latest startPage is accepted.
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        int width = currentBitmap.getWidth();
        int height = currentBitmap.getHeight();
        int[] pixels = new int[width * height];
        currentBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Each ARGB int is split into red, green and blue bytes by shifting, and alpha is
            // dropped. The byte cast keeps the low 8 bits, so 0xFF336699 becomes 0x33, 0x66, 0x99.
            rgb[3 * i] = (byte) (pixels[i] >> 16);
            rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
            rgb[3 * i + 2] = (byte) pixels[i];
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Try-with-resources closes the deflater, which writes the final compressed block, so
        // packed is complete only after the block ends.
        try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
            out.write(rgb);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pageInfos.add(page.getInfo());
        images.add(packed.toByteArray());
        // Page.finish is not public, so it is called by reflection to mark the page done before
        // the bitmap is recycled.
        ReflectionHelpers.callInstanceMethod(page, "finish");
        currentBitmap.recycle();
        currentBitmap = null;
        currentPage = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        checkOpen();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        ascii(pdf, "%PDF-1.4\n");
        int pages = pageInfos.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            // Object numbering is 1 for the catalog and 2 for the page tree, then three objects
            // per page: the page is 3 + 3i, its content stream 4 + 3i and its image 5 + 3i. For
            // two pages the kids are 3 and 6.
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            int w = pageInfos.get(i).getPageWidth();
            int h = pageInfos.get(i).getPageHeight();
            int page = 3 + 3 * i;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources"
                    + " << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            // The cm matrix stretches the image's unit square to w by h points before the image is
            // painted. For a 595 by 842 page the content reads "q 595 0 0 842 0 0 cm /Im0 Do Q".
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            stream(pdf, offsets, "<< /Length " + content.length + " >>", content);
            byte[] image = images.get(i);
            stream(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >>",
                    image);
        }
        // The position where the table starts is saved for startxref. Each offset was taken just
        // before its object was written, and object numbers come from the size of the offsets
        // list, so the table and the objects stay in step.
        int xref = pdf.size();
        // Entry 0 is the required head of the free list, so the count is offsets.size() + 1. Each
        // entry is exactly 20 bytes, including the trailing space and newline.
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            ascii(pdf, String.format("%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // Callers get a read-only view, which still shows pages finished later.
        return Collections.unmodifiableList(pageInfos);
    }

    @Implementation
    protected void close() {
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        currentPage = null;
        // images is cleared but pageInfos is kept, so getPages still lists the pages after close,
        // while every other call throws once closed is set.
        images.clear();
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        // The offset is recorded before writing, so it points at the object header. The object's
        // number is its position in the list, counting from 1.
        offsets.add(pdf.size());
        ascii(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] data) {
        offsets.add(pdf.size());
        ascii(pdf, offsets.size() + " 0 obj\n" + dict + "\nstream\n");
        pdf.write(data, 0, data.length);
        ascii(pdf, "\nendstream\nendobj\n");
    }

    /**
     * US-ASCII gives one byte per character, so pdf.size() stays an exact byte offset.
     */
    private static void ascii(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        pdf.write(bytes, 0, bytes.length);
    }
}
