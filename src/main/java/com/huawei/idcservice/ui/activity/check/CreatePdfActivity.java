package com.huawei.idcservice.ui.activity.check;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Start-up report: lays the StartupPDFPage views out one per A4 page and writes them with
 * PdfDocument to GlobalConstant.PDF_SAVE_PATH/&lt;sn&gt;_&lt;time&gt;.pdf (the folder the report list
 * reads).
 */
public class CreatePdfActivity extends BaseActivity {
    /**
     * A4 in PostScript points.
     */
    static final int PAGE_WIDTH = 595;

    static final int PAGE_HEIGHT = 842;

    private TextView pathText;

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
        File file = new File(GlobalConstant.PDF_SAVE_PATH, sn + "_" + BootInfo.getInstance().getDate(true) + ".pdf");
        if (writePdf(file, createPages(site))) {
            pathText.setText(getString(R.string.pdf_saved, file.getPath()));
        } else {
            ToastUtil.showToast(getResourceString(R.string.pdf_failed));
        }
    }

    private View[] createPages(CreateSiteInfo site) {
        StartupPDFPageOneView pageOne = new StartupPDFPageOneView(this, null);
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
        fill(pageOne, R.id.htbh, getIntent().getStringExtra("contractNo"));
        fill(pageOne, R.id.lxr, getIntent().getStringExtra("contractName"));
        fill(pageOne, R.id.dhhm, getIntent().getStringExtra("contractTel"));
        return new View[] {pageOne, new StartupPDFPageThreeView(this, null),
            new StartupPDFPageFourView(this, null), new StartupPDFPageFiveView(this, null),
            new StartupPDFPageSixView(this, null)};
    }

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
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < pages.length; i++) {
                View page = pages[i];
                page.measure(View.MeasureSpec.makeMeasureSpec(PAGE_WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(PAGE_HEIGHT, View.MeasureSpec.AT_MOST));
                page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
                PdfDocument.Page pdfPage =
                    document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
                Canvas canvas = pdfPage.getCanvas();
                page.draw(canvas);
                document.finishPage(pdfPage);
            }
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
