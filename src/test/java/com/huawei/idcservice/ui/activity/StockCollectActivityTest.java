/*
 * Drives the stock-collection screens end to end under Robolectric against a local HTTPS server
 * run by CloudStandIn, checking both the screens each step opens and the files and database rows
 * it leaves behind. setUp clears the cached singletons in SharedPreferencesUtil and AppContext,
 * stores an activated Site with a unique project id as the current site, then starts the server
 * and points the app's stored address and certificate at it. The tests build one activity after
 * another from the intent the previous one started, and they reach popups and listeners through
 * reflection. waitFor drains the main looper and polls, because saves, loads and uploads finish
 * off the main thread. Uploads are checked by comparing the server's recorded bytes for this
 * project with the file on disk.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.DeviceDao;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.dao.StockExportDao;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.StockExport;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.activity.ibatScanning.IbatScanningActivity;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/**
 * Stock collection behind the licence gate (an activated current project, no licence file): a
 * region is created, two devices are added by SN, the preview exports an Excel file, and the export
 * is uploaded to the cloud stand-in and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StockCollectActivityTest {

    /**
     * Started in setUp and closed in tearDown; its uploadedFiles map, keyed by project id, is how
     * the tests see what the app sent.
     */
    private CloudStandIn cloud;

    /**
     * The nanoTime suffix makes it unique per run, so Site rows, export folders and uploads from
     * earlier runs never match this test's queries.
     */
    private String projectId;

    @Before
    public void setUp() throws Exception {
        // Nulling the cached singleton makes SharedPreferencesUtil build a new instance against
        // this test's application instead of keeping one from an earlier test.
        Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // The cloud client reads its address through the first context AppContext was given.
        Field appContext = AppContext.class.getDeclaredField("INSTANCE");
        appContext.setAccessible(true);
        appContext.set(null, null);
        AppContext.setContext(app);
        // Gives GlobalStore a non-null current activity; the activity is only built, not created,
        // so none of its lifecycle runs.
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).get());
        projectId = "stock-" + System.nanoTime();
        Site site = new Site();
        site.setProjectId(projectId);
        site.setProjectName("Stock Project");
        // The activated status is what lets this site pass the licence gate named in the class
        // comment.
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        GlobalStore.setCurrentSite(site);
        // The start route stores the chosen server's name here.
        GlobalStore.setServerName("Local cloud");

        // The server must be running before its port can be written into the preferences on the
        // next line.
        cloud = CloudStandIn.start(null);
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        // The client is switched to HTTPS and the server's certificate is installed at the app's
        // certificate path, so the TLS handshake with the local server can complete.
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
    }

    @After
    public void tearDown() throws Exception {
        // Only the server is stopped; database rows and files remain, which is why project ids and
        // region names are made unique.
        cloud.close();
    }

    @Test
    public void regionDevicesExportUploadDelete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String region = "Room " + System.nanoTime();

        // Home: "choose or create region" opens the region screen for a result.
        StockCollectActivity home = Robolectric.buildActivity(StockCollectActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so each next screen is
        // built by the test from that intent.
        home.findViewById(R.id.tv_query).performClick();
        Intent regionIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SiteRegionSettingActivity.class.getName(), regionIntent.getComponent().getClassName());

        SiteRegionSettingActivity setting = Robolectric.buildActivity(SiteRegionSettingActivity.class, regionIntent)
                .setup().get();
        ((EditText) setting.findViewById(R.id.et_site_region_name)).setText(region);
        setting.findViewById(R.id.tv_query).performClick();
        // The region is saved asynchronously, so the test polls until the screen finishes before
        // reading its result.
        waitFor(setting::isFinishing);
        // 19 is also the code the home screen is given below, which is what triggers its
        // device-list launch.
        assertEquals(19, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        assertEquals(region, result.getStringExtra("siteRegionName"));

        // The created region leads on to its device list.
        shadowOf(home).receiveResult(regionIntent, 19, result);
        // receiveResult replays onActivityResult on home with the same code and intent, and home
        // responds by starting the device list.
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SiteRegionDeviceListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals(region, listIntent.getStringExtra("siteRegionName"));
        // The new region has nothing to export yet, and its export says so.
        SiteRegionDeviceListActivity empty = Robolectric.buildActivity(SiteRegionDeviceListActivity.class, listIntent)
                .setup().get();
        // rl_stock_add shows the popup menu; its PopupWindow is read through reflection because
        // the activity keeps it in a private field.
        empty.findViewById(R.id.rl_stock_add).performClick();
        Field popupField = SiteRegionDeviceListActivity.class.getDeclaredField("popupWindow");
        popupField.setAccessible(true);
        ((PopupWindow) popupField.get(empty)).getContentView().findViewById(R.id.stock_export).performClick();
        // Idling runs the posted toast work so getLatestToast can return it; the toast uses its
        // own layout, so the message is read from its textInfo view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No devices to export.", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.textInfo)).getText().toString());

        // Two devices by SN: the scanner result opens the detail screen, whose save stores it.
        DeviceDao deviceDao = new DeviceDao(app);
        String[] sns = {"2102J1K0J5000001", "2102J1K0J5000002"};
        for (int i = 0; i < sns.length; i++) {
            // These extras make the scan look as if it was started from inside the region;
            // handleScannedCode is called on a built but never created ScanActivity, so its
            // onCreate never runs.
            Intent scanIntent = new Intent(app, ScanActivity.class);
            scanIntent.putExtra("siteName", "Stock Project");
            scanIntent.putExtra("insideRegion", true);
            scanIntent.putExtra("currentSiteRegion", region);
            ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).get();
            scan.handleScannedCode(sns[i]);
            Intent detailIntent = shadowOf(scan).getNextStartedActivity();
            assertEquals(StockCollectDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
            StockCollectDetailActivity detail = Robolectric.buildActivity(StockCollectDetailActivity.class,
                    detailIntent).setup().get();
            detail.findViewById(R.id.bt_save).performClick();
            // Each save must be stored before the next SN is handled: expected is 1 after the
            // first pass and 2 after the second.
            final int expected = i + 1;
            waitFor(() -> deviceDao.findBySiteRegionName(region).size() == expected);
        }
        List<Device> stored = deviceDao.findBySiteRegionName(region);
        assertEquals(2, stored.size());

        // Device list shows both; its menu exports to the preview.
        SiteRegionDeviceListActivity list = Robolectric.buildActivity(SiteRegionDeviceListActivity.class, listIntent)
                .setup().get();
        ListView listView = (ListView) list.findViewById(R.id.lv_site_device);
        // The list fills in the background; the adapter is null or short until the load posts
        // back.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        list.findViewById(R.id.rl_stock_add).performClick();
        ((PopupWindow) popupField.get(list)).getContentView().findViewById(R.id.stock_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent previewIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(StockPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        // The preview saves the Excel file; POI reads back both rows under the header.
        StockPreviewActivity preview = Robolectric.buildActivity(StockPreviewActivity.class, previewIntent)
                .setup().get();
        // The table fills asynchronously; two rows mean both stored devices reached the preview.
        waitFor(() -> ((android.widget.TableLayout) preview.findViewById(R.id.data_table)).getChildCount() == 2);
        preview.findViewById(R.id.head_btn).performClick();
        // The same head_btn click writes the file and finishes the preview, so isFinishing is
        // already true with no wait.
        assertTrue(preview.isFinishing());
        StockExportDao exportDao = new StockExportDao(app);
        // Exports go into a folder per project under the app root, so exactly one file there
        // belongs to this test's export.
        File[] made = new File(GlobalConstant.appRootDir + File.separator + "07 inventory collect", projectId)
                .listFiles();
        assertNotNull(made);
        assertEquals(1, made.length);
        List<StockExport> records = exportDao.queryByFileName(made[0].getName());
        assertEquals(1, records.size());
        StockExport export = records.get(0);
        // The record must carry this test's project id, tying the file back to the current site.
        assertEquals(projectId, export.getProtectId());
        File xls = new File(export.getFilePath());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based: row 0 is the header and rows 1 and 2 are the devices,
            // so 2 means exactly two data rows.
            assertEquals(2, sheet.getLastRowNum());
            String first = sheet.getRow(1).getCell(1).getStringCellValue();
            String second = sheet.getRow(2).getCell(1).getStringCellValue();
            // Column 1 holds the SN; the two rows may come in either order, so both orders pass.
            assertTrue((sns[0].equals(first) && sns[1].equals(second)) || (sns[1].equals(first) && sns[0].equals(second)));
        }

        // Exported files: the upload asks first, then sends the file to the stand-in.
        StockExportActivity files = Robolectric.buildActivity(StockExportActivity.class).setup().get();
        SwipeMenuListView filesView = (SwipeMenuListView) files.findViewById(R.id.stock_export_listview);
        waitFor(() -> filesView.getAdapter() != null && filesView.getAdapter().getCount() == 1);
        // Asking the adapter for row 0 gives a row view with its click listeners attached, without
        // relying on the list's layout pass.
        View cloudIcon = filesView.getAdapter().getView(0, null, filesView).findViewById(R.id.iv_uploadcloud);
        cloudIcon.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Calling the activity's onClick with 0 takes the dialog's confirm path directly and
        // starts the upload.
        files.onClick(0);
        final String name = xls.getName();
        // The upload names the file "--" and carries the export's name as its type.
        byte[] content = Files.readAllBytes(xls.toPath());
        // The server keeps one entry for this project, and its bytes must equal the exported file
        // exactly.
        waitFor(() -> !cloud.uploadedFiles(projectId).isEmpty());
        assertTrue(java.util.Arrays.equals(content, cloud.uploadedFiles(projectId).values().iterator().next()));
        // The record's upload flag is set only after the server replies, so it is polled on its
        // own.
        waitFor(() -> exportDao.queryByFileName(name).get(0).isUpLoadCloud());

        // Delete from the swipe menu: file and record go.
        Field listener = SwipeMenuListView.class.getDeclaredField("onMenuItemClickListener");
        listener.setAccessible(true);
        ((OnMenuItemClickListener) listener.get(filesView)).onMenuItemClick(0, null, 0);
        // Both the file on disk and its StockExport row must be gone after the delete.
        assertFalse(xls.exists());
        assertTrue(exportDao.queryByFileName(name).isEmpty());
    }

    /**
     * Battery inventory, reached from the stock menu's popup: one SN typed (spaces dropped), one
     * scanned (20 characters), saved under the proposed CSV name (one bare SN a line) and uploaded
     * to the stand-in from the saved dialog.
     */
    @Test
    public void batterySnsToCsvAndCloud() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IbatScanningActivity ibat = Robolectric.buildActivity(IbatScanningActivity.class,
                fromStockMenu(R.id.stock_ibat, IbatScanningActivity.class)).setup().get();

        // The typed SN contains spaces; the CSV checked below expects them removed.
        ibat.findViewById(R.id.tv_sn_input).performClick();
        Dialog typed = ShadowDialog.getLatestDialog();
        editText(typed).setText("2102 3113 0001");
        press(typed, app.getString(R.string.sure));

        ibat.findViewById(R.id.tv_sn_scan).performClick();
        Intent scanIntent = shadowOf(ibat).getNextStartedActivity();
        assertTrue(scanIntent.getBooleanExtra("isScannSN", false));
        // The scan screen is only created; its result code and intent are then handed back to the
        // battery screen as if it had returned.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).create().get();
        scan.handleScannedCode("21023113EAB123456789");
        shadowOf(ibat).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Two list entries: the typed SN and the scanned one.
        assertEquals(2, ((ListView) ibat.findViewById(R.id.ibat_listview)).getAdapter().getCount());

        // Save: confirm the end, keep the proposed name; the saved dialog offers the upload.
        ibat.findViewById(R.id.tv_query).performClick();
        // The first dialog after tv_query confirms the end; the next dialog holds the proposed
        // file name.
        press(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        Dialog naming = ShadowDialog.getLatestDialog();
        String name = editText(naming).getText().toString();
        // The name doubles as the assertion message, so a mismatch shows the actual name.
        assertTrue(name, name.matches("iBox_001_\\d{14}\\.csv"));
        press(naming, app.getString(R.string.sure));
        File csv = new File(GlobalConstant.batteryAppDir + name);
        byte[] content = Files.readAllBytes(csv.toPath());
        // Lines end with the platform line separator, so the expected text is built from it rather
        // than a literal newline.
        String nl = System.getProperty("line.separator");
        assertEquals("210231130001" + nl + "21023113EAB123456789" + nl, new String(content, StandardCharsets.UTF_8));

        // ibat_dialog_yun is the upload choice in the saved dialog; the following sure confirms
        // the upload.
        press(ShadowDialog.getLatestDialog(), app.getString(R.string.ibat_dialog_yun));
        press(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        waitFor(() -> !cloud.uploadedFiles(projectId).isEmpty());
        assertTrue(java.util.Arrays.equals(content, cloud.uploadedFiles(projectId).values().iterator().next()));
    }

    /**
     * Network-element inventory, reached from the stock menu's popup: the nine steps are walked,
     * the NE and one rack are filled in, and the confirmed export writes the ibms_*.xml file,
     * uploads it to the stand-in and deletes it.
     */
    @Test
    public void networkElementXmlToCloud() throws Exception {
        StockIMBSActivity imbs = Robolectric.buildActivity(StockIMBSActivity.class,
                fromStockMenu(R.id.stock_xml, StockIMBSActivity.class)).setup().get();
        // fill matches values to EditTexts in layout order, so the type and NE SN go into the
        // first two fields of step 1.
        fill(imbs, "UPS", "NE-SN-0001");
        imbs.findViewById(R.id.stock_next_btn).performClick();
        fill(imbs, "Rack A");
        // Seven clicks move the wizard from step 2 past steps 3 to 9, which are left as they are.
        for (int step = 3; step <= 9; step++) {
            imbs.findViewById(R.id.stock_next_btn).performClick();
        }
        imbs.findViewById(R.id.stock_sure_btn).performClick();
        // yes_button confirms the export in the custom dialog, which writes, uploads and then
        // deletes the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

        waitFor(() -> !cloud.uploadedFiles(projectId).isEmpty());
        byte[] xml = cloud.uploadedFiles(projectId).values().iterator().next();
        // The uploaded bytes are parsed as XML to check that the values typed at steps 1 and 2
        // reached the NEInformation and Rack elements.
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml));
        org.w3c.dom.Element ne = (org.w3c.dom.Element) doc.getElementsByTagName("NEInformation").item(0);
        assertEquals("UPS", ne.getAttribute("Type"));
        assertEquals("NE-SN-0001", ne.getAttribute("NE_SN"));
        assertEquals("Rack A", ((org.w3c.dom.Element) doc.getElementsByTagName("Rack").item(0)).getAttribute("Name"));
        // The file is deleted only after the upload, so the poll waits until no ibms_ file is left
        // in the folder.
        waitFor(() -> new File(GlobalConstant.ibmsFilesDir).listFiles((dir, n) -> n.startsWith("ibms_")).length == 0);
    }

    /** The Back key leaves a filled-in network-element inventory open (its back button asks first). */
    @Test
    public void backKeyKeepsTheInventoryOpen() throws Exception {
        StockIMBSActivity imbs = Robolectric.buildActivity(StockIMBSActivity.class,
                fromStockMenu(R.id.stock_xml, StockIMBSActivity.class)).setup().get();
        fill(imbs, "UPS", "NE-SN-0001");
        // A full key press, down then up, is dispatched to the activity.
        imbs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        imbs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs anything the key press posted; the screen must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(imbs.isFinishing());
    }

    /** Opens the stock menu's popup, taps the item and returns the screen it started. */
    private static Intent fromStockMenu(int item, Class<?> expected) throws Exception {
        StockCollectActivity home = Robolectric.buildActivity(StockCollectActivity.class).setup().get();
        home.findViewById(R.id.rl_stock_add).performClick();
        Field popupField = StockCollectActivity.class.getDeclaredField("popupWindow");
        popupField.setAccessible(true);
        View entry = ((PopupWindow) popupField.get(home)).getContentView().findViewById(item);
        // performClick works on a hidden view too, so visibility is asserted separately to prove
        // the entry is offered.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The activity nulls its popup field once an item is chosen, which shows the popup was
        // dismissed.
        assertNull(popupField.get(home));
        return started;
    }

    /** Types the values into the first fields of the current step. */
    private static void fill(StockIMBSActivity imbs, String... values) {
        // Fields are gathered depth-first, in layout order; passing more values than fields throws
        // IndexOutOfBoundsException.
        ViewGroup content = (ViewGroup) imbs.findViewById(R.id.stock_contentner_ll);
        java.util.ArrayList<View> fields = new java.util.ArrayList<>();
        collect(content, fields);
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.get(i)).setText(values[i]);
        }
    }

    /**
     * Depth-first walk that adds every EditText it meets; an EditText's own children are not
     * searched.
     */
    private static void collect(View view, List<View> fields) {
        if (view instanceof EditText) {
            fields.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    private static EditText editText(Dialog dialog) {
        // Returns the first EditText in the dialog's window, or null when it has none, in which
        // case setText fails with a NullPointerException.
        return (EditText) find(dialog.getWindow().getDecorView(), EditText.class, null);
    }

    /**
     * Finds a Button by its exact label, fails with the label as the message if it is absent,
     * clicks it and drains the looper so the next dialog is already showing.
     */
    private static void press(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), Button.class, text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first view of the given type whose text, when text is non-null,
     * equals it exactly; the cast to TextView needs type to be a TextView subclass whenever text
     * is given.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; each pass drains the main looper before checking, so work posted
        // back from background threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives background threads time to progress between passes.
            Thread.sleep(20);
        }
        // One last drain and check after the deadline, so a condition met during the final sleep
        // still passes; otherwise the test fails with this message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
