/*
 * Tests the knowledge-space case flow under Robolectric. A zip holding one PDF is registered with
 * a CloudStandIn server, the case list loads it, a tap starts DownloadCommonFilesService, and the
 * service is run by hand until the PDF viewer opens on the unzipped file. A second test gives the
 * viewer an unreadable .doc and expects its no-data view. setUp resets the cached
 * SharedPreferencesUtil and AppContext singletons before pointing the cloud client at the local
 * server over HTTPS.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.service.DownloadCommonFilesService;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.cloud.CloudStandIn;

/**
 * Knowledge space cases: the stand-in's case document is listed, downloaded, unzipped and opened in
 * the PDF page, whose pdf.js viewer is in the resource package.
 */
@RunWith(RobolectricTestRunner.class)
public class NpSpaceCaseActivityTest {

    /**
     * Started in every setUp and closed in every tearDown.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Nulls the cached preferences instance so it rereads this test's application preferences.
        Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // The cloud client reads its address through the first context AppContext was given.
        Field appContext = AppContext.class.getDeclaredField("INSTANCE");
        appContext.setAccessible(true);
        // INSTANCE is nulled before setContext, so the context an earlier test gave it is not
        // kept.
        appContext.set(null, null);
        AppContext.setContext(app);
        // A built but not created Activity is registered as current.
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).get());
        cloud = CloudStandIn.start(null);
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    @Test
    public void caseListedDownloadedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime makes the name new on each run, so a file left in the shared case folders by an
        // earlier run cannot satisfy the checks.
        String stem = "Case" + System.nanoTime() + "-UPS-guide-EN";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(stem + ".pdf"));
            // The PDF holds only a header line and an end marker; the test checks where the file
            // lands and which URL is loaded, not how it renders.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
            out.closeEntry();
        }
        // The zip is offered as a common file under the name stem plus ".zip", which is the name
        // expected in caseFilesDir later.
        cloud.addCommonFile(stem + ".zip", "UserManualPackage", "UPS", "1.0", zip.toByteArray());

        Intent open = new Intent(app, NpSpaceCaseActivity.class).putExtra("type", 1);
        NpSpaceCaseActivity cases = Robolectric.buildActivity(NpSpaceCaseActivity.class, open).setup().get();
        ListView list = (ListView) cases.findViewById(R.id.np_space_case);
        // The adapter is set after the list loads from the server, so the test polls for it before
        // counting rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, because a ListView in the test is not laid
        // out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(stem, ((android.widget.TextView) row.findViewById(R.id.npSpace_list_text)).getText().toString());

        // A tap hands the case to the download service, which fetches, unzips and opens it.
        row.findViewById(R.id.np_integral_rl).performClick();
        Intent started;
        // Skips other started services until the download service; a null result ends the loop and
        // fails the next assertion.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !DownloadCommonFilesService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        assertEquals(DownloadCommonFilesService.class.getName(), started.getComponent().getClassName());
        DownloadCommonFilesService service = Robolectric.buildService(DownloadCommonFilesService.class, started)
                .create().get();
        // The service is driven through onStartCommand directly with start id 1.
        service.onStartCommand(started, 0, 1);
        // A one-element array lets the lambda store the intent it found.
        Intent[] shown = new Intent[1];
        waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(NpSpaceLoadingWordAndPdfActivity.class.getName(), shown[0].getComponent().getClassName());
        String path = shown[0].getStringExtra("filePath");
        // The zip is kept in caseFilesDir, and its PDF is unzipped into caseUnzipDir under the
        // same stem.
        assertEquals(new File(GlobalConstant.caseUnzipDir, stem + ".pdf").getPath(), path);
        assertTrue(new File(path).isFile());
        assertTrue(new File(GlobalConstant.caseFilesDir, stem + ".zip").isFile());

        NpSpaceLoadingWordAndPdfActivity viewer = Robolectric.buildActivity(NpSpaceLoadingWordAndPdfActivity.class,
                shown[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) viewer.findViewById(R.id.np_pdf_webView);
        // The viewer loads the bundled index.html and passes the file's absolute path as the file
        // query parameter.
        assertEquals("file:///android_asset/pdftools/web/index.html?file=" + path, shadowOf(web).getLastLoadedUrl());
        // The page renders with pdf.js, which the build puts beside it in the resource package.
        String page = asset(app, "pdftools/web/index.html");
        // The page must load pdf.min.js, set the worker script and open the passed file; the two
        // scripts must also exist beside it.
        assertTrue(page.contains("<script src=\"pdf.min.js\"></script>"));
        assertTrue(page.contains("workerSrc = \"pdf.worker.min.js\""));
        assertTrue(page.contains("getDocument(file)"));
        assertTrue(asset(app, "pdftools/web/pdf.min.js").contains("GlobalWorkerOptions"));
        assertTrue(asset(app, "pdftools/web/pdf.worker.min.js").contains("WorkerMessageHandler"));
    }

    @Test
    public void unreadableDocShowsTheNoDataPage() throws Exception {
        // A .doc file holding plain text that cannot be read as a Word file.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.doc");
        java.nio.file.Files.write(doc.toPath(), "not a word file".getBytes("US-ASCII"));
        // The intent names no component and carries only filePath, which is all the viewer reads
        // here.
        Intent open = new Intent().putExtra("filePath", doc.getPath());

        NpSpaceLoadingWordAndPdfActivity viewer = Robolectric.buildActivity(NpSpaceLoadingWordAndPdfActivity.class,
                open).setup().get();

        assertEquals(View.VISIBLE, viewer.findViewById(R.id.np_pdf_webView_no_data).getVisibility());
    }

    /**
     * Reads a whole asset as UTF-8 text.
     */
    private static String asset(Application app, String name) throws Exception {
        try (java.io.InputStream in = app.getAssets().open(name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls for up to 10 s of wall time. It idles the main looper before each check and sleeps 20
     * ms between checks, then idles and checks one last time after the deadline.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
