package com.huawei.idcservice.ui.fragment.fm800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.domain.fm800.FM800TestItem;
import com.huawei.idcservice.domain.fm800.AbstractEquipment;
import com.huawei.idcservice.domain.fm800.LayoutInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.service.FM800UserStateService;
import com.huawei.idcservice.testsupport.ShadowPdfDocument;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;
import com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity;
import com.huawei.idcservice.ui.view.fm800.MicromoduleView;
import com.huawei.idcservice.ui.view.fm800.ViewHelper;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;
import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;

/**
 * The FM800 wizard behind the licence gate (an activated current site) against the FM800 web
 * stand-in and the cloud stand-in: an installation photo, ECC basic info and IP, adding a device,
 * an AI/DI port, the summary PDF and its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class FM800JobsTest {
    private static final String PROJECT_ID = "p0000000000000000000000000000014";
    private static final String SN = "2102FM800SN01";

    private CloudStandIn cloud;
    private DeviceWebServer device;
    private FM800BootWizardActivity wizard;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shareAppRoot(app);
        cloud = CloudStandIn.start(null);
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);

        // what a granted licence leaves: an activated current site (no licence file)
        Site site = new Site();
        site.setProjectId(PROJECT_ID);
        site.setProjectName("Data hall 14");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).edit()
                .putString("projectName", "Data hall 14").commit();
        GlobalStore.setCurrentSite(site);

        device = new DeviceWebServer(DeviceWebServer.Kind.FM800);
        StandInCert cert = StandInCert.create("fm800", Files.createTempDirectory("fm800").toFile());
        int port = device.start(0, cert);
        for (String path : new String[] {GlobalConstant.ups5000EquipmentCa20190701Path,
                GlobalConstant.ups5000NetworkEnergyCa20190701Path, GlobalConstant.ups5000ServerCert20190701Path}) {
            cert.install(path);
        }
        FM800DataRequest.setEccIp("127.0.0.1:" + port);

        CreateSiteInfo info = new CreateSiteInfo();
        info.setSiteName("Data hall 14");
        info.setSncode(SN);
        info.setProjectId(PROJECT_ID);
        info.setStandard("IEC");
        info.setDeviceId("FM800");
        Intent intent = new Intent(app, FM800BootWizardActivity.class).putExtra("site", info).putExtra("sn", SN);
        ActivityController<FM800BootWizardActivity> controller = Robolectric.buildActivity(FM800BootWizardActivity.class, intent);
        wizard = controller.setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // late toasts and dialogs of the wizard's worker threads must not reach the next test's
        // main looper
        wizard.getExecutor().shutdownNow();
        wizard.getExecutor().awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        GlobalStore.setCurrentActivity(null);
        device.close();
        cloud.close();
    }

    /** Installation step: the item's photo comes back from the camera and the step is saved with it. */
    @Test
    public void installationStepIsCheckedWithAPhoto() {
        InstallCabinetFragment cabinet = fragment(InstallCabinetFragment.class);
        assertTrue(cabinet.mStepItems.size() > 0);
        cabinet.onItemIconClick(0, cabinet.mStepItems.get(0));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wizard.getString(R.string.photo_cam));
        Intent camera = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(wizard).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, cabinet.mStepItems.get(0).getImages().size());

        cabinet.getView().findViewById(R.id.btn_next).performClick();
        await(() -> {
            FM800SiteStep step = wizard.getDao().findStepBySnAndStepId(SN, InstallCabinetFragment.sProgress);
            return step != null && step.isDone() && step.getDataEn().contains(cabinet.mStepItems.get(0).getImages().get(0));
        });
    }

    /** ECC basic info (site name, time) and IP are read from the device, set, and the device keeps them. */
    @Test
    public void basicInfoAndIpAreReadAndSet() throws Exception {
        login();
        wizard.startFragment(ECCDebugBasicFragment.class, null);
        ECCDebugBasicFragment basic = fragment(ECCDebugBasicFragment.class);
        // the screen reads the device when it is created and again when it is shown
        awaitReads("get_elable_Tip_info.asp", 2);
        EditText name = basic.getView().findViewById(R.id.et_micromodule_name_value);
        TextView date = basic.getView().findViewById(R.id.tv_date);
        assertEquals("Room1", name.getText().toString());
        assertEquals("2024-01-01", date.getText().toString());
        name.setText("Hall14");
        date.setText("2024-2-3");
        ((TextView) basic.getView().findViewById(R.id.tv_datetime)).setText("9:05:00");
        basic.getView().findViewById(R.id.btn_next).performClick();
        await(() -> "Hall14".equals(device.site.get("siteName")) && "2024-2-3 9:05:00".equals(device.site.get("time"))
                && wizard.getSupportFragmentManager().findFragmentByTag(ECCDebugIPFragment.class.getName()) != null);

        ECCDebugIPFragment ip = fragment(ECCDebugIPFragment.class);
        EditText address = ip.getView().findViewById(R.id.et_ip_address);
        // this screen too reads the device when it is created and again when it is shown
        awaitReads("get_monitor_dns_info.asp", 2);
        assertEquals("127.0.0.1", address.getText().toString());
        assertEquals("127.0.0.53", ((EditText) ip.getView().findViewById(R.id.et_primary_dns)).getText().toString());
        address.setText("127.0.0.2");
        ip.getView().findViewById(R.id.btn_next).performClick();
        await(() -> device.site.get("ip").startsWith("127.0.0.2|255.255.255.0|127.0.0.254"));
    }

    /** A device is added through the add dialog; the device keeps it and the list shows it. */
    @Test
    public void deviceIsAdded() throws Exception {
        login();
        wizard.startFragment(ECCDebugAddDeviceFragment.class, null);
        ECCDebugAddDeviceFragment add = fragment(ECCDebugAddDeviceFragment.class);
        // the add dialog lists the device types and access points, which the screen reads first
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) wizard.getExecutor();
        await(() -> device.calls.stream().filter("get_equipment_info.asp"::equals).count() >= 2
                && executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        idle();
        View edit = add.getView().findViewById(R.id.iv_edit);
        edit.performClick();
        idle();
        edit.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device_address)).setText("5");
        idle();
        dialog.findViewById(R.id.tv_confirmed_addition).performClick();
        await(() -> device.equipment.size() == 1);
        assertEquals("5", device.equipment.get(0)[7]);
        ListView list = add.getView().findViewById(R.id.lv_device_lsit);
        await(() -> list.getAdapter().getCount() == 1);
    }

    /** An address over 255 is cut to its first two digits in the add dialog, and that address is the one added. */
    @Test
    public void deviceAddressOver255IsCutBeforeTheDeviceIsAdded() throws Exception {
        login();
        wizard.startFragment(ECCDebugAddDeviceFragment.class, null);
        ECCDebugAddDeviceFragment add = fragment(ECCDebugAddDeviceFragment.class);
        awaitReads("get_equipment_info.asp", 2);
        View edit = add.getView().findViewById(R.id.iv_edit);
        edit.performClick();
        idle();
        edit.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText address = dialog.findViewById(R.id.et_device_address);
        address.setText("256");
        idle();
        assertEquals("25", address.getText().toString());
        dialog.findViewById(R.id.tv_confirmed_addition).performClick();
        await(() -> device.equipment.size() == 1);
        assertEquals("25", device.equipment.get(0)[7]);
    }

    /** The devices read again reach the list on the main thread, where the list reads them. */
    @Test
    public void devicesReachTheListOnTheMainThread() throws Exception {
        login();
        wizard.startFragment(ECCDebugAddDeviceFragment.class, null);
        ECCDebugAddDeviceFragment add = fragment(ECCDebugAddDeviceFragment.class);
        awaitReads("get_equipment_info.asp", 2);
        ListView list = add.getView().findViewById(R.id.lv_device_lsit);
        device.equipment.add(new String[] {"Sensor-5", "41004", "Temperature and humidity sensor", "1", "Monitor COM",
                "1", "COM1", "5", "1"});
        add.getEquip();
        awaitWorkersOnly();
        assertEquals(0, list.getAdapter().getCount());
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** An AI/DI port that is enabled is kept by the device and read back when the step is shown again. */
    @Test
    public void aidiPortIsSetAndReadBack() throws Exception {
        login();
        wizard.startFragment(ECCDebugAIDIFragment.class, null);
        ECCDebugAIDIFragment aidi = fragment(ECCDebugAIDIFragment.class);
        // the six ports are read when the screen is created and again when it is shown
        awaitReads("get_monitor_info.asp", 12);
        ListView ports = aidi.getView().findViewById(R.id.aidi_lv);
        View row = ports.getAdapter().getView(0, null, ports);
        row.findViewById(R.id.fl).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Enabled");
        row.findViewById(R.id.iv_left).performClick();
        awaitReads("set_monitor_info.asp", 1);
        wizard.startFragment(ECCDebugAddDeviceFragment.class, null);
        idle();
        wizard.startFragment(ECCDebugAIDIFragment.class, null);
        awaitReads("get_monitor_info.asp", 18);
        View read = ports.getAdapter().getView(0, null, ports);
        assertEquals("Enabled", ((TextView) read.findViewById(R.id.tv_content)).getText().toString());
    }

    /** The ports' states read again reach the list on the main thread, where the list reads them. */
    @Test
    public void aidiStatesReachTheListOnTheMainThread() throws Exception {
        login();
        wizard.startFragment(ECCDebugAIDIFragment.class, null);
        ECCDebugAIDIFragment aidi = fragment(ECCDebugAIDIFragment.class);
        awaitReads("get_monitor_info.asp", 12);
        ListView ports = aidi.getView().findViewById(R.id.aidi_lv);
        device.params.get("11280").value = "1";
        ReflectionHelpers.callInstanceMethod(aidi, "getAidi");
        awaitWorkersOnly();
        assertEquals(0, ports.getAdapter().getItem(0));
        idle();
        assertEquals(1, ports.getAdapter().getItem(0));
    }

    /** A camera is added with an intranet address on the ECC800's camera network; the device keeps it and the list shows it. */
    @Test
    public void cameraIsAdded() throws Exception {
        login();
        wizard.startFragment(ECCDebugVideoFragment.class, null);
        ECCDebugVideoFragment video = fragment(ECCDebugVideoFragment.class);
        awaitReads("get_video_info.asp", 1);
        View edit = video.getView().findViewById(R.id.iv_edit);
        edit.performClick();
        edit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device_name)).setText("Cam1");
        ((EditText) dialog.findViewById(R.id.et_external_ip)).setText("10.1.1.60");
        // the first key typed into the intranet field puts the network's prefix there; the host part follows
        EditText intranet = dialog.findViewById(R.id.et_intranet_ip);
        intranet.setText("1");
        intranet.append("60");
        dialog.findViewById(R.id.tv_left).performClick();
        await(() -> device.videos.size() == 1);
        assertTrue(device.videos.values().iterator().next().contains("^10.1.1.60^192.168.248.60^"));
        ListView list = video.getView().findViewById(R.id.lv_video_device_list);
        await(() -> list.getAdapter().getCount() == 1);
    }

    /** The micromodule step sets a single-row, then a double-row layout; the device keeps each and the step reads it back. */
    @Test
    public void micromoduleLayoutIsSetAndReadBack() throws Exception {
        login();
        wizard.startFragment(ECCDebugMicromoduleFragment.class, null);
        View page = fragment(ECCDebugMicromoduleFragment.class).getView();
        View noData = page.findViewById(R.id.tv_no_data);
        MicromoduleView view = page.findViewById(R.id.mv);
        // the device has no layout yet
        await(() -> noData.getVisibility() == View.VISIBLE);
        // mode names, the device's mode, the right group span of the mode (micromodule_config.xml)
        for (String[] mode : new String[][] {{"Single row", "4", "0"}, {"Double rows", "5", "1"}}) {
            if (noData.getVisibility() == View.VISIBLE) {
                page.findViewById(R.id.bt_add_micromodule).performClick();
            } else {
                // with a layout, "modify basic settings" asks before it clears the layout
                page.findViewById(R.id.ll_edit_view).performClick();
                click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                        wizard.getResources().getStringArray(R.array.array_micromodule_modify)[0]);
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            }
            idle();
            Dialog settings = ShadowDialog.getLatestDialog();
            settings.findViewById(R.id.fl_layout_style).performClick();
            click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), mode[0]);
            settings.findViewById(R.id.tv_right).performClick();
            await(() -> (mode[1] + "|10|0").equals(device.site.get("layout")));
            // the step's next refresh reads the layout from the device and draws it
            await(() -> noData.getVisibility() == View.GONE && view.getVisibility() == View.VISIBLE
                    && view.getViewConfig().getGroupRightSpan() == Integer.parseInt(mode[2]), 600);
        }
    }

    /** A cabinet is dropped onto the micromodule layout; the device keeps its place and the view shows it there. */
    @Test
    public void deviceIsAddedToTheMicromoduleLayout() throws Exception {
        login();
        device.site.put("layout", "4|10|0");
        Intent intent = new Intent(wizard, MicromoduleLayoutActivity.class)
                .putExtra("micormodule_view_layout_information", LayoutInfo.LayoutInfoParser.parseInfo("4|10|0"));
        // the screen binds the user state service, which watches that the login stays online
        Intent bind = new Intent(wizard, FM800UserStateService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(FM800UserStateService.class, bind).create().get().onBind(bind));
        ActivityController<MicromoduleLayoutActivity> screen = Robolectric.buildActivity(MicromoduleLayoutActivity.class, intent);
        MicromoduleLayoutActivity layout = screen.setup().get();
        ListView list = layout.findViewById(R.id.lv);
        MicromoduleView view = layout.findViewById(R.id.mv);
        // the list, the edit state and the room's equipment (whose father ids go with an upload) are read
        View probe = new View(layout);
        probe.setLayoutParams(ViewHelper.newViewParams(1, 1, 0, 0, "3", "41017", "0"));
        await(() -> list.getAdapter().getCount() == 1 && layout.isEditable()
                && !layout.getMicromoduleViewEquips(new View[] {probe}).isEmpty());
        // a long press on the list item picks the cabinet up, the drop puts it into the cell under the finger
        View item = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, item, 0, 0);
        Intent picked = new Intent().putExtra("LABEL_DRAG_AND_DROP", ((AbstractEquipment) list.getAdapter().getItem(0)).copy());
        int[] cell = view.getPosition(view.getWidth() / 2f, view.getHeight() / 2f, 1, 1);
        drag(view, DragEvent.ACTION_DROP, view.getWidth() / 2f, view.getHeight() / 2f, ClipData.newIntent("LABEL_DRAG_AND_DROP", picked));
        drag(view, DragEvent.ACTION_DRAG_ENDED, 0, 0, null);
        await(() -> device.planeLayout.containsKey("3"));
        assertEquals(cell[0] + "|" + cell[1], device.planeLayout.get("3")[0] + "|" + device.planeLayout.get("3")[1]);
        // the view is drawn again from the device's layout
        await(() -> device.calls.stream().filter("get_plane_view_details.asp"::equals).count() >= 2 && view.getChildCount() == 1
                && view.findView(ViewHelper.newViewParams(1, 1, cell[0], cell[1], "3", "41017", "0")) != null);
        // leaving the screen stops its refreshes
        screen.pause().stop().destroy();
    }

    private static void drag(View target, int action, float x, float y, ClipData data) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mX", x);
        ReflectionHelpers.setField(event, "mY", y);
        ReflectionHelpers.setField(event, "mClipData", data);
        Object listeners = ReflectionHelpers.callInstanceMethod(View.class, target, "getListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(listeners, "mOnDragListener");
        listener.onDrag(target, event);
    }

    /** The summary is signed, written as PDF and uploaded to the cloud as the site's setup report. */
    @Test
    @Config(shadows = ShadowPdfDocument.class, qualifiers = "w360dp-h780dp")
    public void summaryPdfIsWrittenAndUploaded() throws Exception {
        wizard.startFragment(ECCDebugCfgGeneralityFragment.class, null);
        ECCDebugCfgGeneralityFragment summary = fragment(ECCDebugCfgGeneralityFragment.class);
        ListView list = summary.getView().findViewById(R.id.lv_summary);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && ShadowDialog.getLatestDialog() != null);
        Dialog contract = ShadowDialog.getLatestDialog();
        ((EditText) contract.findViewById(R.id.et_contract_code)).setText("C-14");
        ((EditText) contract.findViewById(R.id.et_contact)).setText("Engineer");
        ((EditText) contract.findViewById(R.id.et_contact_tel)).setText("0123456");
        contract.findViewById(R.id.tv_right).performClick();
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FM800TestItem item = (FM800TestItem) list.getAdapter().getItem(i);
            if (item.getType() == FM800TestItem.DataType.SUB_DATA) {
                item.setChoice(item.getOptions().keySet().iterator().next());
            }
        }
        File sign = new File(GlobalConstant.imageDir, "sign.png");
        sign.getParentFile().mkdirs();
        Files.write(sign.toPath(), DeviceWebServer.PNG);
        for (int flag : new int[] {1 << 12, 1 << 13}) {
            summary.onActivityResult(ECCDebugCfgGeneralityFragment.CODE_SIGN, ECCDebugCfgGeneralityFragment.CODE_SIGN,
                    new Intent().putExtra("path", sign.getPath()).putExtra("psw", "k").putExtra("flag", flag));
        }
        summary.getView().findViewById(R.id.btn_next).performClick();
        File pdf = new File(GlobalConstant.PDF_SAVE_PATH, SN + ".pdf");
        // every page is laid out on screen and then held for 500 ms before it is drawn; the
        // loading dialog shows while the pages are written, the upload question after them
        await(() -> pdf.length() > 0 && ShadowDialog.getLatestDialog() != contract
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null, 2000);
        String written = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(written.startsWith("%PDF"));
        // the cover, then one page per data page of the footer's "n/N"
        String pageNum = ((TextView) summary.getView().findViewById(R.id.pagenum)).getText().toString();
        int dataPages = Integer.parseInt(pageNum.substring(pageNum.indexOf('/') + 1));
        assertEquals(1 + dataPages, java.util.regex.Pattern.compile("/Type /Page\\b").matcher(written).results().count());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        await(() -> !cloud.uploadedFiles(PROJECT_ID).isEmpty());
        Map.Entry<String, byte[]> report = cloud.uploadedFiles(PROJECT_ID).entrySet().iterator().next();
        assertTrue(report.getKey(), report.getKey().startsWith(SN + "_") && report.getKey().endsWith(".pdf"));
        assertEquals(pdf.length(), report.getValue().length);
    }

    private void login() {
        assertTrue(wizard.getFm800DataRequest().loginWithSession(0, "admin", "Changeme", "").isLoginSucceed());
        wizard.onSuccessful();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> clazz) {
        idle();
        T fragment = (T) wizard.getSupportFragmentManager().findFragmentByTag(clazz.getName());
        assertNotNull(clazz.getName(), fragment);
        return fragment;
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * GlobalConstant keeps the app folder of the first test of this JVM; this test's files folder is
     * pointed at the kept one, so the file provider of this test serves the photos taken there.
     */
    private static void shareAppRoot(Context app) throws Exception {
        File kept = new File(GlobalConstant.appRootDir).getParentFile();
        File current = app.getFilesDir();
        if (kept.getCanonicalPath().equals(current.getCanonicalPath())) {
            return;
        }
        kept.mkdirs();
        org.apache.commons.io.FileUtils.deleteQuietly(current);
        Files.createSymbolicLink(current.toPath(), kept.toPath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until a screen's reads have made their last call n times and the wizard's executor has
     * run them to the end, then runs what they posted to the main thread.
     */
    private void awaitReads(String lastCall, int n) {
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) wizard.getExecutor();
        await(() -> device.calls.stream().filter(lastCall::equals).count() == n
                && executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        idle();
    }

    /** Waits until the wizard's executor has run its tasks to the end, leaving what they posted to the main thread. */
    private void awaitWorkersOnly() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) wizard.getExecutor();
        for (int i = 0; i < 300 && executor.getCompletedTaskCount() < executor.getTaskCount(); i++) {
            Thread.sleep(30);
        }
    }

    private void await(BooleanSupplier done) {
        await(done, 300);
    }

    private void await(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
            // lets the layout frames run too (the PDF pages wait for them)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(device.calls + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
