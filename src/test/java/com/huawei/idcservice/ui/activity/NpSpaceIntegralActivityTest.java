/*
 * Drives the project points screen and its point log against a local HTTPS CloudStandIn server
 * that holds one terminal's points and three log records. setUp clears the preference and context
 * singletons, writes the server's port into the app's cloud address and installs its certificate,
 * so each test starts as if the process were new; tearDown stops the server. The test stores an
 * activated project, opens NpSpaceIntegralActivity, waits for its list to fill and taps the only
 * row. It then builds the log activity from the intent that tap started and checks that only the
 * record matching both project and terminal is listed.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/**
 * Project points and their log as the stand-in holds them, for an activated project (behind the
 * licence gate, no licence file).
 */
@RunWith(RobolectricTestRunner.class)
public class NpSpaceIntegralActivityTest {

    /**
     * Server the cloud client talks to; started in setUp and closed in tearDown, so each test gets
     * its own port and data.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes SharedPreferencesUtil build a new one on next use,
        // bound to this test's Application rather than one left by an earlier test.
        Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // The cloud client reads its address through the first context AppContext was given.
        Field appContext = AppContext.class.getDeclaredField("INSTANCE");
        appContext.setAccessible(true);
        // Nulling INSTANCE before setContext makes this test's Application the first context
        // AppContext is given.
        appContext.set(null, null);
        AppContext.setContext(app);
        // A bare Activity stands as the current activity for code that asks GlobalStore for one
        // before any app screen exists.
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).get());
        // The device id is initialised here so getStoredDeviceId below returns the id the app
        // itself will send; the point and log records are keyed by it.
        GlobalStore.initDeviceId(app);
        cloud = CloudStandIn.start(null);
        // The address goes straight into the preferences file named SharedPreferences under the
        // key sdtrpServeraddress; commit writes it at once, before any request is made.
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        // HTTPS mode and the certificate at HTTPS_CERT_PATH must both be in place before the
        // screen is built, because it requests data while opening.
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    @Test
    public void pointsAndPointLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives a project id that no earlier run left in the database.
        String projectId = "points-" + System.nanoTime();
        Site site = new Site();
        site.setProjectId(projectId);
        site.setProjectName("Points Project");
        site.setUserName("engineer");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);

        JsonObject point = new JsonObject();
        point.addProperty("terminalName", "Tablet-0001");
        point.addProperty("projectId", projectId);
        // terminalDeviceId must equal the app's stored id for this point to count as this
        // terminal's.
        point.addProperty("terminalDeviceId", GlobalStore.getStoredDeviceId());
        // The value is a string and is expected verbatim in the row at the check below.
        point.addProperty("terminalPoint", "120");
        cloud.addPoint(point);
        JsonObject record = new JsonObject();
        record.addProperty("id", "1");
        record.addProperty("itemCode", "C1");
        record.addProperty("itemName", "Start-up report");
        record.addProperty("itemPoint", "+20");
        record.addProperty("operationAccount", "engineer01");
        record.addProperty("operationReason", "Report uploaded");
        record.addProperty("operationTime", "2020-04-01 10:00:00");
        record.addProperty("operationType", "add");
        record.addProperty("projectId", projectId);
        record.addProperty("terminalDeviceId", GlobalStore.getStoredDeviceId());
        cloud.addPointLog(record);
        // records of another terminal in this project and of this terminal in another project
        JsonObject other = record.deepCopy();
        other.addProperty("terminalDeviceId", "dev-2");
        cloud.addPointLog(other);
        other = record.deepCopy();
        other.addProperty("projectId", "another-project");
        cloud.addPointLog(other);

        // setup runs create, start and resume; the adapter is set later, once the server answers,
        // hence the wait.
        NpSpaceIntegralActivity points = Robolectric.buildActivity(NpSpaceIntegralActivity.class).setup().get();
        ListView pointList = (ListView) points.findViewById(R.id.np_space_point_listview);
        waitFor(() -> pointList.getAdapter() != null);
        // One point entry, the one for this terminal.
        assertEquals(1, pointList.getAdapter().getCount());
        View row = pointList.getAdapter().getView(0, null, pointList);
        assertEquals("120", text(row, R.id.np_space_terminal_point));
        // The name is expected masked: of Tablet-0001 the last six characters, t-0001, remain
        // behind an asterisk.
        assertEquals("*t-0001", text(row, R.id.np_space_terminal_name));

        // A row opens this terminal's log in its project, which lists only those records.
        row.findViewById(R.id.head_include_below_ll).performClick();
        // getNextStartedActivity returns the intent the click started without launching it, so the
        // log screen is built from it by hand.
        Intent logIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(NpSpacePointLogActivity.class.getName(), logIntent.getComponent().getClassName());
        // The project id travels in the extra named id.
        assertEquals(projectId, logIntent.getStringExtra("id"));

        NpSpacePointLogActivity log = Robolectric.buildActivity(NpSpacePointLogActivity.class, logIntent).setup().get();
        ListView logList = (ListView) log.findViewById(R.id.np_space_point_listview);
        waitFor(() -> logList.getAdapter() != null);
        // Of the three records only the first matches both this project and this terminal, so
        // exactly one row is listed.
        assertEquals(1, logList.getAdapter().getCount());
        View logRow = logList.getAdapter().getView(0, null, logList);
        assertEquals("+20", text(logRow, R.id.np_space_log_itemPoint));
        assertEquals("Report uploaded", text(logRow, R.id.np_space_log_operationReason));
        assertEquals("2020-04-01 10:00:00", text(logRow, R.id.np_space_log_operationTime));
        assertEquals("add", text(logRow, R.id.np_space_log_operationType));
    }

    /**
     * Reads the text of the TextView with this id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 10 seconds: each round runs the main looper's queued tasks, where results
     * from network threads are posted, then sleeps 20 ms. A last idle and check after the deadline
     * turns a timeout into an assertion failure with a message instead of a silent return.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
