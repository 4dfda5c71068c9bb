package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.fragment.ProjectFragment;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/** Project tab and project details on a project seeded as a granted licence leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectScreensTest {
    private CloudStandIn cloud;
    private Context context;
    private Site site;

    @Before
    public void setUp() throws Exception {
        File seed = File.createTempFile("projects", ".json");
        Files.write(seed.toPath(), ("[{\"projectID\":\"P1\",\"projectProjectName\":\"Demo\",\"businessGroup\":\"BG\","
                + "\"projectAreaNameCN\":\"a\",\"projectAreaNameEN\":\"a\",\"officeCn\":\"o\",\"officeEn\":\"o\"}]").getBytes());
        cloud = CloudStandIn.start(seed);
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        // the app opens its settings through the activity in front; a fresh one per test
        com.huawei.idcservice.global.GlobalStore.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        java.lang.reflect.Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.huawei.idcservice.global.GlobalStore.initDeviceId(context);
        new SiteDao(context).deleteAll();
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(context);
        File cer = new File(GlobalConstant.HTTPS_CERT_PATH);
        cer.getParentFile().mkdirs();
        Files.copy(CloudStandIn.SERVER_CER.toPath(), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, Server.getInstance(context).registerTerminal("Li_13900000000_Huawei_Co_E1_电工证证书编号: _华为证书有效截止日期: _电工证有效截止日期: ", "P1").getCode());
        site = new Site();
        site.setProjectId("P1");
        site.setProjectName("Demo");
        site.setRegisterStatus("register_status_activate");
        site.setExpireDate(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);
        new SiteDao(context).add(site);
        context.getSharedPreferences("current_site_info", 0).edit().putString("projectId", "P1")
                .putString("projectName", "Demo").commit();
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void projectTabOpensTheActivatedProject() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProjectFragment fragment = new ProjectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.project_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ProjectInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1", next.getStringExtra("projectId"));
    }

    @Test
    public void projectInfoShowsTheRefusalAndDeletesTheRegistration() throws Exception {
        Intent intent = new Intent(context, ProjectInfoActivity.class).putExtra("projectId", "P1")
                .putExtra("projectName", "Demo").putExtra("site", site);
        ProjectInfoActivity info = Robolectric.buildActivity(ProjectInfoActivity.class, intent).setup().get();
        // the stand-in refuses every licence: the project falls back to "rejected"
        waitFor(() -> "register_status_reject".equals(new SiteDao(context).queryByField("projectId", "P1").get(0).getRegisterStatus()));
        assertEquals("register_status_reject", new SiteDao(context).queryByField("projectId", "P1").get(0).getRegisterStatus());

        info.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(() -> cloud.registrations().isEmpty());
        assertFalse(cloud.registrations().containsKey("P1"));
        waitFor(info::isFinishing);
        assertTrue(info.isFinishing());
    }
}
