package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.modbus.FileDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceWebServer;
import stubs.device.NetColDevice;
import stubs.device.StandInCert;

/**
 * NetCol upgrade: the package goes to the device stand-in block by block (0x41 subs 1/2/3), the
 * progress each block broadcasts reaches the upgrade screen, and the device reports the upgrade done.
 * The TLS link needs the hidden key bundle, which is absent, so the test hands the app a plain
 * socket to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpgradeActivityTest {

    private NetColDevice device;
    private DeviceWebServer web;

    @After
    public void tearDown() throws Exception {
        setSocket(null);
        if (device != null) {
            device.close();
        }
        if (web != null) {
            web.close();
        }
    }

    @Test
    public void netColUpgradeRunsToTheEndWithProgress() throws Exception {
        device = new NetColDevice();
        int port = device.start(0, null);
        setSocket(new Socket(InetAddress.getLoopbackAddress(), port));
        // The screen is opened from the main menu, which is the current activity until it starts.
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());

        SoftwareUpgradeActivity activity = Robolectric.buildActivity(SoftwareUpgradeActivity.class)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        byte[] pkg = new byte[500];
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] = (byte) i;
        }
        File file = File.createTempFile("upgrade", ".bin");
        Files.write(file.toPath(), pkg);

        assertEquals(0, FileDownloader.getInstance().sendFile((byte) 1, (byte) 2, null, file));
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(pkg, device.filesFromApp.get((byte) 2));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.file_downLoad_progress_tv)).getText().toString());

        device.upgradeProgress = 40;
        assertEquals(40, FileDownloader.getInstance().queryUpgradeProgress((byte) 1, (byte) 2));
        device.upgradeProgress = 100;
        assertEquals(100, FileDownloader.getInstance().queryUpgradeProgress((byte) 1, (byte) 2));
    }

    @Test
    public void upsUpgradeRunsToTheEndWithProgress() throws Exception {
        web = new DeviceWebServer(DeviceWebServer.Kind.UPS_OLD);
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        int port = web.start(0, cert);
        File trusted = new File(GlobalConstant.PRIMARY_CERT_PATH);
        trusted.getParentFile().mkdirs();
        Files.copy(cert.certFile.toPath(), trusted.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DeviceConnectStore.setAccount("");
        DeviceConnectStore.setPassword("");
        DeviceConnectStore.setLoggedIn(false);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        File pkg = File.createTempFile("ups", ".bin");
        Files.write(pkg.toPath(), new byte[] {1, 2, 3});
        GlobalStore.setSessionId(pkg.getAbsolutePath());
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
        waitFor(() -> DeviceConnectStore.getProxyAddress().contains("ups="));

        activity.findViewById(R.id.bt_upgrade_start).performClick();
        TextView activation = activity.findViewById(R.id.file_activation_progress_tv);
        waitFor(() -> "100%".equals(activation.getText().toString()));
        assertTrue(new String(web.uploads.get("goform/uploadFile"), "UTF-8").contains(pkg.getName()));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.file_downLoad_progress_tv)).getText().toString());
        assertTrue(web.calls.contains("goform/ActiveFile"));
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(web.calls), done.getAsBoolean());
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
