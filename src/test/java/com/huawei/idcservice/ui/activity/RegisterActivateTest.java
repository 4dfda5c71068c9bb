package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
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

/** Register a project with the cloud stand-in, then ask for its licence: the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivateTest {
    private CloudStandIn cloud;
    private Context context;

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
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(context);
        File cer = new File(GlobalConstant.HTTPS_CERT_PATH);
        cer.getParentFile().mkdirs();
        Files.copy(CloudStandIn.SERVER_CER.toPath(), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the engineer details as a previous registration left them (employee form)
        prefs.putBoolean("netWorking", true);
        prefs.putString("companyStyle", "Huawei");
        prefs.putString("personNum", "E1");
        prefs.putString("username", "Li");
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

    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void registeredProjectIsRefusedItsLicence() throws Exception {
        Site site = new Site();
        site.setProjectId("P1");
        site.setProjectName("Demo");
        site.setRegisterStatus("no_register_status");
        new SiteDao(context).add(site);

        RegisterSiteActivity register = Robolectric.buildActivity(RegisterSiteActivity.class).setup().get();
        // the commitment is signed first
        Dialog commitment = shown(CommonDialog.class);
        ((CheckBox) commitment.findViewById(R.id.cb_agreement)).setChecked(true);
        ((EditText) commitment.findViewById(R.id.et_name)).setText("Li");
        commitment.findViewById(R.id.tv_right).performClick();
        assertFalse(commitment.isShowing());
        // the phone number as the field editor returns it
        register.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("registerInfo", "13900000000"));
        ListView list = register.findViewById(R.id.site_info_listview);
        waitFor(() -> shown(LoadingDialog.class) == null);
        list.performItemClick(null, 0, 0);
        register.findViewById(R.id.right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG " + (org.robolectric.shadows.ShadowToast.getLatestToast()==null?"":((android.widget.TextView)org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.textInfo)).getText()) + com.huawei.idcservice.AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        shown(ConfirmDialog.class).findViewById(R.id.yes_button).performClick();
        waitFor(() -> shown(ConfirmDialog.class) != null);
        assertEquals("Li_13900000000", cloud.registrations().get("P1").get("TerminalName"));
        assertEquals("register_status_success", new SiteDao(context).queryByField("projectId", "P1").get(0).getRegisterStatus());
        shown(ConfirmDialog.class).findViewById(R.id.one_yes_button).performClick();

        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(ActivateSiteActivity.class.getName(), next.getComponent().getClassName());
        ActivateSiteActivity activate = Robolectric.buildActivity(ActivateSiteActivity.class, next).setup().get();
        activate.findViewById(R.id.check_btn).performClick();
        waitFor(() -> "register_status_reject".equals(new SiteDao(context).queryByField("projectId", "P1").get(0).getRegisterStatus()));
        assertEquals("register_status_reject", new SiteDao(context).queryByField("projectId", "P1").get(0).getRegisterStatus());
        waitFor(() -> shown(LoadingDialog.class) == null);
        assertNotEquals(View.VISIBLE, activate.findViewById(R.id.activate_btn).getVisibility());
        assertFalse(new File(GlobalConstant.sdtrpLicenseDir, "LICENSE_P1.lic").exists());
    }
}
