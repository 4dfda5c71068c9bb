package com.huawei.idcservice.ui.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSitePdfDao;
import com.huawei.idcservice.dao.CreateSiteTwoDao;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.Child;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.domain.check.CreateSiteTwoStep;
import com.huawei.idcservice.domain.check.Group;
import com.huawei.idcservice.dao.ParallelCheck;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.protocol.https.StringParse;
import com.huawei.idcservice.ui.activity.DataSettingActivity;
import com.huawei.idcservice.ui.activity.OfflinePowerPasswordGenerateActivity;
import com.huawei.idcservice.ui.activity.StartupDebugActivity;
import com.huawei.idcservice.ui.activity.StartupListViewActivity;
import com.huawei.idcservice.ui.activity.StartupParamActivity;
import com.huawei.idcservice.ui.activity.signature.SignatureActivity;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.service.NetColConTask;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudStandIn;
import stubs.device.DeviceWebServer;
import stubs.device.NetColDevice;
import stubs.device.StandInCert;

/**
 * Start-up commissioning of a UPS behind the licence gate: the state a granted licence leaves (an
 * activated project as the current one in the DB and prefs) is seeded, and the screens are started
 * as the start-up menu starts them, with the cloud stand-in as the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupCommissioningTest {
    private static final String PROJECT_ID = "p0000000000000000000000000000001";

    /** One stand-in for all tests: the app's cloud client keeps the address it first connects to. */
    private static CloudStandIn cloud;

    private Application app;

    private String server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (cloud == null) {
            // the project with its region offices and auditors
            cloud = CloudStandIn.start(new File(getClass().getResource("/cloud/startup.json").toURI()));
        }
        // a fresh prefs helper on an activity of this test
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        // no device session of an earlier test
        DeviceConnectStore.setNewUps(false);
        server = "https://127.0.0.1:" + cloud.port();
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", server);
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);

        // what MainFragmentActivity.openCurrentProject leaves after a granted licence
        Site site = new Site();
        site.setProjectId(PROJECT_ID);
        site.setProjectName("Data hall 1");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).edit()
                .putString("projectName", "Data hall 1").commit();
        GlobalStore.setCurrentSite(site);
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.close();
        cloud = null;
    }

    /** C3/C4: create the site, sign, submit the permit for audit; the cloud records the check. */
    @Test
    public void siteIsCreatedSignedAndSubmittedForAudit() throws Exception {
        CreateSiteActivity create = Robolectric.buildActivity(CreateSiteActivity.class, createIntent()).setup().get();
        idle();
        List<Group> groups = get(create, "groupList");
        String[] values = {"Site A", null, null, "Client 1", "Owner 1", "Road 1", "Warranty", ""};
        ArrayList<Child> fields = groups.get(1).getArrayList();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                fields.get(i).setChildValue(values[i]);
            }
        }
        // area, then office (its picker opens at once), from the stand-in's lists
        awaitFilled(create, "areaDevices");
        ExpandableListView list = create.findViewById(R.id.eplistview_create_site);
        // the form names its fields in words
        String[] labels = {"Area", "Representative office", "Maintenance party", "Software version"};
        int[] fieldRows = {1, 2, 6, 7};
        for (int i = 0; i < fieldRows.length; i++) {
            assertEquals(labels[i], ((TextView) list.getExpandableListAdapter().getChildView(1, fieldRows[i], false, null, list)
                    .findViewById(R.id.tv_site_name)).getText().toString());
        }
        pick(list.getExpandableListAdapter().getChildView(1, 1, false, null, list).findViewById(R.id.et_site_value),
                R.id.lv_deviceList, 1);
        pick(null, R.id.lv_deviceList, 0);
        ((TextView) create.findViewById(R.id.et_sn_value)).setText("2102311000SN01");
        create.findViewById(R.id.bt_create).performClick();

        Intent five = awaitStarted();
        assertEquals(CreateSiteFiveActivity.class.getName(), five.getComponent().getClassName());
        CreateSiteInfo site = (CreateSiteInfo) five.getSerializableExtra("site");
        assertEquals("2102311000SN01", site.getSncode());
        assertEquals("620000", site.getAreaCode());
        assertEquals("620100", site.getRepCode());
        assertEquals("Shenzhen", site.getRepresentativeOffice());
        assertEquals(1, new CreateSiteDao(app).queryByField("sncode", "2102311000SN01").size());

        // the signature the report carries
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View pad = sign.findViewById(R.id.lpv_sigature);
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
        sign.findViewById(R.id.bt_complete).performClick();
        assertTrue(sign.isFinishing());
        Intent signed = shadowOf(sign).getResultIntent();
        assertTrue(new File(signed.getStringExtra("path")).isFile());

        // submit for audit
        Intent audit = new Intent(app, CreateSiteThreeStepActivity.class);
        audit.putExtra("site", site);
        audit.putExtra("isCreate", true);
        CreateSiteThreeStepActivity three =
                Robolectric.buildActivity(CreateSiteThreeStepActivity.class, audit).setup().get();
        for (int i = 0; i < 200 && cloud.checks().size() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, cloud.checks().size());
        JsonObject check = cloud.checks().get(0).getAsJsonObject();
        assertTrue(check.toString(), check.toString().contains("2102311000SN01"));
        assertTrue(check.toString(), check.toString().contains("Site A"));

        // C4: the auditor approves it; a refresh shows it approved, and its audit log lists both steps
        TextView status = three.findViewById(R.id.tv_status);
        awaitText(status, app.getString(R.string.being_approved));
        assertTrue(cloud.audit(PROJECT_ID, site.getSncode(), site.getStandard(), true, "Auditor 1", "Checked"));
        three.findViewById(R.id.ll_refresh).performClick();
        awaitText(status, app.getString(R.string.done_approved));
        three.findViewById(R.id.ll_status).performClick();
        AuditLogActivity log = Robolectric.buildActivity(AuditLogActivity.class, awaitStarted()).setup().get();
        ListView entries = log.findViewById(R.id.lv_log);
        assertEquals(2, entries.getAdapter().getCount());
        View passed = entries.getAdapter().getView(1, null, entries);
        assertEquals("Auditor 1", ((TextView) passed.findViewById(R.id.tv_operator)).getText().toString());
        assertEquals("Checked", ((TextView) passed.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals(app.getString(R.string.done_approved) + "(" + app.getString(R.string.done_approved) + ")",
                ((TextView) passed.findViewById(R.id.tv_operational_content)).getText().toString());

        // C9: the approved site's history opens and shows the same log
        HistorySiteActivity history = Robolectric.buildActivity(HistorySiteActivity.class,
                new Intent(app, HistorySiteActivity.class).putExtra("history", site)).setup().get();
        awaitText(history.findViewById(R.id.tv_status), app.getString(R.string.done_approved));
        assertEquals(app.getString(R.string.setting_start_debuging_cell_maintain),
                ((TextView) history.findViewById(R.id.tv_maintain_name)).getText().toString());
        RecyclerView rows = history.findViewById(R.id.rv_log);
        assertEquals(2, rows.getAdapter().getItemCount());
        // both rows are laid out, one under the other, within the list
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertTrue(row.getTop() + " " + row.getBottom() + " " + rows.getHeight(),
                    row.getHeight() > 0 && row.getTop() >= 0 && row.getBottom() <= rows.getHeight());
        }
        View submitted = entries.getAdapter().getView(0, null, entries);
        assertEquals(((TextView) submitted.findViewById(R.id.tv_operational_content)).getText().toString(),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_operational_content)).getText().toString());
    }

    private static void awaitText(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, view.getText().toString());
    }

    /**
     * The 30-day rule: a site submitted for audit 30 days ago or more without its start-up report
     * blocks creating sites (the screen warns and closes); one submitted 29 days ago does not.
     */
    @Test
    public void siteSubmittedThirtyDaysAgoWithoutReportBlocksCreation() throws Exception {
        CreateSiteDao sites = new CreateSiteDao(app);
        CreateSiteInfo recent = historySite("2102311000SN03", 29);
        sites.saveSiteInfo(recent);
        CreateSiteActivity open = Robolectric.buildActivity(CreateSiteActivity.class, createIntent()).setup().get();
        assertFalse(open.isFinishing());

        sites.saveSiteInfo(historySite("2102311000SN04", 30));
        // the screen finishes in onCreate, so Android neither starts nor resumes it
        CreateSiteActivity blocked = Robolectric.buildActivity(CreateSiteActivity.class, createIntent()).create().get();
        idle();
        assertTrue(blocked.isFinishing());
        assertEquals(app.getString(R.string.without_submitting_a_boot_report), toast());
    }

    /** C9: a new SN typed for a history site takes its step-two and report data along. */
    @Test
    public void historySiteSnChangeKeepsItsReportData() throws Exception {
        CreateSiteInfo site = historySite("2102311000SN21", 1);
        new CreateSiteDao(app).saveSiteInfo(site);
        CreateSiteTwoStep stepTwo = new CreateSiteTwoStep();
        stepTwo.setSncode(site.getSncode());
        new CreateSiteTwoDao(app).insert(stepTwo);
        CreateSitePdf report = new CreateSitePdf();
        report.setSncode(site.getSncode());
        report.setDebugData("[{\"infoID\":\"1\",\"value\":\"40\"}]");
        CreateSitePdfDao reports = new CreateSitePdfDao(app);
        reports.insert(report);

        HistorySiteActivity history = Robolectric.buildActivity(HistorySiteActivity.class,
                new Intent(app, HistorySiteActivity.class).putExtra("history", site)).setup().get();
        history.findViewById(R.id.ll_check_ups_sn).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_child_value)).setText("2102311000SN22");
        dialog.findViewById(R.id.btn_complete).performClick();

        List<CreateSitePdf> moved = reports.queryByField("sncode", "2102311000SN22");
        assertEquals(1, moved.size());
        assertEquals(report.getDebugData(), moved.get(0).getDebugData());
        assertEquals(0, reports.queryByField("sncode", "2102311000SN21").size());
    }

    /** C2: booking a start-up sends the booking to the cloud as a check, with the form's values. */
    @Test
    public void startupBookingReachesTheCloud() throws Exception {
        Intent book = new Intent(app, ReservationActivity.class);
        book.putExtra("com.huawei.idcservice.global.GlobalConstant.RESERVATION_FLAG_KEY_DEVICE_TYPE", "UPS5000");
        ReservationActivity reservation = Robolectric.buildActivity(ReservationActivity.class, book).setup().get();
        idle();
        ((TextView) reservation.findViewById(R.id.et_site_name)).setText("Booked site");
        // area, office and owner picked from the stand-in's lists; the time's text is set directly
        awaitFilled(reservation, "areaDevices");
        awaitFilled(reservation, "ownerDevices");
        pick(reservation.findViewById(R.id.tv_area), R.id.lv_deviceList, 1);
        pick(null, R.id.lv_deviceList, 0);
        pick(reservation.findViewById(R.id.tv_owner), R.id.lv_owner, 1);
        assertEquals("South", ((TextView) reservation.findViewById(R.id.tv_area)).getText().toString());
        ((TextView) reservation.findViewById(R.id.et_startup_operator)).setText("Operator 1");
        ((TextView) reservation.findViewById(R.id.et_startup_company)).setText("Company 1");
        ((TextView) reservation.findViewById(R.id.et_startup_quantity)).setText("2");
        ((TextView) reservation.findViewById(R.id.tv_reservation_time)).setText("2026-12-20 09:00");
        int before = cloud.checks().size();
        reservation.findViewById(R.id.bt_submit).performClick();
        for (int i = 0; i < 200 && !reservation.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(reservation.isFinishing());
        assertEquals(before + 1, cloud.checks().size());
        String check = cloud.checks().get(before).toString();
        assertTrue(check, check.contains("Booked site") && check.contains("UPS5000") && check.contains("Zhao"));
        assertTrue(check, check.contains("620000") && check.contains("620100"));
    }

    /**
     * C8: a parallel task of two approved sites: the combined check is filled in, its report is
     * uploaded, and the review screen submits the task; the cloud records it under the task id.
     */
    @Test
    public void parallelTaskIsCheckedAndSubmitted() throws Exception {
        CreateSiteDao sites = new CreateSiteDao(app);
        for (String sn : new String[] {"2102311000SN11", "2102311000SN12"}) {
            CreateSiteInfo site = historySite(sn, 1);
            site.setSiteName("Parallel site");
            // the fields the site form fills in
            site.setAreaName("Area 1");
            site.setAreaCode("A1");
            site.setRepresentativeOffice("Office 1");
            site.setRepCode("O1");
            site.setAddress("Road 1");
            site.setSiteOwner("Owner 1");
            site.setClient("Client 1");
            site.setMaintain("Warranty");
            site.setOwnerAccount("owner1");
            site.setCustomerNumber("");
            site.setPass(true);
            sites.saveSiteInfo(site);
        }
        // the task as the start-up menu stores it, with both sites created
        ParallelTaskBean task = new ParallelTaskBean();
        task.setUuid("9b1deb4d-3b7d-4bad-9bdd-2b0d7b3dcb6d");
        task.setTotalNumber(2);
        task.setSnList("[{\"site0\":\"2102311000SN11\"},{\"site1\":\"2102311000SN12\"}]");
        task.setProjectId(PROJECT_ID);
        task.setStandard("UPS5000");
        new ParallelTaskDao(app).add(task);

        Intent open = new Intent(app, ParallelTaskActivity.class);
        open.putExtra("devType", "UPS5000");
        open.putExtra("projectName", "Data hall 1");
        open.putExtra("parallelTaskBean", task);
        ParallelTaskActivity tasks = Robolectric.buildActivity(ParallelTaskActivity.class, open).setup().get();
        ListView rows = tasks.findViewById(R.id.lv_site_list);
        rows.performItemClick(null, 2, 2);
        Intent checkIntent = awaitStarted();
        assertEquals(ParallelCheckActivity.class.getName(), checkIntent.getComponent().getClassName());

        ParallelCheckActivity check =
                Robolectric.buildActivity(ParallelCheckActivity.class, checkIntent).setup().get();
        List<ParallelCheck> items = get(check, "checkList");
        for (ParallelCheck group : items) {
            for (ParallelCheck.Child item : group.getChildren()) {
                item.setIndex(1);
            }
        }
        check.findViewById(R.id.tv_start_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        Intent review = awaitStarted();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());

        int before = cloud.checks().size();
        ReviewActivity reviewing = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        for (int i = 0; i < 200 && cloud.checks().size() == before; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(((TextView) reviewing.findViewById(R.id.tv_status)).getText() + " " + toast(),
                before + 1, cloud.checks().size());
        String submitted = cloud.checks().get(before).toString();
        assertTrue(submitted, submitted.contains(task.getUuid()));
        // the review screen refreshes the status after its submission and stores what it reads
        awaitText(reviewing.findViewById(R.id.tv_status), app.getString(R.string.being_approved));

        // the auditor approves the task; the check screen, opened again with the stored task, asks
        // the cloud and opens the review as approved, which shows it without a new upload
        assertTrue(cloud.audit(PROJECT_ID, "MultiUPS  " + task.getUuid(), "UPS5000", true, "Auditor 1", "Checked"));
        Intent again = new Intent(checkIntent);
        again.putExtra("parallelTaskBean", new ParallelTaskDao(app).queryByField("uuid", task.getUuid()).get(0));
        ParallelCheckActivity reopened = Robolectric.buildActivity(ParallelCheckActivity.class, again).setup().get();
        List<ParallelCheck> answers = get(reopened, "checkList");
        for (ParallelCheck group : answers) {
            for (ParallelCheck.Child item : group.getChildren()) {
                item.setIndex(1);
            }
        }
        reopened.findViewById(R.id.tv_start_up).performClick();
        shownView(R.id.yes_button).performClick();
        shownView(R.id.yes_button).performClick();
        Intent approved = awaitStarted();
        assertEquals(ReviewActivity.class.getName(), approved.getComponent().getClassName());
        assertTrue(((ParallelTaskBean) approved.getSerializableExtra("parallelTaskBean")).isPass());
        ReviewActivity done = Robolectric.buildActivity(ReviewActivity.class, approved).setup().get();
        assertEquals(app.getString(R.string.done_approved), ((TextView) done.findViewById(R.id.tv_status)).getText());
    }

    /**
     * C6: after logging in to an old UPS from the start-up screen, the commission parameters are
     * read from the device, one is changed and submitted, and the device holds the new value.
     */
    @Test
    public void commissionParameterIsReadAndSetOnTheUps() throws Exception {
        DeviceWebServer ups = new DeviceWebServer(DeviceWebServer.Kind.UPS_OLD);
        try {
            setUpsParameters(ups, new String[] {"4106"}, new String[] {"40"}, new String[] {"42"});
        } finally {
            ups.close();
        }
    }

    /**
     * C6: on a new UPS the parameter groups are the types get_csrf_info.asp lists; two parameters
     * of a group are read with get_monitor_info and set with set_monitor_info (whose request line
     * carries an unencoded '^').
     */
    @Test
    public void twoParametersAreReadAndSetOnTheNewUps() throws Exception {
        DeviceWebServer ups = new DeviceWebServer(DeviceWebServer.Kind.UPS_NEW);
        ups.put(new DeviceWebServer.Param("1", "4107", "Battery capacity", "Battery", 10, 2000, "100"));
        try {
            StartupParamActivity params = setUpsParameters(ups, new String[] {"4106", "4107"},
                    new String[] {"40", "100"}, new String[] {"42", "120"});
            // power-on from the same screen: the UPS keeps its power-on signal, the boot sets it,
            // and the screen shows and the boot record stores the success
            ups.put(new DeviceWebServer.Param("1", "2504", "Power on", "Control", 0, 1, "0"));
            params.findViewById(R.id.startup_layout).performClick();
            shownView(R.id.yes_button).performClick();
            String done = app.getString(R.string.boot_sussess);
            for (int i = 0; i < 200 && !(shownView(R.id.loading_text) instanceof TextView
                    && done.equals(((TextView) shownView(R.id.loading_text)).getText().toString())); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("1", ups.params.get("2504").value);
            assertEquals(done, ((TextView) shownView(R.id.loading_text)).getText().toString());
            assertEquals(done, BootInfo.getInstance().getResult());
        } finally {
            ups.close();
        }
    }

    /**
     * C6: the device function test read from the UPS is stored as yes/no by each signal's value:
     * value 3 gives yes, any other value no.
     */
    @Test
    public void deviceFunctionTestIsStoredByItsValues() throws Exception {
        StartupParamActivity params = Robolectric.buildActivity(StartupParamActivity.class).get();
        String stored = params.arrayToStringDevice(StringParse.parseDebugItems("2|1~9057~3|1~9058~2"));
        JSONArray items = new JSONArray(stored);
        assertEquals("9057", items.getJSONObject(0).getString("infoID"));
        assertEquals(app.getString(R.string.yes), items.getJSONObject(0).getString("value"));
        assertEquals(app.getString(R.string.no), items.getJSONObject(1).getString("value"));
    }

    /**
     * Logs in to the UPS from the start-up screen, opens the first parameter group, checks the
     * values read, types new ones on the setting screen and submits them from the list.
     */
    private StartupParamActivity setUpsParameters(DeviceWebServer ups, String[] signals, String[] read, String[] typed)
            throws Exception {
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        int port = ups.start(0, cert);
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        DeviceConnectStore.setCookie("");

        StartupDebugActivity debug = Robolectric.buildActivity(StartupDebugActivity.class).setup().get();
        GlobalStore.setCurrentActivity(debug);
        pickDeviceType(debug, GlobalEnum.DeviceType.UPS5000);
        ((ToggleButton) debug.findViewById(R.id.link_toggle)).setChecked(true);
        View login = debug.findViewById(R.id.upsloginview);
        String[] ip = {"127", "0", "0", "1"};
        int[] ids = {R.id.et_ip1, R.id.et_ip2, R.id.et_ip3, R.id.et_ip4};
        for (int i = 0; i < 4; i++) {
            ((TextView) login.findViewById(ids[i])).setText(ip[i]);
        }
        ((TextView) login.findViewById(R.id.et_port)).setText(String.valueOf(port));
        ((TextView) login.findViewById(R.id.et_username)).setText("admin");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("Changeme");
        ((TextView) login.findViewById(R.id.et_vcode)).setText(ups.verifyCode);
        login.findViewById(R.id.bt_login).performClick();
        // the login notice is confirmed with "yes"
        for (int i = 0; i < 200 && loginNotice() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        loginNotice().performClick();
        Intent paramsIntent = awaitStarted();
        assertEquals(StartupParamActivity.class.getName(), paramsIntent.getComponent().getClassName());

        // the parameter groups read from the UPS; the battery group is opened
        StartupParamActivity params =
                Robolectric.buildActivity(StartupParamActivity.class, paramsIntent).setup().get();
        GridView grid = params.findViewById(R.id.gview);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            idle();
        }
        grid.performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<StartupListViewActivity> listing =
                Robolectric.buildActivity(StartupListViewActivity.class, awaitStarted()).setup();
        ListView rows = listing.get().findViewById(R.id.startup_lv);
        for (int i = 0; i < 200 && (rows.getAdapter() == null || rows.getAdapter().getCount() < signals.length); i++) {
            Thread.sleep(50);
            idle();
        }
        for (int n = 0; n < signals.length; n++) {
            View row = rows.getAdapter().getView(n, null, rows);
            assertEquals(read[n], ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
            // the value is typed on the setting screen
            row.findViewById(R.id.site_setting_rl_rl).performClick();
            DataSettingActivity setting =
                    Robolectric.buildActivity(DataSettingActivity.class, awaitStarted()).setup().get();
            ((TextView) setting.findViewById(R.id.data_setting_et)).setText(typed[n]);
            setting.findViewById(R.id.complete_btn).performClick();
            assertTrue(toast(), setting.isFinishing());
            listing.pause().stop().restart().start().resume();
        }
        // and submitted from the list (each change is sent on its own thread, in any order)
        listing.get().findViewById(R.id.head_btn).performClick();
        for (int n = 0; n < signals.length; n++) {
            for (int i = 0; i < 200 && !typed[n].equals(ups.params.get(signals[n]).value); i++) {
                Thread.sleep(50);
                idle();
            }
        }
        for (int n = 0; n < signals.length; n++) {
            assertEquals(typed[n], ups.params.get(signals[n]).value);
        }
        return params;
    }

    /**
     * C6/C11: from the start-up screen a user logs in to a NetCol and to an ECC800 (the NetCol login
     * form; the app's TLS client needs the hidden key bundle, so it is handed a plain socket to the
     * stand-in), the screen gets the device version, the parameter groups of the type's
     * assets/commissioning file are shown, and two parameters are read from the device and set.
     */
    @Test
    public void netColAndEcc800ParametersAreReadAndSet() throws Exception {
        AppConfig.DomainBean domain = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setXmlNameSpace(domain.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(domain.getApaNameSpace());
        // return air temperature setpoint and high temperature alarm
        setTwoNetColParameters(GlobalEnum.DeviceType.NetCol8000A, new int[] {0x1000, 0x1001}, new int[] {24, 35},
                new int[] {26, 38});
        // high temperature and high humidity alarms
        setTwoNetColParameters(GlobalEnum.DeviceType.ECC800, new int[] {0x1200, 0x1201}, new int[] {35, 80},
                new int[] {40, 85});
    }

    /** A parameter file's value is scaled by its own coefficient, so "12.5" with coefficient 10 keeps its fraction. */
    @Test
    public void parameterValueKeepsItsFractionUnderItsCoefficient() throws Exception {
        AppConfig.DomainBean domain = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setXmlNameSpace(domain.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(domain.getApaNameSpace());
        org.xml.sax.XMLReader reader = com.huawei.idcservice.configfile.ConfigFileManager.createXmlReader();
        com.huawei.idcservice.util.xml.CommissioningXMLContentHandler handler =
                new com.huawei.idcservice.util.xml.CommissioningXMLContentHandler();
        reader.setContentHandler(handler);
        reader.parse(new org.xml.sax.InputSource(new java.io.StringReader("<DeviceInfo devType=\"NetCol8000A\">"
                + "<ParamItem name=\"g\"><Parameter name=\"p\" type=\"fill\" regAddr=\"1000\" regNum=\"1\""
                + " value=\"12.5\" iCoefficient=\"10\"/></ParamItem></DeviceInfo>")));
        assertEquals("12.5", handler.getCommission().getParamItem().get(0).getParameters().get(0).getValue());
    }

    private void setTwoNetColParameters(GlobalEnum.DeviceType type, int[] registers, int[] read, int[] typed)
            throws Exception {
        NetColDevice device = new NetColDevice();
        device.setVersion(type.name() + " V100R002C10");
        device.registers.put(registers[0], read[0]);
        device.registers.put(registers[1], read[1]);
        setNetColSocket(new Socket(InetAddress.getLoopbackAddress(), device.start(0, null)));
        try {
            StartupDebugActivity debug = Robolectric.buildActivity(StartupDebugActivity.class).setup().get();
            GlobalStore.setCurrentActivity(debug);
            pickDeviceType(debug, type);
            ((ToggleButton) debug.findViewById(R.id.link_toggle)).setChecked(true);
            View login = debug.findViewById(R.id.alarm_netcol_includes);
            assertEquals(View.VISIBLE, login.getVisibility());
            ((TextView) login.findViewById(R.id.netcol_et_ip)).setText("127.0.0.1");
            ((TextView) login.findViewById(R.id.netcol_et_port)).setText("502");
            ((TextView) login.findViewById(R.id.netcol_et_username)).setText("admin");
            ((TextView) login.findViewById(R.id.netcol_et_pwd)).setText("Changeme");
            login.findViewById(R.id.netcol_bt_login).performClick();
            Intent paramsIntent = awaitStarted();
            assertEquals(type.name(), paramsIntent.getStringExtra("mDeviceType"));

            StartupParamActivity params =
                    Robolectric.buildActivity(StartupParamActivity.class, paramsIntent).setup().get();
            GridView grid = params.findViewById(R.id.gview);
            for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(2, grid.getAdapter().getCount());
            grid.performItemClick(null, 0, 0);
            org.robolectric.android.controller.ActivityController<StartupListViewActivity> listing =
                    Robolectric.buildActivity(StartupListViewActivity.class, awaitStarted()).setup();
            ListView rows = listing.get().findViewById(R.id.startup_lv);
            for (int i = 0; i < 200 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
                Thread.sleep(50);
                idle();
            }
            for (int row = 0; row < 2; row++) {
                View item = rows.getAdapter().getView(row, null, rows);
                assertEquals(String.valueOf(read[row]), ((TextView) item.findViewById(R.id.tv_count)).getText().toString());
                item.findViewById(R.id.site_setting_rl_rl).performClick();
                DataSettingActivity setting =
                        Robolectric.buildActivity(DataSettingActivity.class, awaitStarted()).setup().get();
                ((TextView) setting.findViewById(R.id.data_setting_et)).setText(String.valueOf(typed[row]));
                setting.findViewById(R.id.complete_btn).performClick();
                assertTrue(toast(), setting.isFinishing());
                // back on the list, which queues the changed value
                listing.pause().stop().restart().start().resume();
            }
            listing.get().findViewById(R.id.head_btn).performClick();
            for (int i = 0; i < 200 && device.registers.get(registers[1]) != typed[1]; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(typed[0], (int) device.registers.get(registers[0]));
            assertEquals(typed[1], (int) device.registers.get(registers[1]));
        } finally {
            NetColConTask.releaseTask();
            setNetColSocket(null);
            device.close();
        }
    }

    private static void pickDeviceType(StartupDebugActivity debug, GlobalEnum.DeviceType type) throws Exception {
        debug.findViewById(R.id.device_type_setting_rl).performClick();
        PopupWindow popup = get(debug, "deviceTypePopup");
        ListView types = popup.getContentView().findViewById(R.id.list_popupwindow);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (type.equals(types.getAdapter().getItem(i))) {
                types.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(type + " is not offered");
    }

    private static void setNetColSocket(Socket socket) throws Exception {
        Field f = SocketManager.class.getDeclaredField("socket");
        f.setAccessible(true);
        Socket old = (Socket) f.get(SocketManager.getInstance());
        if (old != null) {
            old.close();
        }
        f.set(SocketManager.getInstance(), socket);
    }

    /**
     * C5: no code of the app shows how an offline power-on password is derived, so the offline
     * screen shows the boot information it is given and says that it cannot generate one.
     */
    @Test
    public void offlineScreenShowsBootInfoAndGivesNoPassword() {
        BootInfo.getInstance().setBootType(app.getString(R.string.offline_boot));
        Intent offline = new Intent(app, OfflinePowerPasswordGenerateActivity.class);
        offline.putExtra("devType", "UPS5000");
        offline.putExtra("sn", "2102311000SN21");
        OfflinePowerPasswordGenerateActivity screen =
                Robolectric.buildActivity(OfflinePowerPasswordGenerateActivity.class, offline).setup().get();
        assertEquals("2102311000SN21", ((TextView) screen.findViewById(R.id.tv_offline_sn)).getText().toString());
        assertEquals(app.getString(R.string.offline_boot),
                ((TextView) screen.findViewById(R.id.tv_offline_boot_type)).getText().toString());
        assertEquals(app.getString(R.string.offline_password_unavailable),
                ((TextView) screen.findViewById(R.id.tv_offline_password)).getText().toString());
    }

    /** The "yes" button of the login notice, once it shows. */
    private static View loginNotice() {
        return shownView(R.id.tv_right);
    }

    /** The view of a showing dialog, or null. */
    private static View shownView(int id) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }

    private CreateSiteInfo historySite(String sn, int daysAgo) {
        CreateSiteInfo site = new CreateSiteInfo();
        site.setSncode(sn);
        site.setSiteName("Site " + sn);
        site.setProjectId(PROJECT_ID);
        site.setServiceName(server);
        site.setStandard("UPS5000");
        site.setProductType("UPS5000");
        site.setSubmitPDF(false);
        site.setSubmitTime(System.currentTimeMillis() - daysAgo * 86400000L);
        return site;
    }

    private Intent createIntent() {
        Intent start = new Intent(app, CreateSiteActivity.class);
        start.putExtra("devType", "UPS5000");
        start.putExtra("projectId", PROJECT_ID);
        start.putExtra("projectName", "Data hall 1");
        return start;
    }

    private Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started; toast: " + toast());
    }

    /** Text of the app's last toast (a custom view with R.id.textInfo). */
    private static String toast() {
        android.widget.Toast last = ShadowToast.getLatestToast();
        return last == null ? null : ((TextView) last.getView().findViewById(R.id.textInfo)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Waits until the screen's picker list holds the stand-in's two entries. The screen's worker
     * fills the reply into a list that the UI thread copies from, so a copy may first hold only
     * part of the reply.
     */
    private static void awaitFilled(Object screen, String list) throws Exception {
        for (int i = 0; i < 200 && ((List<?>) get(screen, list)).size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Taps a picker field (null: its dialog is open already), then the row at position. */
    private static void pick(View field, int list, int position) {
        if (field != null) {
            field.performClick();
        }
        ((ListView) ShadowDialog.getLatestDialog().findViewById(list)).performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
