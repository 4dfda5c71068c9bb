package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.idcservice.R;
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

import stubs.device.NetColDevice;

/**
 * NetCol upgrade: the package goes to the device stand-in block by block (0x41 subs 1/2/3), the
 * progress each block broadcasts reaches the upgrade screen, and the device reports the upgrade done.
 * The TLS link needs the hidden key bundle, which is absent, so the test hands the app a plain
 * socket to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpgradeActivityTest {

    private NetColDevice device;

    @After
    public void tearDown() throws Exception {
        setSocket(null);
        if (device != null) {
            device.close();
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
