package com.huawei.idcservice.ui.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.testsupport.ShadowPdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** C7: the start-up report is written as a PDF of its five A4 pages into the report folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePdfActivityTest {
    private static final String SN = "2102311000SN07";

    @Test
    public void startupReportIsWrittenWithItsPages() throws Exception {
        CreateSiteInfo site = new CreateSiteInfo();
        site.setSncode(SN);
        site.setSiteName("Site A");
        // the extras CreateSiteFourActivity sends with the final report
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePdfActivity.class)
                .putExtra("type", false).putExtra("oneStep", site).putExtra("contractNo", "C-7")
                .putExtra("contractName", "Engineer").putExtra("contractTel", "0123456")
                .putStringArrayListExtra("checkdata", new ArrayList<>(Collections.nCopies(11, "true")));
        Robolectric.buildActivity(CreatePdfActivity.class, intent).setup();

        File[] reports = new File(GlobalConstant.PDF_SAVE_PATH).listFiles((dir, name) -> name.startsWith(SN + "_"));
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().endsWith(".pdf"));
        String pdf = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // the page tree the trailer's catalogue names: its count and each kid, an A4 page
        String pages = object(pdf, reference(object(pdf, reference(pdf.substring(pdf.lastIndexOf("trailer")), "Root")),
                "Pages"));
        assertEquals(5, Integer.parseInt(value(pages, "Count")));
        Matcher kid = Pattern.compile("(\\d+) 0 R").matcher(value(pages, "Kids"));
        int kids = 0;
        for (; kid.find(); kids++) {
            String page = object(pdf, Integer.parseInt(kid.group(1)));
            assertTrue(page, page.contains("/Type /Page ") && page.contains("/MediaBox [0 0 595 842]"));
        }
        assertEquals(5, kids);
    }

    private static String value(String dictionary, String key) {
        Matcher m = Pattern.compile("/" + key + " (\\[[^\\]]*\\]|[^/>]+)").matcher(dictionary);
        assertTrue(dictionary, m.find());
        return m.group(1).trim();
    }

    private static int reference(String dictionary, String key) {
        return Integer.parseInt(value(dictionary, key).split(" ")[0]);
    }

    private static String object(String pdf, int number) {
        int start = pdf.indexOf("\n" + number + " 0 obj");
        assertTrue("object " + number, start >= 0);
        return pdf.substring(start, pdf.indexOf("endobj", start));
    }
}
