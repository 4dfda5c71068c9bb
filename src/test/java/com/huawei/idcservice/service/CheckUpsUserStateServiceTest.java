/*
 * Starts a local HTTPS DeviceWebServer with a generated certificate and checks how the user-state
 * pollers react to its session table. CheckUpsUserStateService clears GlobalStore's device id when
 * the device reports no session. CheckUserStateService keeps a login across polls and sends a
 * logout once the session is gone. FM800UserStateService reports online until the sessions are
 * cleared. FM800DataRequest login and logout are also checked, for how the password is sent and
 * for ending only the caller's own session. The server records every request path in device.calls,
 * tests end sessions by clearing device.sessions directly, and tearDown closes the server after
 * each test.
 */
package com.huawei.idcservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.ui.base.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckUpsUserStateServiceTest {
    /**
     * Each test instance has one server, and tearDown closes it so the port is freed even when a
     * test fails.
     */
    private final DeviceWebServer device = new DeviceWebServer();

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Port 0 lets the server pick a free port, which is returned so the test can hand it to the
     * app. The certificate is then installed at each given path, and a current activity is placed
     * in GlobalStore before any request is made.
     */
    private int start(String... certPaths) throws Exception {
        StandInCert cert = StandInCert.create("ups", Files.createTempDirectory("ups").toFile());
        int port = device.start(0, cert);
        for (String path : certPaths) {
            cert.install(path);
        }
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        return port;
    }

    /** An FM800 stand-in with the certificates the wizard trusts, where the wizard's requests go. */
    private void startFm800() throws Exception {
        device.kind = DeviceWebServer.Kind.FM800;
        int port = start(GlobalConstant.ups5000EquipmentCa20190701Path,
                GlobalConstant.ups5000NetworkEnergyCa20190701Path, GlobalConstant.ups5000ServerCert20190701Path);
        // Wizard requests are aimed at the local server by setting the ECC address to its port.
        FM800DataRequest.setEccIp("127.0.0.1:" + port);
    }

    private long polls() {
        // Polls are counted by exact path match, so logins and other calls are not counted.
        return device.calls.stream().filter("request_user_state.asp"::equals).count();
    }

    /**
     * Checks the condition every 100 ms for up to 30 s, idling the main looper each round so that
     * work the services post to it runs. It then asserts the condition, so a timeout fails the
     * test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sessionClosedByTheDeviceIsEnded() throws Exception {
        int port = start(GlobalConstant.PRIMARY_CERT_PATH);
        DeviceConnectStore.setUpsAddress("127.0.0.1");
        DeviceConnectStore.setUpsPort(port);
        DeviceConnectStore.setNewUps(true);
        GlobalStore.setDeviceId("session-1");
        // no session of this account is open on the device, so it reports the account offline

        Robolectric.buildService(CheckUpsUserStateService.class).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        // The device id is polled every 100 ms for up to 10 s until it has been reset to the empty
        // string.
        while (!"".equals(GlobalStore.getDeviceId()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("", GlobalStore.getDeviceId());
        assertTrue(device.calls.contains("request_user_state.asp"));
    }

    /** An ECC800 login (as the IDS login makes it) of a 16-character account stays across polls and ends when the device ends its session. */
    @Test
    public void eccSessionStaysUntilTheDeviceEndsIt() throws Exception {
        device.kind = DeviceWebServer.Kind.ECC800;
        device.users.put("fieldengineer016", "Changeme");
        int port = start(GlobalConstant.PRIMARY_CERT_PATH);
        DeviceConnectStore.setAddress("127.0.0.1");
        DeviceConnectStore.setPort(port);
        Map<String, String> login = new HashMap<>();
        login.put("usrname", "fieldengineer016");
        login.put("string", "Changeme");
        // The login puts the account's session into the server's session table, which is what the
        // later polls find.
        new ECCDataRequest(GlobalStore.getCurrentActivity()).login(login);
        Robolectric.buildService(CheckUserStateService.class).create().startCommand(0, 1);

        // a poll every 10 s; replies the app cannot read would end the session at the fourth
        await(() -> polls() >= 2);
        await(() -> polls() >= 4);
        // The one-second pause after the fourth poll leaves time for any reaction to that reply
        // before the login is checked.
        Thread.sleep(1000);
        assertNotNull(MyApplication.getEccUserInfo());
        assertFalse(device.calls.contains("action/logout"));
        // Clearing the table ends every session on the server side, so the next poll should find
        // the account gone and send the logout request.
        device.sessions.clear();
        await(() -> MyApplication.getEccUserInfo() == null && device.calls.contains("action/logout"));
    }

    /** An FM800 wizard login stays online across polls and goes offline when the device ends its session. */
    @Test
    public void fm800SessionStaysUntilTheDeviceEndsIt() throws Exception {
        startFm800();
        // The login must succeed so that the poller has a session to watch. The listener is added
        // only after the service is created.
        assertTrue(new FM800DataRequest().loginWithSession(0, "admin", "Changeme", "").isLoginSucceed());
        // Callbacks may arrive on another thread, so a copy-on-write list lets await stream the
        // list while callbacks append to it.
        List<String> states = new CopyOnWriteArrayList<>();
        FM800UserStateService service = Robolectric.buildService(FM800UserStateService.class).create().get();
        service.addListener(new FM800UserStateService.OnUserStateChangedListener() {
            public void failed() {
                states.add("failed");
            }

            public void offline() {
                states.add("offline");
            }

            public void online() {
                states.add("online");
            }
        });

        // a poll every 5 s
        await(() -> states.stream().filter("online"::equals).count() >= 2);
        assertFalse(states.contains("failed") || states.contains("offline"));
        device.sessions.clear();
        await(() -> states.contains("offline"));
        // The service was built with create() only, so onDestroy is called directly to tear it
        // down.
        service.onDestroy();
    }

    /** A wizard login with a password holding form characters ('+', '&', '%') is accepted as typed. */
    @Test
    public void fm800LoginSendsThePasswordAsTyped() throws Exception {
        startFm800();
        // The account is added after the server starts, with a password holding characters that
        // change meaning in a form body unless encoded.
        device.users.put("admin", "Change+me&1%");
        assertTrue(new FM800DataRequest().loginWithSession(0, "admin", "Change+me&1%", "").isLoginSucceed());
    }

    /** A wizard logout ends the wizard's own session; another session of the same user (its keep-alive's) stays. */
    @Test
    public void fm800LogoutEndsOnlyTheCallersSession() throws Exception {
        startFm800();
        // the other session of this user, ahead of the wizard's in the device's session table
        device.sessions.put("0", "admin");
        FM800DataRequest request = new FM800DataRequest();
        assertTrue(request.loginWithSession(0, "admin", "Changeme", "").isLoginSucceed());

        assertTrue(request.logout("admin", 0));
        // After the logout the table holds exactly the entry that was there before.
        assertEquals(Collections.singletonMap("0", "admin"), device.sessions);
    }
}
