package com.huawei.idcservice.ui.activity.fm800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.ui.activityControl.fm800.CreateSiteFM800Controller;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugBasicFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugIPFragment;
import com.huawei.idcservice.ui.fragment.fm800.InstallCabinetFragment;
import com.huawei.idcservice.ui.fragment.fm800.PowerDebugFragment;
import com.huawei.idcservice.ui.fragment.fm800.SmartLockFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;

@RunWith(RobolectricTestRunner.class)
public class FM800BootWizardActivityTest {

    private DeviceWebServer device;
    private ActivityController<FM800BootWizardActivity> screen;

    @After
    public void tearDown() throws Exception {
        // late toasts of the wizard's worker threads must not reach the next test's main looper
        GlobalStore.setCurrentActivity(null);
        if (screen != null) {
            // leaving the wizard logs out and ends its worker threads before the next test
            screen.pause().stop().destroy();
            screen.get().getExecutor().awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        }
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void createSiteRouteOpensTheWizardAndNextMovesToTheFollowingStep() throws Exception {
        // CreateSiteActivity hands a created FM800 site to its controller, which opens the wizard.
        Activity createSite = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalStore.setCurrentActivity(createSite);
        new CreateSiteFM800Controller(createSite).createSite(new CreateSiteInfo(), "FM800-TEST-SN");
        Intent started = shadowOf(createSite).getNextStartedActivity();
        assertEquals(FM800BootWizardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(createSite.isFinishing());

        FM800BootWizardActivity wizard = Robolectric.buildActivity(FM800BootWizardActivity.class, started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FM800-TEST-SN", wizard.getSn());
        // The step config gives each step its progress = position in R.array.fm800_step_name.
        assertEquals(1, InstallCabinetFragment.sProgress);
        assertEquals(23, SmartLockFragment.sProgress);
        Fragment cabinet = wizard.getSupportFragmentManager()
                .findFragmentByTag(InstallCabinetFragment.class.getName());
        assertNotNull(cabinet);
        TextView title = wizard.findViewById(R.id.tv_title);
        assertEquals("Install cabinets", title.getText().toString());

        // Next saves the step on the executor, then shows the smart lock step.
        cabinet.getView().findViewById(R.id.btn_next).performClick();
        Fragment smartLock = null;
        for (int i = 0; i < 250 && (smartLock == null || smartLock.isHidden()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            smartLock = wizard.getSupportFragmentManager().findFragmentByTag(SmartLockFragment.class.getName());
        }
        assertNotNull(smartLock);
        assertTrue(cabinet.isHidden());
        assertEquals("Install smart locks", title.getText().toString());
        CircleLineView progress = wizard.findViewById(R.id.clv_progress);
        assertEquals(25, progress.getMaxProgress());
    }

    /** Raising the step count keeps the step the wizard is at. */
    @Test
    public void raisingTheStepCountKeepsTheCurrentStep() {
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = new Intent().putExtra("site", new CreateSiteInfo()).putExtra("sn", "FM800-TEST-SN");
        screen = Robolectric.buildActivity(FM800BootWizardActivity.class, intent).setup();
        screen.get().setCurrentProgress(2);
        CircleLineView progress = screen.get().findViewById(R.id.clv_progress);
        progress.setMaxProgress(26);
        assertEquals(2, (int) ReflectionHelpers.getField(progress, "currentProgress"));
    }

    /**
     * Power-on step: the administrator logs in, the device (not yet activated) is activated with the
     * code the app derives from the boot code the device gives, and the wizard goes on to the basic
     * settings, where a time zone and then the IP address are set without a false failure.
     */
    @Test
    public void adminLogsInActivatesTheDeviceAndSetsTimeZoneAndIp() throws Exception {
        FM800BootWizardActivity wizard = startAtPowerStep();
        logInAtPowerStep(wizard);

        await(() -> "2".equals(device.site.get("activated")) && shown(wizard, ECCDebugBasicFragment.class));

        ECCDebugBasicFragment basic = fragment(wizard, ECCDebugBasicFragment.class);
        Spinner zones = basic.getView().findViewById(R.id.spinner_time_zone);
        // the screen reads the device when it is created and again when it is shown
        awaitReads(wizard, "get_elable_Tip_info.asp");
        zones.setSelection(5);
        idle();
        basic.getView().findViewById(R.id.btn_next).performClick();
        // the time zone, then the time, each answered "Setting succeeded", before the IP step opens
        await(() -> shown(wizard, ECCDebugIPFragment.class));
        assertEquals("5", device.site.get("zone"));

        ECCDebugIPFragment ip = fragment(wizard, ECCDebugIPFragment.class);
        EditText address = ip.getView().findViewById(R.id.et_ip_address);
        awaitReads(wizard, "get_monitor_dns_info.asp");
        assertEquals("127.0.0.1", address.getText().toString());
        address.setText("127.0.0.3");
        ip.getView().findViewById(R.id.btn_next).performClick();
        // only a reply read as success saves the step as done (the next step then asks to log in at the new address)
        await(() -> device.site.get("ip").startsWith("127.0.0.3|") && ipStepDone(wizard));
    }

    private static boolean ipStepDone(FM800BootWizardActivity wizard) {
        FM800SiteStep step = wizard.getDao().findStepBySnAndStepId("FM800-28", ECCDebugIPFragment.sProgress);
        return step != null && step.isDone();
    }

    /** Only the administrator may go on: another user is logged out again and the device is not activated. */
    @Test
    public void otherUserIsLoggedOutAtThePowerStep() throws Exception {
        FM800BootWizardActivity wizard = startAtPowerStep();
        device.levels.put("admin", 2);
        logInAtPowerStep(wizard);
        await(() -> device.calls.contains("action/logout"));
        assertFalse(wizard.isLogin());
        assertEquals("0", device.site.get("activated"));
        assertFalse(device.calls.contains("app_operate_interface.asp"));
        assertTrue(shown(wizard, PowerDebugFragment.class));
    }

    /** The wizard on its power-on step, pointed at an FM800 stand-in whose certificate the app trusts. */
    private FM800BootWizardActivity startAtPowerStep() throws Exception {
        device = new DeviceWebServer(DeviceWebServer.Kind.FM800);
        StandInCert cert = StandInCert.create("fm800", Files.createTempDirectory("fm800").toFile());
        int port = device.start(0, cert);
        for (String path : new String[] {GlobalConstant.ups5000EquipmentCa20190701Path,
                GlobalConstant.ups5000NetworkEnergyCa20190701Path, GlobalConstant.ups5000ServerCert20190701Path}) {
            cert.install(path);
        }
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // the device's address as the wizard keeps it (the login dialog takes no port, see below)
        FM800DataRequest.setEccIp("127.0.0.1:" + port);
        Intent intent = new Intent(GlobalStore.getCurrentActivity(), FM800BootWizardActivity.class)
                .putExtra("site", new CreateSiteInfo()).putExtra("sn", "FM800-28");
        screen = Robolectric.buildActivity(FM800BootWizardActivity.class, intent).setup();
        FM800BootWizardActivity wizard = screen.get();
        GlobalStore.setCurrentActivity(wizard);
        idle();
        wizard.startFragment(PowerDebugFragment.class, null);
        return wizard;
    }

    /** Next on the power-on step asks for the device login; the login is made and handed to the step. */
    private void logInAtPowerStep(FM800BootWizardActivity wizard) throws Exception {
        PowerDebugFragment power = fragment(wizard, PowerDebugFragment.class);
        power.getView().findViewById(R.id.btn_next).performClick();
        await(() -> ReflectionHelpers.getField(power, "mLoginDialog") != null);
        Dialog login = ReflectionHelpers.getField(power, "mLoginDialog");
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.et_username));
        // an address with a zero part, as most are, is kept as typed
        EditText address = login.findViewById(R.id.et_ip);
        address.setText("192.168.0.10");
        assertEquals("192.168.0.10", address.getText().toString());
        // The dialog's address field takes no port and the stand-in listens on a free one, so the
        // login the dialog runs (session login, then the user's privilege) is made here.
        boolean loggedIn = wizard.getFm800DataRequest().loginWithSession(0, "admin", "Changeme", "").isLoginSucceed();
        assertTrue(device.calls.toString(), loggedIn);
        wizard.setUserLevel(wizard.getFm800DataRequest().getUserLevel());
        wizard.onSuccessful();
        login.dismiss();
        ReflectionHelpers.callInstanceMethod(power, "onLogin", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    private static boolean shown(FM800BootWizardActivity wizard, Class<? extends Fragment> clazz) {
        Fragment f = wizard.getSupportFragmentManager().findFragmentByTag(clazz.getName());
        return f != null && !f.isHidden() && f.getView() != null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FM800BootWizardActivity wizard, Class<T> clazz) {
        idle();
        T fragment = (T) wizard.getSupportFragmentManager().findFragmentByTag(clazz.getName());
        assertNotNull(clazz.getName(), fragment);
        return fragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a screen's two reads (on create, on show) have ended, then runs what they posted. */
    private void awaitReads(FM800BootWizardActivity wizard, String lastCall) throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) wizard.getExecutor();
        await(() -> device.calls.stream().filter(lastCall::equals).count() == 2
                && executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        idle();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(device.calls + " " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
