package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.Site;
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
 * filters it by state and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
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
        TaskNewBuildActivity build = Robolectric.buildActivity(TaskNewBuildActivity.class,
                new Intent(app, TaskNewBuildActivity.class).putExtra("taskType", type)).setup().get();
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
        openGuide(next(build, GuideActivity.class));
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
}
