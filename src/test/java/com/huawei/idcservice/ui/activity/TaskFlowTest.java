package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.service.DataSaveToDataBaseService;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        // Behind the licence gate: an activated project made current (no licence file is written).
        Site site = new Site();
        site.setProjectId("p-1");
        site.setProjectName("Project One");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        GlobalStore.setCurrentSite(site);
        GlobalStore.setProjectName("Project One");
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cond.getAsBoolean());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void surveyTaskFlow() throws Exception {
        String type = "SURVEY";
        TaskNewBuildActivity build = Robolectric.buildActivity(TaskNewBuildActivity.class,
                new Intent(app, TaskNewBuildActivity.class).putExtra("taskType", type)).setup().get();
        build.findViewById(R.id.device_type_setting_rl).performClick();
        PopupWindow popup = (PopupWindow) field(build, "devicePopupWindow");
        ListView list = popup.getContentView().findViewById(R.id.list_popupwindow);
        List<GlobalEnum.DeviceType> types = DeviceUtil.getDeviceTypesByTaskType(type);
        types.sort((a, b) -> a.getCode() - b.getCode());
        list.performItemClick(null, types.indexOf(GlobalEnum.DeviceType.UPS5000), 0);
        ((EditText) build.findViewById(R.id.task_name_setting_et)).setText("T-" + type);
        build.findViewById(R.id.begin_btn).performClick();
        Intent guideIntent = shadowOf(build).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        waitFor(() -> {
            try { return field(guide, "guideViewParams") != null; } catch (Exception e) { return false; }
        });
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !DataSaveToDataBaseService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        Robolectric.buildIntentService(DataSaveToDataBaseService.class, service).create().handleIntent();

        ListView steps = guide.findViewById(R.id.listView);
        steps.performItemClick(null, 0, 0);
        Intent stepIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(SurveyStepSettingActivity.class.getName(), stepIntent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SurveyStepSettingActivity> sc = Robolectric.buildActivity(SurveyStepSettingActivity.class, stepIntent).create();
        System.out.println("L0 " + sc.get().findViewById(R.id.survey_photo_icon3).hasOnClickListeners() + " " + sc.get().findViewById(R.id.complete_btn).hasOnClickListeners()+ " " + field(sc.get(), "step"));
        SurveyStepSettingActivity stepScreen = sc.start().resume().visible().get();
        System.out.println("IMG " + com.huawei.idcservice.global.GlobalConstant.imageDir);
        try { System.out.println("V " + com.huawei.idcservice.util.CheckFileUtils.validateFile(com.huawei.idcservice.global.GlobalConstant.imageDir)); } catch (Exception e) { System.out.println("E " + e + " " + new java.io.File(com.huawei.idcservice.global.GlobalConstant.imageDir).getCanonicalPath()); }
        try { java.io.File t = com.huawei.idcservice.util.CheckFileUtils.validateFile(com.huawei.idcservice.global.GlobalConstant.imageDir + "/1.jpg"); System.out.println("U " + com.huawei.idcservice.util.MyProvider.getUri(stepScreen, t)); } catch (Throwable e) { e.printStackTrace(System.out); }
        System.out.println("L " + stepScreen.findViewById(R.id.survey_photo_icon3).hasOnClickListeners() + " " + stepScreen.findViewById(R.id.survey_photo_icon3));
        stepScreen.findViewById(R.id.survey_photo_icon3).performClick();
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(stepScreen).getNextStartedActivityForResult();
            System.out.println("CAMERA " + (camera == null ? null : camera.intent + " " + camera.intent.getExtras() + " " + camera.requestCode));
        } while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        assertNotNull("camera", camera);
        System.out.println("CAMERA " + camera.intent + " " + camera.intent.getExtras());
    }
}
