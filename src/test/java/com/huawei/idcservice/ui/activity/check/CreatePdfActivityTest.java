/*
 * Checks that the report screen writes the start-up report and that the file is correct. Two
 * signatures are made through SignatureActivity under the current site's project, and their paths
 * and passwords go into the intent along with the debug lists, the checks and the conclusion.
 * Setting up CreatePdfActivity writes the file under GlobalConstant.PDF_SAVE_PATH. The test reads
 * the file back as Latin-1 text and follows the trailer's Root to the page tree with the small
 * regex helpers value, reference and object. It checks the text of the views in activity.pages,
 * then inflates the fourth page's image to RGB and counts dark pixels inside the signature views'
 * rectangles.
 */
package com.huawei.idcservice.ui.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.entity.UpsSystemDeBug;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.testsupport.ShadowPdfDocument;
import com.huawei.idcservice.ui.activity.signature.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * C7: the start-up report is written as a PDF of its five A4 pages into the report folder, built
 * from what CreateSiteFourActivity hands over: debug values, checks, conclusion and signatures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePdfActivityTest {
    /**
     * Reports are found by this SN followed by an underscore, so any other file with that prefix
     * in the report folder would break the one-report assertion.
     */
    private static final String SN = "2102311000SN07";

    @Test
    public void startupReportIsWrittenWithItsPages() throws Exception {
        // the signatures are kept encrypted under the current project's key
        Site project = new Site();
        project.setProjectId("p0000000000000000000000000000001");
        // This must run before both sign() calls, so that the signatures are stored under this
        // project.
        GlobalStore.setCurrentSite(project);
        // Each call returns its own result intent with a path extra and a psw extra, and both are
        // passed on below.
        Intent engineer = sign();
        Intent user = sign();

        CreateSiteInfo site = new CreateSiteInfo();
        // The SN becomes the prefix of the report file's name, which the listing below relies on.
        site.setSncode(SN);
        site.setSiteName("Site A");
        // the extras CreateSiteFourActivity sends with the final report
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePdfActivity.class)
                .putExtra("type", false).putExtra("oneStep", site).putExtra("contractNo", "C-7")
                .putExtra("contractName", "Engineer").putExtra("contractTel", "0123456")
                .putStringArrayListExtra("checkdata", new ArrayList<>(Collections.nCopies(11, "true")))
                .putExtra("systemDeBugList", debug("1-9001", "231"))
                .putExtra("batteryDeBugList", debug("1-9101", "54"))
                .putExtra("operationalDeBugList", debug("1-9201", "50"))
                // the app's yes/no in its language as the start-up parameters store them, or the device read's "是"
                .putExtra("systemFunctionTestList", debug("3", "Yes", "4", "No", "5", "是", "6", "是", "7", "是", "8", "是"))
                .putExtra("debugUser", "Engineer 1").putExtra("upsversion", "V1R2C3B4")
                .putExtra("conclusion", "Ready for load")
                .putExtra("engineSignature", engineer.getStringExtra("path"))
                .putExtra("engineSignaturePsw", engineer.getStringExtra("psw"))
                .putExtra("userSignatuer", user.getStringExtra("path")).putExtra("userPsw", user.getStringExtra("psw"));
        // The file is already on disk when setup() returns, because the listing below does not
        // wait for it.
        CreatePdfActivity activity = Robolectric.buildActivity(CreatePdfActivity.class, intent).setup().get();

        // listFiles returns null when the folder does not exist, and the length check then throws
        // NullPointerException instead of failing an assertion.
        File[] reports = new File(GlobalConstant.PDF_SAVE_PATH).listFiles((dir, name) -> name.startsWith(SN + "_"));
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().endsWith(".pdf"));
        // ISO-8859-1 maps each byte to one char and back, so string offsets equal byte offsets and
        // the compressed stream can be cut out and turned back into the same bytes.
        String pdf = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // the page tree the trailer's catalogue names: its count and each kid, an A4 page
        String pages = object(pdf, reference(object(pdf, reference(pdf.substring(pdf.lastIndexOf("trailer")), "Root")),
                "Pages"));
        // The page tree's Count must be five, one for each report page.
        assertEquals(5, Integer.parseInt(value(pages, "Count")));
        // Each indirect reference in Kids, written as "N 0 R", gives object number N, and only
        // generation 0 is matched.
        Matcher kid = Pattern.compile("(\\d+) 0 R").matcher(value(pages, "Kids"));
        List<Integer> kids = new ArrayList<>();
        while (kid.find()) {
            kids.add(Integer.parseInt(kid.group(1)));
            String page = object(pdf, kids.get(kids.size() - 1));
            // A MediaBox of 595 by 842 points is A4. The space after /Page keeps a /Pages node
            // from matching.
            assertTrue(page, page.contains("/Type /Page ") && page.contains("/MediaBox [0 0 595 842]"));
        }
        // Five references in Kids must agree with the Count checked above.
        assertEquals(5, kids.size());

        // what the pages hold: the debug values, the checks, the conclusion and the function tests
        View[] drawn = activity.pages;
        // activity.pages holds the laid-out page views in page order, so index n is page n + 1.
        assertEquals("Site A", text(drawn[0], R.id.jdmc));
        // endsWith checks only the last line of each section, where each debug item is shown as
        // "id: value".
        assertTrue(text(drawn[1], R.id.tv_pdf_system_debug).endsWith("\n1-9001: 231"));
        assertTrue(text(drawn[1], R.id.tv_pdf_battery_debug).endsWith("\n1-9101: 54"));
        assertTrue(text(drawn[2], R.id.tv_pdf_operating).endsWith("\n1-9201: 50"));
        // Eleven "true" checks give eleven numbered lines, and the last one, "11. Yes", shows that
        // true is printed as Yes.
        assertTrue(text(drawn[2], R.id.tv_pdf_installation).endsWith("\n11. Yes"));
        assertTrue(text(drawn[3], R.id.tv_pdf_conclusion).endsWith("\nReady for load"));
        assertEquals("Commissioned by: Engineer 1", text(drawn[3], R.id.tv_pdf_debug_user));
        GridView tests = drawn[4].findViewById(R.id.gridview);
        // There is one grid cell for each function-test entry, and six were sent.
        assertEquals(6, tests.getChildCount());
        // The first entry, "Yes", checks select and the second, "No", checks unselect.
        assertTrue(((CheckBox) tests.getChildAt(0).findViewById(R.id.select)).isChecked());
        assertTrue(((CheckBox) tests.getChildAt(1).findViewById(R.id.unselect)).isChecked());
        // The third entry, in the device's form of yes, must also check select.
        assertTrue(((CheckBox) tests.getChildAt(2).findViewById(R.id.select)).isChecked());
        // the signatures' strokes are in the PDF page image where the signature views stand
        int[] rgb = image(pdf, kids.get(3));
        // Both signature views sit on the fourth page (index 3), whose image was read above from
        // kids.get(3).
        for (int id : new int[] {R.id.iv_pdf_engineer_signature, R.id.iv_pdf_user_signature}) {
            // At least one dark pixel inside each view's rectangle shows that a stroke was drawn
            // where that view stands.
            assertTrue(dark(rgb, drawn[3], drawn[3].findViewById(id)) > 0);
        }
    }

    /** Signs on the signature screen; its result carries the encrypted file and its password. */
    private static Intent sign() {
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View pad = sign.findViewById(R.id.lpv_sigature);
        // The pad gets a fixed 400x200 frame before any touch, so the coordinates below fall
        // inside it.
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        // Down at (10, 10), a move to (390, 190) and up there make one diagonal stroke across the
        // pad, and the rising event times keep the three events in order.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 390, 190, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 390, 190, 0));
        // Completing sets the activity result, which carries the "path" and "psw" extras that the
        // caller reads.
        sign.findViewById(R.id.bt_complete).performClick();
        return shadowOf(sign).getResultIntent();
    }

    /**
     * Takes id and value pairs, so debug("1-9001", "231") gives one item. An odd count throws
     * ArrayIndexOutOfBoundsException at the last id, and the ArrayList is returned because it can
     * be put into the intent as a Serializable.
     */
    private static Serializable debug(String... idValue) {
        ArrayList<UpsSystemDeBug> list = new ArrayList<>();
        for (int i = 0; i < idValue.length; i += 2) {
            UpsSystemDeBug item = new UpsSystemDeBug();
            item.setInfoID(idValue[i]);
            item.setValue(idValue[i + 1]);
            list.add(item);
        }
        return list;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The RGB pixels of a page's image, one int each. */
    private static int[] image(String pdf, int page) throws Exception {
        // The image object is looked up as the page's object number plus two, so page object 12
        // gives object 14.
        String xobject = object(pdf, page + 2);
        // The search starts at that object's header, and the 7 skipped characters are "stream\n",
        // which puts start on the first data byte.
        int start = pdf.indexOf("stream\n", pdf.indexOf("\n" + (page + 2) + " 0 obj")) + 7;
        // The dictionary's Length limits the compressed bytes, and converting back with ISO-8859-1
        // restores them exactly.
        byte[] packed = pdf.substring(start, start + Integer.parseInt(value(xobject, "Length")))
                .getBytes(StandardCharsets.ISO_8859_1);
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        // The buffer is sized for 595 x 842 pixels at three bytes each, which is 1,502,970 bytes,
        // one image pixel for each page point.
        byte[] raw = new byte[595 * 842 * 3];
        int n = 0;
        // inflate may return fewer bytes than asked for, so the loop repeats until the buffer is
        // full or the stream ends.
        while (n < raw.length && !inflater.finished()) {
            n += inflater.inflate(raw, n, raw.length - n);
        }
        int[] rgb = new int[595 * 842];
        for (int i = 0; i < rgb.length; i++) {
            // Each R, G, B byte triple is packed into 0xRRGGBB, and & 0xFF undoes Java's signed
            // bytes, so byte -1 becomes 255.
            rgb[i] = ((raw[3 * i] & 0xFF) << 16) | ((raw[3 * i + 1] & 0xFF) << 8) | (raw[3 * i + 2] & 0xFF);
        }
        return rgb;
    }

    /** Dark pixels of the page image inside the view's rectangle. */
    private static int dark(int[] rgb, View page, View view) {
        int left = 0;
        int top = 0;
        // Adding getLeft and getTop up the parent chain until the page view gives the view's
        // position on the page. view must be a descendant of page, or the walk reaches a null
        // parent and throws NullPointerException.
        for (View v = view; v != page; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        int count = 0;
        for (int y = top; y < top + view.getHeight(); y++) {
            for (int x = left; x < left + view.getWidth(); x++) {
                // The image is 595 pixels wide, so pixel (x, y) is at index y * 595 + x.
                int p = rgb[y * 595 + x];
                // A pixel counts as dark when R + G + B is below 200. For example, 60 + 60 + 60 =
                // 180 counts, 70 + 70 + 70 = 210 does not, and white is 765.
                count += ((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF) < 200 ? 1 : 0;
            }
        }
        return count;
    }

    private static String value(String dictionary, String key) {
        // Matches "/Key " followed by either a bracketed array or the text up to the next '/' or
        // '>'. For example, "/Count 5 " gives "5" after trim and "/Root 1 0 R" gives "1 0 R".
        Matcher m = Pattern.compile("/" + key + " (\\[[^\\]]*\\]|[^/>]+)").matcher(dictionary);
        // When the key is absent, the assertion fails with the whole dictionary as its message.
        assertTrue(dictionary, m.find());
        return m.group(1).trim();
    }

    private static int reference(String dictionary, String key) {
        // Keeps the object number of an "N 0 R" reference, so "7 0 R" gives 7.
        return Integer.parseInt(value(dictionary, key).split(" ")[0]);
    }

    private static String object(String pdf, int number) {
        // The leading newline keeps "2 0 obj" from matching inside "12 0 obj". The returned text
        // runs up to endobj but does not include it.
        int start = pdf.indexOf("\n" + number + " 0 obj");
        assertTrue("object " + number, start >= 0);
        return pdf.substring(start, pdf.indexOf("endobj", start));
    }
}
