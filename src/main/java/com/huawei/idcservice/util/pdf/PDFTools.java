/*
 * Renders Android views onto the pages of a PDF document and writes that document to a file under
 * GlobalConstant.PDF_SAVE_PATH. The constructor fills in the page settings first and then creates
 * the document, so the page width is fixed when the object is built. Callers draw pages with
 * drawViewToPage and finish with saveToFile. After saveToFile the instance no longer holds a
 * document, so every page must be drawn before saving.
 */
package com.huawei.idcservice.util.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds one PrintedPdfDocument per instance; drawViewToPage appends pages and saveToFile writes
 * every finished page to a single file and closes the document.
 */
public final class PDFTools {
    /**
     * Set to null by saveToFile, while drawViewToPage needs it non-null, so all drawing has to
     * happen before the save.
     */
    private PdfDocument pdfDocument;

    private PrintAttributes.MediaSize mediaSize;

    private PrintAttributes.Resolution resolution;

    private PrintAttributes.Margins margins;

    /**
     * -1 marks the value as unset so that initDefaults can replace it; duplexMode uses the same
     * marker.
     */
    private int colorMode = -1;

    private int duplexMode = -1;

    /**
     * Zero or less means unset, in which case initDefaults uses the display size in pixels. Every
     * page gets this width, and drawViewToPage picks the height page by page.
     */
    private int pageWidth;

    private int pageHeight;

    /**
     * File name inside the PDF save directory. While this default is unchanged, every save writes
     * to the same default.pdf.
     */
    private String fileName = "default.pdf";

    public PDFTools() {
        // Defaults must be in place first, because createDocument copies them into the print
        // attributes.
        initDefaults();
        createDocument();
    }

    /**
     * Each setting keeps any value it already has and takes a default only when unset. The
     * defaults are ISO A4 media, a 72x72 resolution, zero margins and colour mode.
     */
    private void initDefaults() {
        mediaSize = (mediaSize == null) ? PrintAttributes.MediaSize.ISO_A4
                : mediaSize;
        resolution = (resolution == null) ? new PrintAttributes.Resolution(
                "default_resolution", "pdf", 72, 72) : resolution;
        margins = (margins == null) ? new PrintAttributes.Margins(0, 0, 0, 0)
                : margins;
        colorMode = (colorMode == -1) ? PrintAttributes.COLOR_MODE_COLOR
                : colorMode;
        // Duplex mode is only touched from API level 23 (M) onward, matching the guarded builder
        // call in createDocument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            duplexMode = (duplexMode == -1) ? PrintAttributes.DUPLEX_MODE_NONE
                    : duplexMode;
        }
        Context context = MyApplication.getAppContext();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // On a 1080x1920 display with nothing preset, pageWidth becomes 1080 and pageHeight 1920.
        pageWidth = (pageWidth <= 0) ? size.x : pageWidth;
        pageHeight = (pageHeight <= 0) ? size.y : pageHeight;
        context.getResources().getDisplayMetrics();
    }

    /**
     * Combines the chosen settings into PrintAttributes and opens a PrintedPdfDocument on the
     * application context.
     */
    private void createDocument() {
        final PrintAttributes.Builder builder = new PrintAttributes.Builder()
                .setMediaSize(mediaSize).setResolution(resolution)
                .setMinMargins(margins).setColorMode(colorMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setDuplexMode(duplexMode);
        }
        Context context = MyApplication.getAppContext();
        final PrintAttributes attributes = builder.build();
        pdfDocument = new PrintedPdfDocument(context, attributes);
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    /**
     * PdfDocument allows only one open page at a time, so each call starts a page, draws the view
     * onto its canvas and finishes it before returning. The page uses the fixed pageWidth and the
     * caller's height, and pageNum is recorded as that page's number.
     */
    public void drawViewToPage(View view, int height, int pageNum) {
        PdfDocument.PageInfo pageInfo = createPageInfo(pageWidth, height, pageNum);
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        view.draw(page.getCanvas());
        pdfDocument.finishPage(page);
    }

    /**
     * Returns at once if the document was already saved. Otherwise it creates any missing
     * directories and the file, then writes all finished pages to it. IO failures are only logged,
     * and the document is closed whatever the outcome.
     */
    public void saveToFile() {
        if (pdfDocument == null) {
            return;
        }
        // With the default name the path is PDF_SAVE_PATH, then the platform separator, then
        // default.pdf.
        String filePath = GlobalConstant.PDF_SAVE_PATH + File.separator + fileName;
        try {
            File newFile = new File(filePath);
            if (!newFile.exists()) {
                File parent = newFile.getParentFile();
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        Log.e("", "Failed to create PDF file-dir");
                    }
                }
                if (!newFile.createNewFile()) {
                    Log.e("", "Failed to create PDF file");
                }
            }
            // try-with-resources closes the stream even when writeTo throws.
            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                pdfDocument.writeTo(fos);
            }
        } catch (IOException e) {
            Log.e("", e.getMessage());
        } finally {
            // the document is written once; closing frees its native pages
            pdfDocument.close();
            // Clearing the field makes a second saveToFile call return early rather than use a
            // closed document.
            pdfDocument = null;
        }
    }

    /**
     * Width and height are in PostScript points, as PdfDocument.PageInfo expects.
     */
    private PdfDocument.PageInfo createPageInfo(int width, int height, int pageNum) {
        return new PdfDocument.PageInfo.Builder(width, height, pageNum).create();
    }
}
