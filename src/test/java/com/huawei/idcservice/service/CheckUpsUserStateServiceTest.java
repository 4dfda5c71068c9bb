package com.huawei.idcservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckUpsUserStateServiceTest {
    private final DeviceWebServer device = new DeviceWebServer();

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void sessionClosedByTheDeviceIsEnded() throws Exception {
        StandInCert cert = StandInCert.create("ups", Files.createTempDirectory("ups").toFile());
        int port = device.start(0, cert);
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        DeviceConnectStore.setBackupAddress("127.0.0.1");
        DeviceConnectStore.setProxyPort(port);
        DeviceConnectStore.setLoggedIn(true);
        GlobalStore.setDeviceId("session-1");
        // no session of this account is open on the device, so it reports the account offline

        Robolectric.buildService(CheckUpsUserStateService.class).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (!"".equals(GlobalStore.getDeviceId()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("", GlobalStore.getDeviceId());
        assertTrue(device.calls.contains("request_user_state.asp"));
    }
}
