/*
 * Builds a start-up report PDF from intent extras. initEvents names the file after the SN, or
 * "report", plus BootInfo's date. createPages then fills five detached page views. writePdf
 * measures each view to the A4 width, draws it onto its own PdfDocument page and writes the file.
 * The screen shows the saved path or a failure toast. Page fields are set only for values that are
 * present, so a missing extra leaves the layout's own text.
 */
package com.huawei.idcservice.ui.activity.check;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.entity.UpsSystemDeBug;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start-up report: lays the StartupPDFPage views (startup_pdf_pages) out one per A4 page and writes them with
 * PdfDocument to GlobalConstant.PDF_SAVE_PATH/&lt;sn&gt;_&lt;time&gt;.pdf (the folder the report list
 * reads).
 */
public class CreatePdfActivity extends BaseActivity {
    /**
     * A4 in PostScript points.
     */
    static final int PAGE_WIDTH = 595;

    /**
     * Used both as the page height and as the AT_MOST limit when the views are measured, so a view
     * asking for more gets at most this height.
     */
    static final int PAGE_HEIGHT = 842;

    /**
     * Shows where the report was saved; it is left unchanged when writing fails.
     */
    private TextView pathText;

    /**
     * The report's pages as last written.
     */
    View[] pages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_pdf;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.create_pdf_layout;
    }

    @Override
    protected void initViews() {
        pathText = (TextView) findViewById(R.id.tv_pdf_path);
    }

    @Override
    protected void initEvents() {
        CreateSiteInfo site = (CreateSiteInfo) getIntent().getSerializableExtra("oneStep");
        String sn = (site == null || site.getSncode() == null) ? "report" : site.getSncode();
        // FileOutputStream truncates an existing file, so a second report with the same SN and
        // date string replaces the first.
        File file = new File(GlobalConstant.PDF_SAVE_PATH, sn + "_" + BootInfo.getInstance().getDate(true) + ".pdf");
        pages = createPages(site);
        // Writing happens inside initEvents, so the path text or toast appears only after the
        // whole PDF has been written.
        if (writePdf(file, pages)) {
            pathText.setText(getString(R.string.pdf_saved, file.getPath()));
        } else {
            ToastUtil.showToast(getResourceString(R.string.pdf_failed));
        }
    }

    /**
     * The pages of startup_pdf_pages, filled from what CreateSiteFourActivity hands over: the site
     * and contract, the debug lists read from the device, the installation checks, the function
     * tests, the conclusion, the debug user, the UPS version and the two signatures.
     */
    private View[] createPages(CreateSiteInfo site) {
        // Inflated with a null root, the pages are never attached to a window and get their size
        // only from the measure call in writePdf.
        View pages = LayoutInflater.from(this).inflate(R.layout.startup_pdf_pages, null);
        // The layout's pdf_page_one must be a StartupPDFPageOneView, or this cast throws;
        // pdf_page_six is likewise cast below.
        StartupPDFPageOneView pageOne = (StartupPDFPageOneView) pages.findViewById(R.id.pdf_page_one);
        // the cover shows the site and the contract, as the FM800 report cover does
        if (site != null) {
            fill(pageOne, R.id.jdmc, site.getSiteName());
            fill(pageOne, R.id.qydqb, site.getAreaName());
            fill(pageOne, R.id.dbc, site.getRepresentativeOffice());
            fill(pageOne, R.id.kh, site.getClient());
            fill(pageOne, R.id.jdowner, site.getSiteOwner());
            fill(pageOne, R.id.dizhi, site.getAddress());
            fill(pageOne, R.id.weihu, site.getMaintain());
            fill(pageOne, R.id.sbsnm, site.getSncode());
            fill(pageOne, R.id.sblx, site.getProductType());
        }
        // The contract fields come straight from the extras, so they are filled even when no site
        // was passed.
        fill(pageOne, R.id.htbh, getIntent().getStringExtra("contractNo"));
        fill(pageOne, R.id.lxr, getIntent().getStringExtra("contractName"));
        fill(pageOne, R.id.dhhm, getIntent().getStringExtra("contractTel"));

        View pageThree = pages.findViewById(R.id.pdf_page_three);
        fill(pageThree, R.id.tv_pdf_system_debug, section(R.string.commission2_report_system_debug, "systemDeBugList"));
        fill(pageThree, R.id.tv_pdf_battery_debug, section(R.string.commission2_report_battery_debug, "batteryDeBugList"));

        View pageFour = pages.findViewById(R.id.pdf_page_four);
        fill(pageFour, R.id.tv_pdf_operating, section(R.string.commission2_report_operating, "operationalDeBugList"));
        // One numbered line per check, e.g. ["true", "false", null] gives "1. " + yes, "2. " + no,
        // "3. " + no in the app's language, because only the exact string "true" counts as yes.
        StringBuilder checks = new StringBuilder(getString(R.string.commission2_report_installation));
        List<String> checkData = getIntent().getStringArrayListExtra("checkdata");
        // A null list is handled by the loop condition and leaves just the title line.
        for (int i = 0; checkData != null && i < checkData.size(); i++) {
            checks.append('\n').append(i + 1).append(". ")
                .append(getString("true".equals(checkData.get(i)) ? R.string.yes : R.string.no));
        }
        fill(pageFour, R.id.tv_pdf_installation, checks.toString());

        // the conclusion and the signatures, which SignatureActivity stored encrypted
        View pageFive = pages.findViewById(R.id.pdf_page_five);
        fill(pageFive, R.id.tv_pdf_conclusion, getString(R.string.commission2_report_conclusion) + "\n"
            + StringUtils.trimToEmpty(getIntent().getStringExtra("conclusion")));
        fill(pageFive, R.id.tv_pdf_debug_user, getString(R.string.commission2_report_debug_user,
            StringUtils.trimToEmpty(getIntent().getStringExtra("debugUser"))));
        fill(pageFive, R.id.tv_pdf_version, getString(R.string.commission2_report_version,
            StringUtils.trimToEmpty(getIntent().getStringExtra("upsversion"))));
        fill(pageFive, R.id.tv_pdf_engineer_signature, getString(R.string.commission2_report_engineer_signature));
        fill(pageFive, R.id.tv_pdf_user_signature, getString(R.string.commission2_report_user_signature));
        // The extra keys, including the spelling userSignatuer, must match what the sending screen
        // puts in the intent, or no signature image is loaded.
        CryptUtils.loadEncryptedImage(getIntent().getStringExtra("engineSignature"),
            (ImageView) pageFive.findViewById(R.id.iv_pdf_engineer_signature),
            getIntent().getStringExtra("engineSignaturePsw"), true);
        CryptUtils.loadEncryptedImage(getIntent().getStringExtra("userSignatuer"),
            (ImageView) pageFive.findViewById(R.id.iv_pdf_user_signature), getIntent().getStringExtra("userPsw"), true);

        // the six function tests (passed: the app's yes in its language, as StartupParamActivity stores
        // it, or the "是" the device read and the form store), unanswered ones left blank
        StartupPDFPageSixView pageSix = (StartupPDFPageSixView) pages.findViewById(R.id.pdf_page_six);
        List<UpsSystemDeBug> tests = debugList("systemFunctionTestList");
        List<Boolean> results = new ArrayList<>();
        // Always yields six entries: test i's result when it exists, else null. With four tests,
        // entries 4 and 5 are null. A value other than the two yes strings, null included, gives
        // false.
        for (int i = 0; i < 6; i++) {
            results.add(i < tests.size()
                ? Arrays.asList(getString(R.string.yes), "是").contains(tests.get(i).getValue()) : null);
        }
        pageSix.setValue(results);
        // The array order decides the PDF page numbers in writePdf, so pageThree becomes page 2,
        // pageFour page 3, and so on.
        return new View[] {pageOne, pageThree, pageFour, pageFive, pageSix};
    }

    /**
     * A title line, then one "id: value" line per item of a debug list extra.
     */
    private String section(int title, String extra) {
        // E.g. items with infoIDs 1 and 2 and values "a" and "b" give "Title\n1: a\n2: b"; an
        // empty or missing list gives the title alone.
        StringBuilder text = new StringBuilder(getString(title));
        for (UpsSystemDeBug item : debugList(extra)) {
            text.append('\n').append(item.getInfoID()).append(": ").append(item.getValue());
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private List<UpsSystemDeBug> debugList(String extra) {
        // Anything that is not a List, null included, yields an empty list; the element type is
        // not checked here, so a wrong element only fails when it is read as UpsSystemDeBug.
        Serializable list = getIntent().getSerializableExtra(extra);
        return list instanceof List ? (List<UpsSystemDeBug>) list : new ArrayList<UpsSystemDeBug>();
    }

    /**
     * Null text keeps the layout's default; the id must exist on the page and be a TextView, or
     * this throws.
     */
    private static void fill(View page, int id, String text) {
        if (text != null) {
            ((TextView) page.findViewById(id)).setText(text);
        }
    }

    /**
     * One page per view; false when the file cannot be written.
     */
    static boolean writePdf(File file, View[] pages) {
        File dir = file.getParentFile();
        // A parent folder that cannot be created ends the write before any page is built.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < pages.length; i++) {
                View page = pages[i];
                // The width is forced to exactly 595 points and the height is capped at 842;
                // layout then places the view at its measured size, which draw needs, since a
                // detached view has no size of its own.
                page.measure(View.MeasureSpec.makeMeasureSpec(PAGE_WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(PAGE_HEIGHT, View.MeasureSpec.AT_MOST));
                page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
                // Pages are numbered from 1 in array order.
                PdfDocument.Page pdfPage =
                    document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
                Canvas canvas = pdfPage.getCanvas();
                page.draw(canvas);
                document.finishPage(pdfPage);
            }
            // try-with-resources closes the stream even when writeTo throws, and the finally block
            // closes the document on every path, success included.
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return true;
        } catch (IOException e) {
            Log.d("", "pdf not written");
            return false;
        } finally {
            document.close();
        }
    }
}
