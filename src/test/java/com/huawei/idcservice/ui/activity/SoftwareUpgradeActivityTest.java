package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import stubs.cloud.CloudStandIn;

import stubs.device.DeviceWebServer;
import stubs.device.NetColDevice;
import stubs.device.StandInCert;

/**
 * Software upgrade: a package is downloaded from the cloud stand-in and chosen; a NetCol package is
 * sent from the upgrade screen to the device stand-in (0x41 sub 7 upgrade request, subs 1/2/3 the
 * file, sub 4 activation, sub 13 its progress) and the device runs the new version; a UPS package is
 * uploaded and activated (a new UPS then reports the package's version). The NetCol TLS link needs the hidden key bundle, which is absent, so the
 * test hands the app a plain socket to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpgradeActivityTest {

    private NetColDevice device;
    private DeviceWebServer web;
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        setSocket(null);
        if (device != null) {
            device.close();
        }
        if (web != null) {
            web.close();
        }
        if (cloud != null) {
            cloud.close();
        }
    }

    @Test
    public void netColUpgradeRunsToTheEndWithProgress() throws Exception {
        byte[] image = new byte[500];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        SoftwareUpgradeActivity activity = startNetColUpgrade("", image, 0);

        TextView state = activity.findViewById(R.id.tv_active_state);
        waitFor(() -> activity.getString(R.string.activation_success).equals(state.getText().toString()));
        assertArrayEquals(image, device.filesFromApp.get((byte) 2));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.file_downLoad_progress_tv)).getText().toString());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.file_activation_progress_tv)).getText().toString());
        // the device runs the version of the package's file once activated
        StringBuilder version = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            int v = device.registers.get(NetColDevice.VERSION_REGISTER + i);
            version.append((char) (v >> 8)).append((char) (v & 0xFF));
        }
        assertEquals("V100R002C00SPC200", version.toString().trim());
    }

    /** A package whose first file cannot be sent (it is missing) fails and sends no later file. */
    @Test
    public void netColUpgradeWithAFailedFileFails() throws Exception {
        // vercfg.xml names first.bin before the package's netcol.bin, but first.bin is not in the package
        SoftwareUpgradeActivity activity = startNetColUpgrade("<File>\n<FilePath>first.bin</FilePath>\n"
                + "<FileLength>500</FileLength>\n<EquipmentType>1</EquipmentType>\n"
                + "<SoftwareVersion>V100R002C00SPC200</SoftwareVersion>\n<TypeCode>3</TypeCode>\n<CRCValue>0</CRCValue>\n"
                + "</File>\n", new byte[500], 0);

        TextView state = activity.findViewById(R.id.tv_active_state);
        waitFor(() -> activity.getString(R.string.activation_fail).equals(state.getText().toString())
                || activity.getString(R.string.activation_success).equals(state.getText().toString()));
        assertEquals(activity.getString(R.string.activation_fail), state.getText().toString());
        assertTrue(device.filesFromApp.isEmpty());
    }

    /** A package of more than 100 files fails its check and sends nothing to the device. */
    @Test
    public void netColPackageOfMoreThanHundredFilesIsRefused() throws Exception {
        SoftwareUpgradeActivity activity = startNetColUpgrade("", new byte[500], 100);

        TextView state = activity.findViewById(R.id.tv_active_state);
        String fail = activity.getString(R.string.upgrate_fail);
        // the app's toasts are a custom view
        waitFor(() -> ShadowToast.getLatestToast() != null
                && fail.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textInfo)).getText().toString())
                || activity.getString(R.string.activation_success).equals(state.getText().toString()));
        assertTrue(device.filesFromApp.isEmpty());
    }

    @Test
    public void cloudPackageIsDownloadedAndChosen() throws Exception {
        cloud = CloudStandIn.start(null);
        byte[] pkg = "package bytes".getBytes("UTF-8");
        cloud.addProjectFile("p0000000000000000000000000000028", "NetCol_V100R002C00SPC200.tar.gz", "NetColUpgradePackage", pkg);
        Application app = RuntimeEnvironment.getApplication();
        resetPreferences();
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
        // behind the licence gate: the current site is an activated project
        Site site = new Site();
        site.setProjectId("p0000000000000000000000000000028");
        site.setProjectName("Data hall 28");
        site.setRegisterStatus("register_status_activate");
        GlobalStore.setSite(site);
        GlobalStore.setSiteName("Data hall 28");
        new File(GlobalConstant.netcolUpgradeDir, "NetCol_V100R002C00SPC200.tar.gz").delete();

        ActivityController<SoftwareUpgradeActivity> upgrade = Robolectric.buildActivity(SoftwareUpgradeActivity.class).setup();
        GlobalStore.setCurrentActivity(upgrade.get());
        chooseDeviceType(upgrade.get(), GlobalEnum.DeviceType.NetCol8000C);
        upgrade.get().findViewById(R.id.rl_select_update_package).performClick();
        Intent chooserIntent = shadowOf(upgrade.get()).getNextStartedActivity();
        SelectUpgradePackageActivity chooser = Robolectric.buildActivity(SelectUpgradePackageActivity.class, chooserIntent)
                .setup().get();
        chooser.findViewById(R.id.rl_from_cloud).performClick();
        Intent cloudIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        CloudFilesActivity files = Robolectric.buildActivity(CloudFilesActivity.class, cloudIntent).setup().get();
        ListView list = files.findViewById(R.id.lv_cloud_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && layout(list) > 0);

        // the row's download icon fetches the package; its progress closes when the file is written
        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_download_package).performClick();
        File downloaded = new File(GlobalConstant.netcolUpgradeDir, "NetCol_V100R002C00SPC200.tar.gz");
        waitFor(() -> downloaded.length() == pkg.length && row.findViewById(R.id.rl_download).getVisibility() == View.GONE);
        assertArrayEquals(pkg, Files.readAllBytes(downloaded.toPath()));

        // the downloaded row is chosen: the path goes back and both pickers close
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(downloaded.getPath(), GlobalStore.getSelectedFilePath());
        assertTrue(files.isFinishing());
        shadowOf(chooser).receiveResult(cloudIntent, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        upgrade.pause().stop().restart().start().resume();
        assertEquals(downloaded.getName(), ((TextView) upgrade.get().findViewById(R.id.tv_hints)).getText().toString());
    }

    /** Two packages downloaded at once are each written under their own name. */
    @Test
    public void twoCloudPackagesDownloadedAtOnceKeepTheirNames() throws Exception {
        cloud = CloudStandIn.start(null);
        String projectId = "p0000000000000000000000000000028";
        byte[] first = "first package".getBytes("UTF-8");
        byte[] second = "second package".getBytes("UTF-8");
        cloud.addProjectFile(projectId, "NetCol_V100R002C00SPC200.tar.gz", "NetColUpgradePackage", first);
        cloud.addProjectFile(projectId, "NetCol_V100R002C00SPC300.tar.gz", "NetColUpgradePackage", second);
        resetPreferences();
        // the app's settings as this test's Application holds them
        Field context = AppContext.class.getDeclaredField("INSTANCE");
        context.setAccessible(true);
        context.set(null, null);
        AppContext.init(RuntimeEnvironment.getApplication());
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(RuntimeEnvironment.getApplication());
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
        Site site = new Site();
        site.setProjectId(projectId);
        site.setRegisterStatus("register_status_activate");
        GlobalStore.setSite(site);
        GlobalStore.setProjectId(projectId);
        GlobalStore.setDeviceTypeName(GlobalEnum.DeviceType.NetCol8000C.name());
        File one = new File(GlobalConstant.netcolUpgradeDir, "NetCol_V100R002C00SPC200.tar.gz");
        File two = new File(GlobalConstant.netcolUpgradeDir, "NetCol_V100R002C00SPC300.tar.gz");
        one.delete();
        two.delete();

        CloudFilesActivity files = Robolectric.buildActivity(CloudFilesActivity.class).setup().get();
        ListView list = files.findViewById(R.id.lv_cloud_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 && layout(list) > 1);
        // both rows' download icons are tapped, the second before the first download is written
        list.findViewWithTag(one.getName()).performClick();
        list.findViewWithTag(two.getName()).performClick();
        waitFor(() -> one.length() > 0 && two.length() > 0);
        assertArrayEquals(first, Files.readAllBytes(one.toPath()));
        assertArrayEquals(second, Files.readAllBytes(two.toPath()));
    }

    private static int layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildCount();
    }

    /** Picks a type from the screen's device type list, as the user taps it. */
    private static void chooseDeviceType(SoftwareUpgradeActivity activity, GlobalEnum.DeviceType type) {
        activity.findViewById(R.id.rl_device_type).performClick();
        PopupWindow menu = ReflectionHelpers.getField(activity, "devicePopupWindow");
        ListView types = menu.getContentView().findViewById(R.id.list_popupwindow);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (type.equals(types.getAdapter().getItem(i))) {
                types.performItemClick(null, i, i);
            }
        }
        assertEquals(type.name(), GlobalStore.getDeviceTypeName());
    }

    /**
     * A NetCol package: vercfg.xml naming the File entries in leadingFiles, then one file of type 2 with its
     * CRC, and that file (then notes unlisted text files), as .tar.gz.
     */
    private static File netColPackage(String version, String patch, String leadingFiles, byte[] image, int notes) throws Exception {
        String cfg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Release Product=\"NetCol8000\" Version=\"" + version
                + "\" PatchVersion=\"" + patch + "\" ReleaseType=\"1\">\n" + leadingFiles + "<File>\n<FilePath>netcol.bin</FilePath>\n"
                + "<FileLength>" + image.length + "</FileLength>\n<EquipmentType>1</EquipmentType>\n"
                + "<SoftwareVersion>" + version + patch + "</SoftwareVersion>\n<TypeCode>2</TypeCode>\n"
                + "<CRCValue>" + com.huawei.idcservice.util.modbus.ModbusCheck.getInstance().fileCrc(write(image))
                + "</CRCValue>\n</File>\n</Release>\n";
        File pkg = new File(GlobalConstant.netcolUpgradeDir, "NetCol_" + version + patch + ".tar.gz");
        pkg.getParentFile().mkdirs();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(pkg)))) {
            for (Object[] entry : new Object[][] {{"vercfg.xml", cfg.getBytes("UTF-8")}, {"netcol.bin", image}}) {
                TarArchiveEntry e = new TarArchiveEntry((String) entry[0]);
                e.setSize(((byte[]) entry[1]).length);
                tar.putArchiveEntry(e);
                tar.write((byte[]) entry[1]);
                tar.closeArchiveEntry();
            }
            for (int i = 0; i < notes; i++) {
                tar.putArchiveEntry(new TarArchiveEntry("note" + i + ".txt"));
                tar.closeArchiveEntry();
            }
        }
        return pkg;
    }

    private static File write(byte[] bytes) throws Exception {
        File f = File.createTempFile("image", ".bin");
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static void resetPreferences() throws Exception {
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void upsUpgradeRunsToTheEndWithProgress() throws Exception {
        File pkg = File.createTempFile("ups", ".bin");
        SoftwareUpgradeActivity activity = upsLogin(DeviceWebServer.Kind.UPS_OLD, pkg);
        waitFor(() -> DeviceConnectStore.getCookie().contains("ups="));

        activity.findViewById(R.id.bt_upgrade_start).performClick();
        TextView activation = activity.findViewById(R.id.file_activation_progress_tv);
        waitFor(() -> "100%".equals(activation.getText().toString()));
        assertTrue(new String(web.uploads.get("goform/uploadFile"), "UTF-8").contains(pkg.getName()));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.file_downLoad_progress_tv)).getText().toString());
        assertTrue(web.calls.contains("goform/ActiveFile"));
    }

    /** A new UPS activates the uploaded package: its monitoring system restarts on the package's version. */
    @Test
    public void newUpsActivatesTheUploadedPackage() throws Exception {
        File pkg = new File(Files.createTempDirectory("ups").toFile(), "UPS5000_V100R002C00SPC200.tar.gz");
        SoftwareUpgradeActivity activity = upsLogin(DeviceWebServer.Kind.UPS_NEW, pkg);
        waitFor(() -> web.csrfToken.equals(DeviceConnectStore.getToken()));

        activity.findViewById(R.id.bt_upgrade_start).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        String restart = activity.getString(R.string.The_monitoring_system_will_restart_to);
        // the app's toasts are a custom view
        waitFor(() -> ShadowToast.getLatestToast() != null
                && restart.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textInfo)).getText().toString()));
        assertEquals("V100R002C00SPC200", new UPSDataRequest2().getDisplayPackageVersion(new HashMap<>()));
    }

    /**
     * Starts the NetCol device stand-in, chooses a V100R002C00SPC200 package of image (vercfg.xml naming
     * leadingFiles first, and notes unlisted files after), opens the upgrade screen for a NetCol8000C and taps Start.
     */
    private SoftwareUpgradeActivity startNetColUpgrade(String leadingFiles, byte[] image, int notes) throws Exception {
        device = new NetColDevice();
        int port = device.start(0, null);
        setSocket(new Socket(InetAddress.getLoopbackAddress(), port));
        // The screen is opened from the main menu, which is the current activity until it starts.
        resetPreferences();
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        // the package chosen before (SelectUpgradePackageActivity leaves it as the selected file path)
        File pkg = netColPackage("V100R002C00", "SPC200", leadingFiles, image, notes);
        GlobalStore.setSelectedFilePath(pkg.getPath());

        SoftwareUpgradeActivity activity = Robolectric.buildActivity(SoftwareUpgradeActivity.class)
                .create().start().resume().get();
        GlobalStore.setCurrentActivity(activity);
        chooseDeviceType(activity, GlobalEnum.DeviceType.NetCol8000C);
        activity.findViewById(R.id.bt_upgrade_start).performClick();
        return activity;
    }

    /** Opens the upgrade screen for a UPS with the package chosen and logs in to the UPS stand-in of that kind. */
    private SoftwareUpgradeActivity upsLogin(DeviceWebServer.Kind kind, File pkg) throws Exception {
        web = new DeviceWebServer(kind);
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        int port = web.start(0, cert);
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        DeviceConnectStore.setTokenName("");
        DeviceConnectStore.setToken("");
        DeviceConnectStore.setNewUps(false);
        // the web link a fresh app starts with (an FM800 or ECC800 request before selects another)
        GlobalStore.setHttpsTarget(0);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        Files.write(pkg.toPath(), new byte[] {1, 2, 3});
        GlobalStore.setSelectedFilePath(pkg.getAbsolutePath());
        GlobalStore.setDeviceTypeName("UPS5000");

        SoftwareUpgradeActivity activity = Robolectric.buildActivity(SoftwareUpgradeActivity.class)
                .create().start().resume().get();
        GlobalStore.setCurrentActivity(activity);
        View login = activity.findViewById(R.id.view_login_ups);
        String[] ip = {"127", "0", "0", "1"};
        int[] ids = {R.id.et_ip1, R.id.et_ip2, R.id.et_ip3, R.id.et_ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(ids[i])).setText(ip[i]);
        }
        ((EditText) login.findViewById(R.id.et_port)).setText(String.valueOf(port));
        ((EditText) login.findViewById(R.id.et_username)).setText("admin");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Changeme");
        ((EditText) login.findViewById(R.id.et_vcode)).setText(web.verifyCode);
        login.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue((web == null ? "" : web.calls + " ") + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static void setSocket(Socket socket) throws Exception {
        Field f = SocketManager.class.getDeclaredField("socket");
        f.setAccessible(true);
        Socket old = (Socket) f.get(SocketManager.getInstance());
        if (old != null) {
            old.close();
        }
        f.set(SocketManager.getInstance(), socket);
    }
}
