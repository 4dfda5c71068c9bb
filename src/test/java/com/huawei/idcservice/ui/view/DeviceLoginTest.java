/*
 * Drives the app's login views against a local HTTPS device server started per test, then checks
 * what the app's data requests read back and write. start() launches the server on a free port
 * with a fresh certificate and installs that certificate at the app's primary certificate path. It
 * also clears the token, user id and cookie in DeviceConnectStore, so each login begins with no
 * session. fill() types the loopback address, the port and the credentials into a login view and
 * taps its login button. await() then polls for a sign that the login finished, draining the main
 * looper between polls. Two tests skip start(): one reads from a port where nothing listens, the
 * other parses an alert script directly.
 */
package com.huawei.idcservice.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.domain.ups5000.UPSLoginResponse;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;

/** Logs in to the web device stand-ins through the app's login views, then reads and sets a value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceLoginTest {
    /**
     * Server of the running test; it stays null in tests that never call start, which is why
     * tearDown checks it.
     */
    private DeviceWebServer device;

    @After
    public void tearDown() {
        if (device != null) {
            device.close();
        }
    }

    private Activity start(DeviceWebServer.Kind kind) throws Exception {
        device = new DeviceWebServer(kind);
        // Each start makes a new certificate in a new temp directory; the server is started with
        // it, and the same certificate is installed below for the app.
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        // Port 0 lets the server pick a free port; the port it returns is the one fill types into
        // the port field.
        int port = device.start(0, cert);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GlobalStore.setCurrentActivity(activity);
        // the device certificate goes where the app reads device certificates
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        // Starting from empty session values means a later cookie with "ups=" or a token equal to
        // the device's CSRF token can only come from this test's login.
        DeviceConnectStore.setTokenName("");
        DeviceConnectStore.setToken("");
        DeviceConnectStore.setUserId("");
        DeviceConnectStore.setCookie("");
        devicePort = port;
        current = device;
        return activity;
    }

    /**
     * Set by start; fill and eccVerifyCodeImageIsRead hand it to the app as the device port.
     */
    private int devicePort;

    private void fill(android.view.View view, String code) {
        // Each address octet goes into its own field, matched by position with ids.
        String[] ip = {"127", "0", "0", "1"};
        int[] ids = {R.id.et_ip1, R.id.et_ip2, R.id.et_ip3, R.id.et_ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) view.findViewById(ids[i])).setText(ip[i]);
        }
        ((EditText) view.findViewById(R.id.et_port)).setText(String.valueOf(devicePort));
        ((EditText) view.findViewById(R.id.et_username)).setText("admin");
        ((EditText) view.findViewById(R.id.et_pwd)).setText("Changeme");
        ((EditText) view.findViewById(R.id.et_vcode)).setText(code);
        // The click only starts the login; callers check its effect afterwards through await.
        view.findViewById(R.id.bt_login).performClick();
    }

    /**
     * Static so the static await can put the server's recorded calls into its failure message.
     */
    private static DeviceWebServer current;

    /**
     * Polls up to 200 times with a 50 ms sleep between checks, about 10 seconds in all, and idles
     * the main looper after each sleep so work posted to it runs. If the condition still fails,
     * the assert message lists the server's calls.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(current.calls), done.getAsBoolean());
    }

    /**
     * Returns the first parameter, over all items in order, whose signal id equals signal, or null
     * when none matches; signal.equals tolerates parameters with a null id.
     */
    private static Parameter find(List<ParamItem> items, String signal) {
        for (ParamItem item : items) {
            for (Parameter p : item.getParameters()) {
                if (signal.equals(p.getSigalID())) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void oldUpsLoginReadAndSetParameter() throws Exception {
        Activity activity = start(DeviceWebServer.Kind.UPS_OLD);
        UPSloginView view = new UPSloginView(activity, null);
        // The old UPS login needs the verify code the server holds, and it counts as done once the
        // stored cookie carries an "ups=" entry.
        fill(view, device.verifyCode);
        await(() -> DeviceConnectStore.getCookie().contains("ups="));

        UPSDataRequest request = new UPSDataRequest(activity);
        assertEquals("40", find(request.getConfigParams(), "4106").getValue());
        Map<String, String> set = new HashMap<>();
        set.put("device", "U1");
        set.put("signal", "4106");
        set.put("value", "42");
        // A reply containing "~0" counts as accepted; the next two lines check the server's stored
        // value and a fresh read from the app.
        assertTrue(request.setSystemConfig(set).contains("~0"));
        assertEquals("42", device.params.get("4106").value);
        assertEquals("42", find(request.getConfigParams(), "4106").getValue());
    }

    @Test
    public void newUpsLoginReadsParameter() throws Exception {
        Activity activity = start(DeviceWebServer.Kind.UPS_NEW);
        UPSloginView view = new UPSloginView(activity, null);
        fill(view, "");
        // The new UPS login takes an empty verify code and counts as done once the app's token
        // equals the server's CSRF token.
        await(() -> device.csrfToken.equals(DeviceConnectStore.getToken()));
        assertEquals("1", DeviceConnectStore.getUserId());

        UPSDataRequest2 request = new UPSDataRequest2();
        Map<String, String> read = new HashMap<>();
        read.put("sigNum", "1");
        read.put("sigInfo1", "1-4106");
        // Past its first two characters the reply is "1~4106~40|", the requested "1-4106" signal
        // with its value 40.
        assertEquals("1~4106~40|", request.getMultiSigValue(read).substring(2));
        // a value set on the device is what the app reads next
        device.params.get("4106").value = "42";
        assertTrue(request.getMultiSigValue(read).contains("1~4106~42"));
    }

    /** A new UPS that does not answer: a read gives no value instead of throwing. */
    @Test
    public void newUpsReadWithoutAnswerGivesNull() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once leaves a free port with nothing listening,
        // so the read cannot connect.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        DeviceConnectStore.setUpsAddress("127.0.0.1");
        DeviceConnectStore.setUpsPort(port);
        // Clears any cookie an earlier test left in DeviceConnectStore, so the read carries no
        // session.
        DeviceConnectStore.setCookie("");
        Map<String, String> read = new HashMap<>();
        read.put("sigNum", "1");
        read.put("sigInfo1", "1-4106");
        assertNull(new UPSDataRequest2().getMultiSigValue(read));
    }

    /** A new UPS login page that alerts an error: the parsed reply keeps the message. */
    @Test
    public void newUpsLoginAlertKeepsErrorMessage() {
        // the script text UPSDataRequest2.login parses once the page's tags are stripped
        UPSLoginResponse response = new UPSLoginResponse("alert(\"Login failed\");").parse();
        assertFalse(response.isLoginSucceed());
        assertTrue(response.getErrorMsg(), String.valueOf(response.getErrorMsg()).contains("Login failed"));
    }

    /** With the port field cleared, a tap on the code image takes the default port. */
    @Test
    public void codeImageTapWithEmptyPortTakesDefaultPort() throws Exception {
        Activity activity = start(DeviceWebServer.Kind.UPS_OLD);
        UPSloginView view = new UPSloginView(activity, null);
        ((EditText) view.findViewById(R.id.et_ip1)).setText("127");
        ((EditText) view.findViewById(R.id.et_port)).setText("");
        view.findViewById(R.id.iv_vcode).performClick();
        assertEquals(443, DeviceConnectStore.getUpsPort());
    }

    @Test
    public void eccLoginReadsAlarms() throws Exception {
        Activity activity = start(DeviceWebServer.Kind.ECC800);
        IDSloginView view = new IDSloginView(activity, null);
        fill(view, "");
        // The ECC login counts as done once the server has received a set_long_poll_info.asp
        // request.
        await(() -> device.calls.contains("set_long_poll_info.asp"));

        Map<String, String> query = new HashMap<>();
        query.put("type", "2");
        List<DeviceAlarmInfo> alarms = new ECCDataRequest(activity).getAlarmInfo(query);
        assertEquals(1, alarms.size());
        assertEquals("25", alarms.get(0).getAlarmID());
        // With the server's alarms cleared, a new request returns an empty list, which shows the
        // alarms are fetched again on each call.
        device.alarms.clear();
        assertEquals(0, new ECCDataRequest(activity).getAlarmInfo(query).size());
    }

    /** When the ECC800 asks for a verify code, the image the login view shows can be read. */
    @Test
    public void eccVerifyCodeImageIsRead() throws Exception {
        Activity activity = start(DeviceWebServer.Kind.ECC800);
        device.needVerifyCode = true;
        // No login view runs here, so the address and port go straight into DeviceConnectStore,
        // where the request reads them.
        DeviceConnectStore.setAddress("127.0.0.1");
        DeviceConnectStore.setPort(devicePort);
        try (InputStream in = new ECCDataRequest(activity).getVerifyCodeImage()) {
            // The streamed bytes must equal the server's PNG constant byte for byte.
            assertArrayEquals(DeviceWebServer.PNG, in.readAllBytes());
        }
    }
}
