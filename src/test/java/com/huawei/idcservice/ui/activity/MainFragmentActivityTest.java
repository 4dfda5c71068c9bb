package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.ReportDao;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.service.CheckVersionService;
import com.huawei.idcservice.ui.fragment.OperationFragment;
import com.huawei.idcservice.ui.fragment.PersonalCenterFragment;
import com.huawei.idcservice.ui.fragment.ProjectFragment;
import com.huawei.idcservice.ui.fragment.ReportFragment;
import com.huawei.idcservice.ui.fragment.TaskFragment;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubs.cloud.CloudStandIn;

/**
 * Main screen: the current-project gate, the five tabs, and the version check against the cloud
 * stand-in. No licence file is written, so the gate (LICENSE_<projectId>.lic in the licence
 * directory) sends the user to server selection; the tabs are checked on that same instance.
 */
@RunWith(RobolectricTestRunner.class)
// GlobalConstant fixes the app's folders once per JVM, in the first test's data folder; the tabs
// test, whose personal centre hands a file in them to the FileProvider, runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainFragmentActivityTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // The domains LauncherActivity reads from app_config.json at start; loopback here.
        GlobalStore.Domain.setCn("127.0.0.1");
        GlobalStore.Domain.setDe("127.0.0.1");
        GlobalStore.Domain.setEuropa("127.0.0.1");
        GlobalStore.Domain.setHuawei("127.0.0.1");
        GlobalStore.Domain.setTest("127.0.0.1");

        Site site = new Site();
        site.setProjectId("p-1");
        site.setProjectName("Project One");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).edit()
                .putString("projectName", "Project One").putString("projectId", "p-1").commit();
        // No face is needed off the China server; commitment and authorisation are already given.
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userAuthorized", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        if (cloud != null) {
            cloud.close();
        }
    }

    @Test
    public void gateTabsAndVersionCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class);
        MainFragmentActivity activity = controller.create().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Gate: the activated project has no LICENSE_p-1.lic, so server selection opens.
        assertFalse(new File(GlobalConstant.sdtrpLicenseDir, "LICENSE_p-1.lic").exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SeleteIdcServerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("switchFlag", false));
        assertTrue(activity.isFinishing());

        // The cloud stand-in offers the installed version (118) first.
        cloud = CloudStandIn.start(null);
        cloud.addAppVersion("1.1.00.118", "118", false, new byte[] {1});
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        SystemInfoService.useHttps(activity);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);

        // Beyond the gate: the site the gate would have made current with a licence file.
        Site site = new SiteDao(app).queryByColumn("registerStatus", "register_status_activate").get(0);
        GlobalStore.setCurrentSite(site);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Tabs: each radio button brings its fragment to the front, with its view.
        int[] tabs = {R.id.operation_maintenance_layout, R.id.task_list_layout, R.id.report_list_layout,
                R.id.game_point_layout, R.id.personal_center_layout};
        Class<?>[] types = {OperationFragment.class, TaskFragment.class, ReportFragment.class,
                ProjectFragment.class, PersonalCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) activity.findViewById(tabs[i])).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    shown = f;
                }
            }
            assertNotNull(shown);
            assertEquals(types[i], shown.getClass());
            assertNotNull(shown.getView());
        }

        // Version check against the stand-in: the same version (118) shows no dialog.
        runVersionCheck();
        assertEquals(0, updateDialogs());

        // A newer version (119) shows the update dialog on the next resume.
        cloud.addAppVersion("1.1.00.119", "119", false, new byte[] {1, 2});
        controller.pause().resume();
        runVersionCheck();
        assertEquals(1, updateDialogs());
    }

    /** Shown dialogs that are the update dialog (they hold its "yes" button). */
    private static int updateDialogs() {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.bt_yes) != null) {
                n++;
            }
        }
        return n;
    }

    /** onResume started CheckVersionService; its work runs here and its broadcast is delivered. */
    private void runVersionCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !CheckVersionService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        CheckVersionService service = Robolectric.buildService(CheckVersionService.class, started).create().get();
        Method handle = CheckVersionService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A report type picked on the Reports tab changes the list's rows on the UI thread: the list
     * lays out (as at any frame) while the filter's redraw is pending, and the redraw then drops
     * the report of another type.
     */
    @Test
    public void reportFilterChangesTheRowsOnTheUiThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Task task = new Task();
        task.fillType(GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString());
        new TaskDao(app).saveTask(task);
        File file = File.createTempFile("report", ".xls");
        new ReportDao(app).add(new Report(file.getPath(), file.getName(), task));
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.report_list_layout)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ReportFragment reports = (ReportFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportFragment).findFirst().get();
        ListView list = reports.getView().findViewById(R.id.lv_report);
        for (int i = 0; i < 200 && list.getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View survey = new View(app);
        survey.setId(R.id.survey_icon_layout);
        reports.onClick(survey);
        Handler handler = ReflectionHelpers.getField(reports, "handler");
        for (int i = 0; i < 400 && !handler.hasMessages(1111); i++) {
            Thread.sleep(10);
        }
        list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * The project picker of the operations header lists the activated projects and makes the
     * tapped one current (its popup reads its panel's background, which it must have).
     */
    @Test
    public void projectPickerMakesTheTappedProjectCurrent() {
        Context app = RuntimeEnvironment.getApplication();
        Site two = new Site();
        two.setProjectId("p-2");
        two.setProjectName("Project Two");
        two.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(two);
        GlobalStore.setCurrentSite(new SiteDao(app).queryByField("projectId", "p-1").get(0));
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class);
        MainFragmentActivity activity = controller.create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.head_layouts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow picker = shadowOf((Application) app).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ViewGroup rows = picker.getContentView().findViewById(R.id.contain_view_ll);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Project Two".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.value_tv)).getText())) {
                row = rows.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.main_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picker.isShowing());
        assertEquals("p-2", app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).getString("projectId", ""));
        assertEquals("Project Two", ((TextView) activity.findViewById(R.id.title_views)).getText().toString());
    }
}
