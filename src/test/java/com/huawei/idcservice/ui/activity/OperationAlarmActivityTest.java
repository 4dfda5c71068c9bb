/*
 * Runs the alarm diagnosis screen end to end against local device servers: a NetColDevice Modbus
 * server reached over a loopback socket placed in SocketManager, and a DeviceWebServer HTTPS
 * server for UPS models. Each test fills its server with alarms, builds OperationAlarmActivity,
 * taps Start and polls the main looper until rows appear, then may tap a row to check that
 * FunctionMainWebView is started with a guide page found in the assets. The UPS path first picks
 * UPS5000 from the device type popup and logs in through the screen's form, confirming the login
 * notice. tearDown closes the injected socket and whichever server the test started.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceWebServer;
import stubs.device.NetColDevice;
import stubs.device.StandInCert;

/**
 * Alarm diagnosis on a NetCol and a UPS: the alarms are read from the device stand-ins, listed, and
 * a tapped alarm opens its guide page. On the NetCol the alarm word of the register map in
 * assets/modbus is read and each set bit is listed; the TLS link needs the hidden key bundle, which
 * is absent, so the test hands the app a plain socket to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationAlarmActivityTest {

    /**
     * Modbus server of the NetCol tests; null in the UPS tests, hence the check in tearDown.
     */
    private NetColDevice device;
    /**
     * HTTPS server of the UPS tests; waitFor also reads its call log for the failure message.
     */
    private DeviceWebServer web;

    @After
    public void tearDown() throws Exception {
        // Closes the socket a test injected and leaves SocketManager with none, so the next test
        // cannot reuse a socket to a closed server.
        setSocket(null);
        if (device != null) {
            device.close();
        }
        if (web != null) {
            web.close();
        }
    }

    @Test
    public void netColAlarmsAreListedAndOpenTheirGuide() throws Exception {
        device = new NetColDevice();
        // bits 0 and 2 of the alarm word (0x2000): supply air temperature and water leakage
        device.registers.put(0x2000, 5);
        // start returns the port the device listens on, used at once to connect the socket the app
        // will talk through.
        setSocket(new Socket(InetAddress.getLoopbackAddress(), device.start(0, null)));
        // Dropping the preferences singleton makes it rebuild for this test's Application.
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // create only: a plain activity is enough to serve as the current one while the alarm
        // screen is built.
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        GlobalStore.setDeviceTypeName("NetCol8000_13KW");
        // what the launcher does at start: the SAX feature prefixes from app_config.json
        AppConfig.DomainBean domain = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setXmlNameSpace(domain.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(domain.getApaNameSpace());

        OperationAlarmActivity activity = Robolectric.buildActivity(OperationAlarmActivity.class)
                .create().start().resume().get();
        // Runs tasks posted during start-up, so the click below meets a fully started screen.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_alarm_start).performClick();
        ViewGroup list = activity.findViewById(R.id.lv_alarm);
        // Polls up to 400 rounds of 50 ms, twenty seconds, until a row exists; each idle lets
        // results posted from the query thread reach the list.
        for (int i = 0; i < 400 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Two set bits give two rows.
        assertEquals(2, list.getChildCount());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.tv_site_name)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.tv_site_name)).getText().toString();
        // A TreeSet sorts the two names, so the check holds whatever order the rows come in.
        assertEquals("[High supply air temperature, Water leakage]",
                new java.util.TreeSet<>(java.util.Arrays.asList(first, second)).toString());

        // tapping a row opens the guide page of that alarm
        list.getChildAt(0).performClick();
        // The tapped first row's name must come through as the alarmName extra.
        assertGuideOpened(activity, first);
    }

    /**
     * A NetCol whose protocol version cannot be read (its identification request gets no reply)
     * still ends the query: the list is redrawn and the time shows "--".
     */
    @Test
    public void netColQueryEndsWhenTheProtocolVersionIsNotAnswered() throws Exception {
        // No registers are set here; the device must still let the query finish.
        device = new NetColDevice();
        int port = device.start(0, null);
        setSocket(new Socket(InetAddress.getLoopbackAddress(), port));
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Host and port are stored as the app's device address as well, next to the injected
        // socket.
        DeviceConnectStore.setDeviceHost("127.0.0.1");
        DeviceConnectStore.setDevicePort(port);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        GlobalStore.setDeviceTypeName("NetCol8000C");

        OperationAlarmActivity activity = Robolectric.buildActivity(OperationAlarmActivity.class)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_alarm_start).performClick();
        TextView time = activity.findViewById(R.id.tv_alarm_time2);
        // The loop ends as soon as the time reads "--", or after twenty seconds.
        for (int i = 0; i < 400 && !"--".equals(time.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("--", time.getText().toString());
    }

    @Test
    public void upsAlarmIsListedAndOpensItsGuide() throws Exception {
        // the old UPS gives its levels from 1 (critical)
        OperationAlarmActivity activity = upsAlarms(DeviceWebServer.Kind.UPS_OLD, "1", "2", "3");
        ViewGroup list = activity.findViewById(R.id.lv_alarm);
        list.getChildAt(0).performClick();
        // Row 0 is alarm 0002, so its guide is alarm_0002.html under UPSAlarm; a null name skips
        // the alarmName check.
        assertEquals("file:///android_asset/alarmGuide/UPSAlarm/alarm_0002.html", assertGuideOpened(activity, null));
    }

    /**
     * The same flow with levels counted from 0 must give the same critical, major and minor labels
     * as the old scale counted from 1.
     */
    @Test
    public void newUpsAlarmsShowTheirLevels() throws Exception {
        // the new UPS gives its levels from 0 (critical)
        upsAlarms(DeviceWebServer.Kind.UPS_NEW, "0", "1", "2");
    }

    /** Logs in to a UPS whose three alarms have the levels given, starts the query and checks the three labels. */
    private OperationAlarmActivity upsAlarms(DeviceWebServer.Kind kind, String... levels) throws Exception {
        // The default alarms are cleared, so the list holds exactly the three added here.
        web = new DeviceWebServer(kind);
        web.alarms.clear();
        web.alarms.add(new DeviceWebServer.Alarm("0002", "Battery overtemperature", "UPS", levels[0], 1700000000L));
        web.alarms.add(new DeviceWebServer.Alarm("0003", "Fan fault", "UPS", levels[1], 1700000000L));
        web.alarms.add(new DeviceWebServer.Alarm("0004", "Bypass abnormal", "UPS", levels[2], 1700000000L));
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        int port = web.start(0, cert);
        // The server's certificate is placed at PRIMARY_CERT_PATH before the login, the first
        // request to it.
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        // DeviceConnectStore is static, so token and UPS kind from an earlier login would
        // otherwise carry into this one.
        DeviceConnectStore.setTokenName("");
        DeviceConnectStore.setToken("");
        DeviceConnectStore.setNewUps(false);
        // the web link a fresh app starts with (an FM800 or ECC800 request before selects another)
        GlobalStore.setHttpsTarget(0);
        // The device id is cleared for the same reason.
        GlobalStore.setDeviceId("");
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());

        OperationAlarmActivity activity = Robolectric.buildActivity(OperationAlarmActivity.class)
                .create().start().resume().get();
        // The alarm screen becomes the current activity, so code that looks it up through
        // GlobalStore finds this screen.
        GlobalStore.setCurrentActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // the user picks UPS5000 from the device type list, which opens the UPS login
        activity.findViewById(R.id.device_type_layout).performClick();
        // The popup is not in the activity's view tree, so it is read from the private field
        // deviceTypeMenu.
        PopupWindow menu = ReflectionHelpers.getField(activity, "deviceTypeMenu");
        ListView types = menu.getContentView().findViewById(R.id.list_popupwindow);
        // The loop keeps the last index whose item equals UPS5000; -1 stays if none does and the
        // click below then fails.
        int ups = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            ups = GlobalEnum.DeviceType.UPS5000.equals(types.getAdapter().getItem(i)) ? i : ups;
        }
        types.performItemClick(types.getChildAt(ups), ups, ups);
        View login = activity.findViewById(R.id.alarm_upsincludes);
        // Choosing UPS5000 must reveal the login form.
        assertEquals(View.VISIBLE, login.getVisibility());
        // The address is typed octet by octet into four fields.
        String[] ip = {"127", "0", "0", "1"};
        int[] ids = {R.id.et_ip1, R.id.et_ip2, R.id.et_ip3, R.id.et_ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(ids[i])).setText(ip[i]);
        }
        ((EditText) login.findViewById(R.id.et_port)).setText(String.valueOf(port));
        ((EditText) login.findViewById(R.id.et_username)).setText("admin");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Changeme");
        ((EditText) login.findViewById(R.id.et_vcode)).setText(web.verifyCode);
        // The server's own verifyCode is typed, so the code check passes.
        login.findViewById(R.id.bt_login).performClick();
        // the login notice (not the loading notice before it) is confirmed with Yes
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // The form hides once the login has succeeded.
        waitFor(() -> login.getVisibility() == View.GONE);
        // the login shows the stored alarms behind a loading notice that holds off taps until it closes
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.btn_alarm_start).performClick();
        ViewGroup list = activity.findViewById(R.id.lv_alarm);
        // Three rows, in the order the alarms were added.
        waitFor(() -> list.getChildCount() == 3);
        String[] names = {"Battery overtemperature", "Fan fault", "Bypass abnormal"};
        // Labels pair by index with the names; both level scales must map to these same three.
        int[] labels = {R.string.near_critical, R.string.near_major, R.string.near_minor};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_site_name)).getText().toString());
            assertEquals(activity.getString(labels[i]), ((TextView) row.findViewById(R.id.tv_alarm_leve)).getText().toString());
        }
        return activity;
    }

    /** The guide page screen was started with a page that is in the app's assets; returns its path. */
    private static String assertGuideOpened(Activity activity, String alarmName) throws Exception {
        // Returns the intent the tap started without launching it.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunctionMainWebView.class.getName(), guide.getComponent().getClassName());
        if (alarmName != null) {
            assertEquals(alarmName, guide.getStringExtra("alarmName"));
        }
        String page = guide.getStringExtra("webFilePath");
        // Dropping the asset URL prefix leaves the path inside the assets folder.
        String asset = page.replace("file:///android_asset/", "");
        // open throws if the page is not in the assets, which fails the test; the stream is closed
        // at once.
        RuntimeEnvironment.getApplication().getAssets().open(asset).close();
        return page;
    }

    /**
     * Polls up to 300 rounds of 50 ms, fifteen seconds; the message shows the server's calls and
     * the last toast to tell how far the exchange got. Only called while web is set, since the
     * message reads web.calls.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.calls + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Swaps the private socket of the SocketManager singleton by reflection, closing any socket
     * already there first.
     */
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
