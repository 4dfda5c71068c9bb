package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.idcservice.dao.AcceptanceTaskDao;
import com.huawei.idcservice.dao.DatabaseHelper;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.activity.check.StartUpDebugGuideActivity;
import com.huawei.idcservice.ui.activity.check.StartUpPatrolNeedPhotoActivity;
import com.huawei.idcservice.ui.activity.check.StartUpdebugOneStepActivity;
import com.huawei.idcservice.ui.fragment.OperationFragment;
import com.huawei.idcservice.ui.fragment.ReportFragment;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;

import stubs.cloud.CloudStandIn;
import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.ReportDao;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.service.DataSaveToDataBaseService;
import com.huawei.idcservice.ui.fragment.TaskFragment;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.MyProvider;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Tasks end to end behind the licence gate (an activated project made current, no licence file):
 * a task is created on the new-task screen, its guide step gets a value and a camera photo, it is
 * saved, reopened from the task list and its Excel report is written and read back; the list then
 * filters it by state and deletes it. From the main screen: survey, acceptance (alarm and parameter
 * detection on the UPS stand-in) and health patrol tasks, and a start-up patrol (input detection), each reported
 * right away and read back; the survey report is uploaded to the cloud stand-in; "use the existing
 * task" shows the task list.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {

    private Application app;

    private CloudStandIn cloud;

    private DeviceWebServer device;

    private ActivityController<MainFragmentActivity> mainController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test has its own app: no database or preferences of an earlier test
        for (Class<?> c : new Class<?>[] {DatabaseHelper.class, SharedPreferencesUtil.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // GlobalConstant keeps the app folder of the first test of this JVM: this test's files folder
        // is that folder (so the file provider serves the photos taken there), with a new database
        File kept = new File(GlobalConstant.appRootDir).getParentFile();
        File files = app.getFilesDir();
        if (!kept.getCanonicalPath().equals(files.getCanonicalPath())) {
            kept.mkdirs();
            org.apache.commons.io.FileUtils.deleteQuietly(files);
            Files.createSymbolicLink(files.toPath(), kept.toPath());
        }
        new File(GlobalConstant.dbDir, "idcservice.db").delete();
        GlobalStore.setPopupShowing(false);
        GlobalStore.setDeviceId("");
        while (GlobalStore.getLastStep() != null) {
            GlobalStore.removeLastStep();
        }
        GlobalStore.setContext(app);
        AppConfig.DomainBean d = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setXmlNameSpace(d.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(d.getApaNameSpace());
        Site site = new Site();
        site.setProjectId("p-1");
        site.setProjectName("Project One");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        // What the main screen's gate does with a licence file: the activated site becomes current.
        GlobalStore.setCurrentSite(site);
        GlobalStore.setProjectName("Project One");
    }

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
        if (device != null) {
            device.close();
        }
    }

    /** Background loaders of the screens post back to the main looper. */
    private static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cond.getAsBoolean());
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && !type.getName().equals(i.getComponent().getClassName()));
        assertNotNull(type.getSimpleName(), i);
        return i;
    }

    /** The new-task screen: project prefilled, device from the list, SN from a scan result. */
    private void createTask(String type, GlobalEnum.DeviceType device) {
        createTask(new Intent(app, TaskNewBuildActivity.class).putExtra("taskType", type), device);
    }

    /** Fills the new-task screen its caller started; returns the guide it opens. */
    private GuideActivity createTask(Intent start, GlobalEnum.DeviceType device) {
        String type = start.getStringExtra("taskType");
        TaskNewBuildActivity build = Robolectric.buildActivity(TaskNewBuildActivity.class, start).setup().get();
        build.findViewById(R.id.device_type_setting_rl).performClick();
        ListView list = ((PopupWindow) field(build, "devicePopupWindow")).getContentView()
                .findViewById(R.id.list_popupwindow);
        List<GlobalEnum.DeviceType> types = DeviceUtil.getDeviceTypesByTaskType(type);
        types.sort((a, b) -> a.getCode() - b.getCode());
        list.performItemClick(null, types.indexOf(device), 0);
        ((EditText) build.findViewById(R.id.task_name_setting_et)).setText("T-" + type);
        if (!"SURVEY".equals(type)) {
            build.findViewById(R.id.task_sn_setting_img).performClick();
            Intent scan = next(build, com.huawei.idcservice.scan.ScanActivity.class);
            shadowOf(build).receiveResult(scan, Activity.RESULT_OK,
                    new Intent().putExtra("taskSN", "2102311YDA10J1000123"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        build.findViewById(R.id.begin_btn).performClick();
        assertTrue(build.isFinishing());
        return openGuide(next(build, GuideActivity.class));
    }

    private GuideActivity openGuide(Intent intent) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        waitFor(() -> field(guide, "guideViewParams") != null);
        return guide;
    }

    @Test
    public void surveyTaskFlow() throws Exception {
        createTask("SURVEY", GlobalEnum.DeviceType.UPS5000);
        // the guide parsed the template and handed the task to the save service
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !DataSaveToDataBaseService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        Robolectric.buildIntentService(DataSaveToDataBaseService.class, service).create().handleIntent();
        GuideActivity guide = (GuideActivity) GlobalStore.getCurrentActivity();

        // first step: a value and a camera photo
        ((ListView) guide.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        SurveyStepSettingActivity step = Robolectric.buildActivity(SurveyStepSettingActivity.class,
                next(guide, SurveyStepSettingActivity.class)).setup().get();
        ((ViewGroup) step.findViewById(R.id.add_data_ll)).getChildAt(0).performClick();
        DataSettingActivity data = Robolectric.buildActivity(DataSettingActivity.class,
                next(step, DataSettingActivity.class)).setup().get();
        ((EditText) data.findViewById(R.id.data_setting_et)).setText("23");
        data.findViewById(R.id.complete_btn).performClick();
        assertTrue(data.isFinishing());

        step.findViewById(R.id.survey_photo_icon3).performClick();
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(step).getNextStartedActivityForResult();
        } while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        assertNotNull("camera launched", camera);
        // the camera writes its picture where the app told it to: the provider's "files" root
        // (res/xml/file_paths.xml) is the app's files directory
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MyProvider.AUTHORITY, out.getAuthority());
        assertEquals("files", out.getPathSegments().get(0));
        File shot = new File(app.getFilesDir(), out.getPath().substring("/files/".length()));
        try (OutputStream os = new FileOutputStream(shot)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(step).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        step.findViewById(R.id.complete_btn).performClick();
        assertTrue(step.isFinishing());

        // reopened from the task list
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment tasks = new TaskFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tasks).commitNow();
        ListView taskList = host.findViewById(R.id.lv_task);
        waitFor(() -> taskList.getAdapter() != null && taskList.getAdapter().getCount() == 1);
        taskList.performItemClick(null, 0, 0);
        GuideActivity again = openGuide(next(host, GuideActivity.class));

        // the report
        again.findViewById(R.id.center_img).performClick();
        ReportDao reports = new ReportDao(app);
        waitFor(() -> !reports.listAll().isEmpty());
        Report report = reports.listAll().get(0);
        boolean value = false;
        try (FileInputStream in = new FileInputStream(report.getFilePath()); HSSFWorkbook book = new HSSFWorkbook(in)) {
            for (Sheet sheet : book) {
                for (Row r : sheet) {
                    for (Cell c : r) {
                        value |= "23".equals(c.toString());
                    }
                }
            }
        }
        assertTrue("value in report", value);

        // the list filters by state (the new task is not done) and its swipe menu deletes the task
        host.findViewById(R.id.ll_task_state).performClick();
        ((PopupWindow) field(tasks, "taskStatePopup")).getContentView().findViewById(R.id.rl_task_state_complecated).performClick();
        waitFor(() -> taskList.getVisibility() == View.GONE);
        host.findViewById(R.id.ll_task_state).performClick();
        ((PopupWindow) field(tasks, "taskStatePopup")).getContentView().findViewById(R.id.rl_task_state_all).performClick();
        waitFor(() -> taskList.getVisibility() == View.VISIBLE);
        ((OnMenuItemClickListener) field(taskList, "onMenuItemClickListener")).onMenuItemClick(0, null, 0);
        waitFor(() -> new TaskDao(app).findAllTasks().isEmpty() && taskList.getVisibility() == View.GONE);
    }

    /**
     * The main screen behind the licence gate, as a user with a granted licence has it: the chosen
     * project stored as current, the activated site made current, the cloud stand-in as server.
     * Only the main screen's header names the project to the task screens.
     */
    private MainFragmentActivity mainScreen() throws Exception {
        for (String host : new String[] {"Cn", "De", "Europa", "Huawei", "Test"}) {
            GlobalStore.Domain.class.getMethod("set" + host, String.class).invoke(null, "127.0.0.1");
        }
        cloud = CloudStandIn.start(null);
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port())
                .putBoolean("userAuthorized", true).commit();
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
        app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).edit()
                .putString("projectName", "Project One").putString("projectId", "p-1").commit();
        GlobalStore.setProjectName(null);
        GlobalStore.setProjectId(null);
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class);
        mainController = controller;
        MainFragmentActivity main = controller.create().get();
        GlobalStore.setCurrentSite(new SiteDao(app).queryByColumn("registerStatus", "register_status_activate").get(0));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static <T> T fragment(FragmentActivity host, Class<T> type) {
        for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps an item of the Operations menu on the main screen. */
    private static void menu(MainFragmentActivity main, int position) {
        ((GridView) field(fragment(main, OperationFragment.class), "menuGridView"))
                .performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guide parsed the template and handed the task to the save service, which runs here. */
    private void runSaveService() {
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !DataSaveToDataBaseService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        Robolectric.buildIntentService(DataSaveToDataBaseService.class, service).create().handleIntent();
    }

    /** Taps step i of the guide; returns the step screen it opens. */
    private static <T extends Activity> T openStep(GuideActivity guide, int i, Class<T> type) {
        ((ListView) guide.findViewById(R.id.listView)).performItemClick(null, i, 0);
        return Robolectric.buildActivity(type, next(guide, type)).setup().get();
    }

    /** Taps row i of a step screen's list: the view of the row that carries its position. */
    private static void tapRow(Activity screen, int listId, int i) {
        View target = tagged(((ViewGroup) screen.findViewById(listId)).getChildAt(i), i);
        assertNotNull("row " + i, target);
        target.performClick();
    }

    private static View tagged(View v, int i) {
        if (Integer.valueOf(i).equals(v.getTag()) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = tagged(((ViewGroup) v).getChildAt(k), i);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The data screen the last tap opened gets a value. */
    private static void enter(Activity from, String value) {
        DataSettingActivity data = Robolectric.buildActivity(DataSettingActivity.class,
                next(from, DataSettingActivity.class)).setup().get();
        ((EditText) data.findViewById(R.id.data_setting_et)).setText(value);
        data.findViewById(R.id.complete_btn).performClick();
        assertTrue(data.isFinishing());
    }

    /** Taps a camera icon; the camera writes its picture where the app told it to. */
    private void photo(Activity step, int icon) throws Exception {
        photo(step, step.findViewById(icon));
    }

    private void photo(Activity step, View icon) throws Exception {
        icon.performClick();
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(step).getNextStartedActivityForResult();
        } while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        assertNotNull("camera launched", camera);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(app.getFilesDir(), out.getPath().substring("/files/".length()));
        try (OutputStream os = new FileOutputStream(shot)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(step).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crop the photo started writes its picture where the app told it to. */
    private void crop(Activity step) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(step).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = new FileOutputStream(new File(app.getFilesDir(), out.getPath().substring("/files/".length())))) {
            Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(step).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** A device web stand-in whose certificate the app trusts. */
    private int startDevice(DeviceWebServer.Kind kind) throws Exception {
        device = new DeviceWebServer(kind);
        StandInCert cert = StandInCert.create("device", Files.createTempDirectory("device").toFile());
        int port = device.start(0, cert);
        cert.install(GlobalConstant.PRIMARY_CERT_PATH);
        DeviceConnectStore.setTokenName("");
        DeviceConnectStore.setToken("");
        DeviceConnectStore.setUserId("");
        DeviceConnectStore.setCookie("");
        return port;
    }

    /** Logs in through a step screen's device login view. */
    private void login(View view, int port) {
        String[] ip = {"127", "0", "0", "1"};
        int[] ids = {R.id.et_ip1, R.id.et_ip2, R.id.et_ip3, R.id.et_ip4};
        for (int i = 0; i < 4; i++) {
            ((EditText) view.findViewById(ids[i])).setText(ip[i]);
        }
        ((EditText) view.findViewById(R.id.et_port)).setText(String.valueOf(port));
        ((EditText) view.findViewById(R.id.et_username)).setText("admin");
        ((EditText) view.findViewById(R.id.et_pwd)).setText("Changeme");
        ((EditText) view.findViewById(R.id.et_vcode)).setText(device.verifyCode);
        view.findViewById(R.id.bt_login).performClick();
        // the device's login message is confirmed
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        try {
            waitFor(() -> GlobalStore.getDeviceTypeName().equals(GlobalStore.getDeviceId()));
        } catch (AssertionError e) {
            throw new AssertionError(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + device.calls
                    + " " + GlobalStore.getDeviceTypeName() + "/" + GlobalStore.getDeviceId() + " " + DeviceConnectStore.getCookie(), e);
        }
    }

    /** Makes the report from the guide right away; returns its cells as text and its picture count. */
    private List<String> report(GuideActivity guide, int[] pictures) throws Exception {
        ReportDao reports = new ReportDao(app);
        guide.findViewById(R.id.center_img).performClick();
        waitFor(() -> !reports.listAll().isEmpty());
        Report report = reports.listAll().get(0);
        assertEquals("p-1", report.pullProtectId());
        List<String> cells = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(report.getFilePath()); HSSFWorkbook book = new HSSFWorkbook(in)) {
            for (Sheet sheet : book) {
                for (Row r : sheet) {
                    for (Cell c : r) {
                        cells.add(c.toString());
                    }
                }
            }
            pictures[0] = book.getAllPictures().size();
        }
        return cells;
    }

    /**
     * Survey on a FusionModule from the main screen: the project comes from the Operations header,
     * a value, an option with its own item and a photo are entered, the report is made right away
     * and uploaded from the Reports tab to the cloud stand-in.
     */
    @Test
    public void surveyFromMainScreenReportedAndUploaded() throws Exception {
        MainFragmentActivity main = mainScreen();
        menu(main, 0);
        GuideActivity guide = createTask(next(main, TaskNewBuildActivity.class), GlobalEnum.DeviceType.FusionModule1000A);
        runSaveService();

        SurveyStepSettingActivity step = openStep(guide, 0, SurveyStepSettingActivity.class);
        ViewGroup items = step.findViewById(R.id.add_data_ll);
        items.getChildAt(0).performClick();
        enter(step, "23");
        // the floor type option shows its own item once chosen
        items.getChildAt(1).performClick();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(5, items.getChildCount());
        items.getChildAt(2).performClick();
        enter(step, "300");
        photo(step, R.id.survey_photo_icon3);
        step.findViewById(R.id.complete_btn).performClick();
        // the survey photo-only screen (opened here over the step: no screen starts it) keeps the cropped photo
        SurveyNeedFhotoActivity shots = Robolectric.buildActivity(SurveyNeedFhotoActivity.class).setup().get();
        shots.findViewById(R.id.survey_skip_layouts).performClick();
        ViewGroup rows = shots.findViewById(R.id.survey_lv_needphoto);
        photo(shots, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.survey_icon2));
        crop(shots);

        int[] pictures = new int[1];
        List<String> cells = report(guide, pictures);
        assertTrue(cells.toString(), cells.contains("23") && cells.contains("Raised floor") && cells.contains("300"));
        assertEquals(2, pictures[0]);

        // back on the main screen
        mainController.pause().resume();
        ((RadioButton) main.findViewById(R.id.report_list_layout)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment(main, ReportFragment.class).getView().findViewById(R.id.lv_report);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_uploadcloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(() -> cloud.uploadedFiles("p-1").size() == 1);
    }

    /**
     * Acceptance on a UPS from the main screen: a counter value and a photo, one-key alarm
     * detection against the UPS stand-in, run twice; the report holds both, the alarms stay with
     * the task once. Parameter detection fills its counters from the UPS's first parameter group.
     */
    @Test
    public void acceptanceDetectsAlarmsOfTheUps() throws Exception {
        MainFragmentActivity main = mainScreen();
        int port = startDevice(DeviceWebServer.Kind.UPS_OLD);
        // the UPS's first parameter group: three with options, two with a value
        device.params.clear();
        device.put(new DeviceWebServer.Param("1", "8193", "Output voltage level", "System", 0, 2, "1", "380V", "400V", "415V"));
        device.put(new DeviceWebServer.Param("1", "8194", "Output frequency", "System", 0, 4, "0", "50Hz", "60Hz",
                "50Hz tracking", "60Hz tracking", "Auto"));
        device.put(new DeviceWebServer.Param("1", "8195", "Working mode", "System", 0, 1, "0", "Normal", "ECO"));
        device.put(new DeviceWebServer.Param("1", "4106", "Battery count", "System", 1, 50, "40"));
        device.put(new DeviceWebServer.Param("1", "4107", "Battery capacity", "System", 10, 2000, "100"));
        menu(main, 2);
        GuideActivity guide = createTask(next(main, TaskNewBuildActivity.class), GlobalEnum.DeviceType.UPS5000);
        runSaveService();

        BasicParameterAcceptenceActivity voltage = openStep(guide, 0, BasicParameterAcceptenceActivity.class);
        // the step's counters show without a linked device
        assertTrue(voltage.findViewById(R.id.acceptence_listview_alarm).isShown());
        tapRow(voltage, R.id.acceptence_listview_alarm, 0);
        enter(voltage, "231");
        photo(voltage, R.id.cceptentance_photo_icon3);
        voltage.findViewById(R.id.btn_complete).performClick();

        BasicParameterAcceptenceActivity alarms = openStep(guide, 2, BasicParameterAcceptenceActivity.class);
        login(alarms.findViewById(R.id.acceptence_ups_login), port);
        alarms.findViewById(R.id.btn_acceptence_start).performClick();
        ViewGroup found = alarms.findViewById(R.id.acceptence_listview_alarm);
        waitFor(() -> found.getChildCount() == 1);
        alarms.findViewById(R.id.btn_complete).performClick();
        // detecting again replaces the step's alarms
        BasicParameterAcceptenceActivity again = openStep(guide, 2, BasicParameterAcceptenceActivity.class);
        again.findViewById(R.id.btn_acceptence_start).performClick();
        ViewGroup foundAgain = again.findViewById(R.id.acceptence_listview_alarm);
        waitFor(() -> foundAgain.getChildCount() == 1);
        again.findViewById(R.id.btn_complete).performClick();
        // a real-time step shows its counters with the values detection reads
        device.realtime[0] = "229.5#230#231#10#11#12#50#50#50#0.99#0.98#0.97";
        BasicParameterAcceptenceActivity realtime = openStep(guide, 3, BasicParameterAcceptenceActivity.class);
        realtime.findViewById(R.id.btn_acceptence_start).performClick();
        ViewGroup values = realtime.findViewById(R.id.acceptence_listview_alarm);
        ArrayList<View> shown = new ArrayList<>();
        waitFor(() -> {
            values.findViewsWithText(shown, "229.5", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertTrue(values.isShown());
        ArrayList<View> units = new ArrayList<>();
        values.findViewsWithText(units, "10 A", View.FIND_VIEWS_WITH_TEXT);
        values.findViewsWithText(units, "50 Hz", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(4, units.size());
        realtime.findViewById(R.id.btn_complete).performClick();
        BasicParameterAcceptenceActivity parameters = openStep(guide, 4, BasicParameterAcceptenceActivity.class);
        parameters.findViewById(R.id.btn_acceptence_start).performClick();
        @SuppressWarnings("unchecked")
        List<Counter> counters = (List<Counter>) field(parameters, "counters");
        waitFor(() -> "100".equals(counters.get(4).getValue()));
        List<String> read = new ArrayList<>();
        counters.forEach(c -> read.add(c.getName() + "=" + c.getValue()));
        assertEquals("[Output voltage level=380V, Output frequency=Auto, Working mode=Normal, Battery count setting=40, "
                + "Battery capacity setting=100]", read.toString());
        parameters.findViewById(R.id.btn_complete).performClick();

        int[] pictures = new int[1];
        List<String> cells = report(guide, pictures);
        assertTrue(cells.toString(), cells.contains("231") && cells.contains("Bypass abnormal"));
        assertEquals(1, pictures[0]);
        AcceptanceTask saved = new AcceptanceTaskDao(app).queryTaskById(GlobalStore.getCurrentTask().getTaskId());
        List<String> stored = new ArrayList<>();
        for (AcceptanceStep stage : saved.getAcceptanceStep()) {
            for (AcceptanceStep s : stage.getSubSteps()) {
                for (Counter c : s.getCounterList()) {
                    stored.add(c.getName());
                }
            }
        }
        assertEquals(stored.toString(), 1, java.util.Collections.frequency(stored, "Bypass abnormal"));
    }

    /**
     * Health patrol on a NetCol from the main screen's patrol list: a counter and a photo of the
     * step, and a sub-step's counter and photo; the report holds the values and both photos.
     */
    @Test
    public void healthPatrolFromPatrolList() throws Exception {
        MainFragmentActivity main = mainScreen();
        menu(main, 5);
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        choices.getChildAt(0).performClick();
        PatrolViewActivity patrols = Robolectric.buildActivity(PatrolViewActivity.class,
                next(main, PatrolViewActivity.class)).setup().get();
        patrols.findViewById(R.id.patrol_view_new_task).performClick();
        GuideActivity guide = createTask(next(patrols, TaskNewBuildActivity.class), GlobalEnum.DeviceType.NetCol8000A);
        runSaveService();

        HealthPatrolGuideActivity state = openStep(guide, 0, HealthPatrolGuideActivity.class);
        tapRow(state, R.id.health_lv, 0);
        enter(state, "231");
        tapRow(state, R.id.health_lv2, 0);
        HealthPatrolStepsettingActivity clean = Robolectric.buildActivity(HealthPatrolStepsettingActivity.class,
                next(state, HealthPatrolStepsettingActivity.class)).setup().get();
        tapRow(clean, R.id.counter_lv, 0);
        enter(clean, "2");
        photo(clean, R.id.health_setting_photo_icon3);
        clean.findViewById(R.id.health_complete_btn).performClick();
        state.findViewById(R.id.healthy_skip_layouts).performClick();
        photo(state, R.id.health_photo_icon3);
        state.findViewById(R.id.health_btn_complete).performClick();

        int[] pictures = new int[1];
        List<String> cells = report(guide, pictures);
        assertTrue(cells.toString(), cells.contains("231") && cells.contains("2"));
        assertEquals(2, pictures[0]);
    }

    /**
     * A health patrol photo sub-step recreated on its screen (a rotation) keeps that step; closing
     * the screen hands the step below back.
     */
    @Test
    public void healthPatrolPhotoStepSurvivesRecreation() {
        HealthPatrolStep parent = new HealthPatrolStep();
        parent.setName("Patrol");
        HealthPatrolStep photos = new HealthPatrolStep();
        photos.setName("Appearance");
        photos.setFatherStep(parent);
        GlobalStore.pushStep(parent);
        GlobalStore.pushStep(photos);
        ActivityController<HealthPatrolNeedPhotoActivity> screen =
                Robolectric.buildActivity(HealthPatrolNeedPhotoActivity.class).setup();
        screen.recreate();
        assertEquals("Appearance", ((TextView) screen.get().findViewById(R.id.photo_title_views)).getText().toString());
        screen.get().findViewById(R.id.photobackiv).performClick();
        screen.pause().stop().destroy();
        assertTrue(GlobalStore.getLastStep() == parent);
    }

    /**
     * Start-up patrol on a UPS (its creator screen has no menu entry): a counter value and a
     * photo, and the input values read from the UPS stand-in; the report holds them.
     */
    @Test
    public void startUpPatrolReadsTheUps() throws Exception {
        // the creator opens over the app's main screen, which the running app has made current
        mainScreen();
        int port = startDevice(DeviceWebServer.Kind.UPS_OLD);
        device.realtime[0] = "229.5#230#231#10#11#12#50#50#50#0.99#0.98#0.97";
        StartUpdebugOneStepActivity create = Robolectric.buildActivity(StartUpdebugOneStepActivity.class).setup().get();
        create.findViewById(R.id.device_type_setting_rl).performClick();
        List<GlobalEnum.DeviceType> types = DeviceUtil.getDeviceTypesForTask("STARTUPDEBUG");
        types.sort((a, b) -> a.getCode() - b.getCode());
        ((PopupWindow) field(create, "deviceTypePopup")).getContentView().<ListView>findViewById(R.id.list_popupwindow)
                .performItemClick(null, types.indexOf(GlobalEnum.DeviceType.UPS5000), 0);
        ((EditText) create.findViewById(R.id.quality_task_name_et)).setText("T-START");
        create.findViewById(R.id.begin_btn).performClick();
        GuideActivity guide = openGuide(next(create, GuideActivity.class));
        runSaveService();

        StartUpDebugGuideActivity state = openStep(guide, 0, StartUpDebugGuideActivity.class);
        tapRow(state, R.id.health_lv, 0);
        enter(state, "231");
        state.findViewById(R.id.healthy_skip_layouts).performClick();
        photo(state, R.id.health_photo_icon3);
        // the photo-only sub-step opens on its start-up step and keeps the photo taken there
        tapRow(state, R.id.health_lv2, 1);
        StartUpPatrolNeedPhotoActivity shots = Robolectric.buildActivity(StartUpPatrolNeedPhotoActivity.class,
                next(state, StartUpPatrolNeedPhotoActivity.class)).setup().get();
        shots.findViewById(R.id.add_data).performClick();
        photo(shots, R.id.health_photo_icon2);
        crop(shots);
        // choosing the photo's result stores it with the file the crop wrote
        shots.findViewById(R.id.photo_arrowtwo).performClick();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();
        StartUpPatrolStep shown = (StartUpPatrolStep) field(shots, "patrolStep");
        shots.findViewById(R.id.photobackiv).performClick();
        PhotoInfo stored = (PhotoInfo) DatabaseHelper.getInstance(app).getDao(PhotoInfo.class)
                .queryForSameId(shown.getPhotoInfos().iterator().next());
        assertEquals("Normal", stored.getResult());
        assertTrue(stored.getPhotoOne(), new File(stored.getPhotoOne()).isFile());
        state.findViewById(R.id.health_btn_complete).performClick();

        StartUpDebugGuideActivity input = openStep(guide, 3, StartUpDebugGuideActivity.class);
        ((android.widget.CompoundButton) input.findViewById(R.id.health_link_toggle)).setChecked(true);
        login(input.findViewById(R.id.health_includes_ups_login), port);
        input.findViewById(R.id.btn_healthy_start).performClick();
        @SuppressWarnings("unchecked")
        List<Counter> counters = (List<Counter>) field(input, "counters");
        waitFor(() -> "229.5".equals(counters.get(0).getValue()));
        ViewGroup rows = input.findViewById(R.id.health_lv);
        assertEquals("A Hz", ((android.widget.TextView) rows.getChildAt(3).findViewById(R.id.tv_unit)).getText() + " "
                + ((android.widget.TextView) rows.getChildAt(6).findViewById(R.id.tv_unit)).getText());
        input.findViewById(R.id.health_btn_complete).performClick();

        int[] pictures = new int[1];
        List<String> cells = report(guide, pictures);
        assertTrue(cells.toString(), cells.contains("231") && cells.contains("229.5"));
        assertEquals(1, pictures[0]);
    }

    /**
     * "Use the existing task": the same task again is not saved twice; the main screen shows the
     * task list filtered to it.
     */
    @Test
    public void existingTaskIsShownInTheTaskList() throws Exception {
        MainFragmentActivity main = mainScreen();
        menu(main, 0);
        createTask(next(main, TaskNewBuildActivity.class), GlobalEnum.DeviceType.UPS5000);
        runSaveService();
        menu(main, 0);
        Intent again = next(main, TaskNewBuildActivity.class);
        TaskNewBuildActivity build = Robolectric.buildActivity(TaskNewBuildActivity.class, again).setup().get();
        build.findViewById(R.id.device_type_setting_rl).performClick();
        List<GlobalEnum.DeviceType> types = DeviceUtil.getDeviceTypesByTaskType("SURVEY");
        types.sort((a, b) -> a.getCode() - b.getCode());
        ((PopupWindow) field(build, "devicePopupWindow")).getContentView().<ListView>findViewById(R.id.list_popupwindow)
                .performItemClick(null, types.indexOf(GlobalEnum.DeviceType.UPS5000), 0);
        ((EditText) build.findViewById(R.id.task_name_setting_et)).setText("T-SURVEY");
        build.findViewById(R.id.begin_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        assertTrue(build.isFinishing());
        assertEquals(1, new TaskDao(app).findAllTasks().size());

        mainController.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TaskFragment tasks = fragment(main, TaskFragment.class);
        assertTrue(!tasks.isHidden() && tasks.getView() != null);
        ListView taskList = tasks.getView().findViewById(R.id.lv_task);
        waitFor(() -> taskList.getAdapter() != null && taskList.getAdapter().getCount() == 1);
    }

    /**
     * The patrol list marks a UPS patrol left undone for 40 days in red; a newer NetCol patrol that
     * takes its row on return to the list is shown in the normal colour.
     */
    @Test
    public void patrolListMarksOnlyTheOverdueUpsTask() {
        TaskDao dao = new TaskDao(app);
        long now = System.currentTimeMillis();
        Task ups = new Task("HEALTHPATROL", "Project One", "UPS5000", "T-UPS", "2102311YDA10J1000123");
        ups.setServiceName("");
        ups.setUPS(true);
        ups.setState(GlobalEnum.TaskState.UNDONE.toString());
        ups.setCreateTime(now - 40 * 86400000L);
        ups.setSubmitTime(now - 40 * 86400000L);
        dao.saveTask(ups);
        ActivityController<PatrolViewActivity> patrols = Robolectric.buildActivity(PatrolViewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = patrols.get().findViewById(R.id.patrol_view_list);
        int red = android.graphics.Color.parseColor("#FE4C40");
        assertEquals(red, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_task_name)).getCurrentTextColor());

        Task netCol = new Task("HEALTHPATROL", "Project One", "NetCol8000A", "T-NETCOL", "");
        netCol.setServiceName("");
        netCol.setState(GlobalEnum.TaskState.UNDONE.toString());
        netCol.setCreateTime(now);
        dao.saveTask(netCol);
        patrols.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = rows.getChildAt(0).findViewById(R.id.tv_task_name);
        assertEquals("T-NETCOL", first.getText().toString());
        assertEquals(android.graphics.Color.parseColor("#404040"), first.getCurrentTextColor());
        assertEquals(red, ((TextView) rows.getChildAt(1).findViewById(R.id.tv_task_name)).getCurrentTextColor());
    }
}
