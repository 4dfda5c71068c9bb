package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.FaultCollectionDao;
import com.huawei.idcservice.dao.NetColFaultCollectionDao;
import com.huawei.idcservice.domain.FaultCollection;
import com.huawei.idcservice.domain.NetColFaultCollection;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;
import stubs.device.DeviceWebServer;
import stubs.device.NetColDevice;
import stubs.device.StandInCert;

/**
 * Collected fault files: a stored collection is listed, uploaded to the cloud stand-in (which then
 * holds it for the project) and swipe-deleted; collections from the UPS web stand-ins (old and new
 * export) and from the NetCol stand-in (0x41 over a plain socket) are written and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultCollectionManageActivityTest {

    private CloudStandIn cloud;
    private DeviceWebServer web;

    /**
     * Either field can still be null if a test failed before starting it, so each one is checked
     * first.
     */
    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
        if (web != null) {
            web.close();
        }
    }

    @Test
    public void collectedFileIsListedUploadedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the static field to null makes the next getInstance build a new instance for
        // this test's application.
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setContext(app);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        cloud = CloudStandIn.start(null);
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);

        // Four bytes are enough; only the upload and the record are checked, not the content.
        File log = File.createTempFile("fault", ".tar.gz");
        Files.write(log.toPath(), new byte[] {1, 2, 3, 4});
        FaultCollection collection = new FaultCollection();
        collection.setFileName(log.getName());
        collection.setFilePath(log.getAbsolutePath());
        collection.setDevSN("SN-1");
        collection.setDevices("UPS5000");
        collection.setProtectId("p-1");
        FaultCollectionDao dao = new FaultCollectionDao(app);
        // The record is stored before the screen is built, so the screen's first load lists it.
        dao.addCollection(collection);

        FaultCollectionManageActivity activity = Robolectric.buildActivity(FaultCollectionManageActivity.class)
                .create().start().resume().get();
        ListView list = activity.findViewById(R.id.lv_fault_collection);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Uploads the row at position 0; the stored record's upload flag is set once it is done.
        activity.onClick(0);
        waitFor(() -> dao.getAllCollections().get(0).isUpLoadCloud());
        // Exactly one file must now be held for p-1.
        assertEquals(1, cloud.uploadedFiles("p-1").size());

        // Menu item 0 of row 0 is the delete; the wait ends when the table has no records.
        activity.onMenuItemClick(0, null, 0);
        waitFor(() -> dao.getAllCollections().isEmpty());
        assertTrue(dao.getAllCollections().isEmpty());
    }

    @Test
    public void collectionsFromUpsAndNetColAreWrittenAndListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setContext(app);
        // The project id becomes part of the export path checked for the new UPS web.
        GlobalStore.setProjectId("p-2");
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());

        // old UPS web: service data report exported, downloaded and recorded
        web = new DeviceWebServer(DeviceWebServer.Kind.UPS_OLD);
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        int port = web.start(0, cert);
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        // The token name and value are emptied before logging in.
        DeviceConnectStore.setTokenName("");
        DeviceConnectStore.setToken("");
        GlobalStore.setDeviceTypeName("UPS5000");
        FaultCollectionActivity activity = login(port, web.verifyCode);
        // Login is complete once a cookie containing "ups=" is stored.
        waitFor(() -> DeviceConnectStore.getCookie().contains("ups="));
        Intent next = collect(activity);
        FaultCollection ups = new FaultCollectionDao(app).getAllCollections().get(0);
        assertEquals("report of " + web.packageVersion, new String(Files.readAllBytes(new File(ups.getFilePath()).toPath()), "UTF-8"));
        assertEquals(web.serialNumber, ups.getDevSN());
        // The list screen is opened with the same intent the collection screen started.
        FaultCollectionManageActivity upsList = Robolectric.buildActivity(FaultCollectionManageActivity.class, next)
                .create().start().resume().get();
        waitFor(() -> ((ListView) upsList.findViewById(R.id.lv_fault_collection)).getAdapter().getCount() == 1);
        // The UPS record is deleted again once the list has shown it.
        new FaultCollectionDao(app).deleteById(ups.getFaultCollectId());
        web.close();

        // new UPS web: export started, polled, named, cleared and downloaded
        web = new DeviceWebServer(DeviceWebServer.Kind.UPS_NEW);
        // The new UPS web is logged in with an empty verify code, on a fresh port but with the
        // same certificate.
        activity = login(web.start(0, cert), "");
        waitFor(() -> web.csrfToken.equals(DeviceConnectStore.getToken()));
        activity.findViewById(R.id.bt_start).performClick();
        // Two confirmation dialogs follow each other; each is answered through its yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // The export lands under the UPS fault directory, in a folder named after the project id
        // p-2.
        File exported = new File(GlobalConstant.upsFaultDataDir + File.separator + "p-2" + File.separator + "log.tar.gz");
        waitFor(() -> exported.length() > 0);
        assertEquals("log of " + web.packageVersion, new String(Files.readAllBytes(exported.toPath()), "UTF-8"));

        // NetCol over Modbus: the device's file list is read and each file uploaded (0x41), then packed
        NetColDevice device = new NetColDevice();
        Field socket = SocketManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        try {
            socket.set(SocketManager.getInstance(), new Socket(InetAddress.getLoopbackAddress(), device.start(0, null)));
            byte[] list = new byte[23];
            list[0] = 7;
            System.arraycopy("run.log".getBytes("UTF-8"), 0, list, 1, 7);
            device.filesToApp.put((byte) 0xAD, list);
            device.filesToApp.put((byte) 7, new byte[300]);
            // The device type is set both in GlobalStore and in the screen's type field.
            GlobalStore.setDeviceTypeName("NetCol8000A");
            activity = Robolectric.buildActivity(FaultCollectionActivity.class).create().start().resume().get();
            GlobalStore.setCurrentActivity(activity);
            ((TextView) activity.findViewById(R.id.device_type_setting_tv)).setText("NetCol8000A");
            next = collect(activity);
            NetColFaultCollection netCol = new NetColFaultCollectionDao(app).queryByDevice("NetCol8000A").get(0);
            // The packed file must exist with some content; its bytes are not checked.
            assertTrue(new File(netCol.getFilePath()).length() > 0);
            NetColFaultCollectionManageActivity netColList = Robolectric
                    .buildActivity(NetColFaultCollectionManageActivity.class, next).create().start().resume().get();
            waitFor(() -> ((ListView) netColList.findViewById(R.id.lv_fault_collection)).getAdapter().getCount() == 1);
        } finally {
            ((Socket) socket.get(SocketManager.getInstance())).close();
            socket.set(SocketManager.getInstance(), null);
            device.close();
        }
    }

    /**
     * A swipe-delete on the NetCol list changes the list's rows on the UI thread: the list lays out
     * (as at any frame) while the delete's redraw is pending, and the redraw then drops the row.
     */
    @Test
    public void netColSwipeDeleteChangesTheRowsOnTheUiThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // The server name is set to an empty string before the screen is built.
        GlobalStore.setServerName("");
        File log = File.createTempFile("run", ".tar.gz");
        NetColFaultCollection collection = new NetColFaultCollection();
        collection.setFileName(log.getName());
        collection.setFilePath(log.getAbsolutePath());
        // The device name matches the "device" extra below, so the screen lists this record.
        collection.setDevices("NetCol8000C");
        new NetColFaultCollectionDao(app).addCollection(collection);
        NetColFaultCollectionManageActivity activity = Robolectric.buildActivity(NetColFaultCollectionManageActivity.class,
                new Intent().putExtra("device", "NetCol8000C")).setup().get();
        ListView list = activity.findViewById(R.id.lv_fault_collection);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Deletes the row at position 0.
        activity.onMenuItemClick(0, null, 0);
        Field field = NetColFaultCollectionManageActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(activity);
        // The handler's message 1111 is awaited for up to 400 × 10 ms, without idling the looper,
        // so it stays pending.
        for (int i = 0; i < 400 && !handler.hasMessages(1111); i++) {
            Thread.sleep(10);
        }
        // Width and height each grow by one, so the layout pass actually runs while that message
        // is still queued.
        list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
        // Idling delivers the pending message, after which the list must be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Opens the collection screen and logs in to the web device on the given port. */
    private static FaultCollectionActivity login(int port, String code) {
        FaultCollectionActivity activity = Robolectric.buildActivity(FaultCollectionActivity.class)
                .create().start().resume().get();
        GlobalStore.setCurrentActivity(activity);
        View login = activity.findViewById(R.id.loginview1);
        String[] values = {"127", "0", "0", "1", String.valueOf(port), "admin", "Changeme", code};
        int[] ids = {R.id.et_ip1, R.id.et_ip2, R.id.et_ip3, R.id.et_ip4, R.id.et_port, R.id.et_username,
                R.id.et_pwd, R.id.et_vcode};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) login.findViewById(ids[i])).setText(values[i]);
        }
        login.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    /** Start, confirm, and the intent of the file list the screen opens when the file is saved. */
    private static Intent collect(Activity activity) throws InterruptedException {
        // Only the latest dialog is confirmed, which is enough for screens that ask once.
        activity.findViewById(R.id.bt_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // peek leaves the recorded start in place; the following get returns it and removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 400 times at 50 ms each, 20 s in all, idling the main looper each round so
        // that work posted to the UI thread runs.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle and check, so a timeout fails with an assertion rather than returning
        // quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
