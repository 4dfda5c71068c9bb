/*
 * Runs the app under Robolectric to check that choosing Chinese in the language screen changes the
 * screens opened afterwards, and that the boot wizard's time-zone and IP steps then succeed
 * against a local device server. setUp clears cached preference singletons, points every domain at
 * loopback, starts a CloudStandIn server for the main screen's version check, and stores an
 * activated site so the main screen can be used past its licence gate. The helpers openMain,
 * chooseChinese and openWizard build the screens in the order a user reaches them. await and
 * awaitReads poll the device server's call log and the wizard's executor while pumping the main
 * looper. tearDown resets the stored language and the default locale, since both outlive a single
 * test.
 */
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugBasicFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugIPFragment;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SPUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;
import stubs.device.DeviceWebServer;
import stubs.device.StandInCert;

/**
 * The language job: 中文 chosen in the language screen (opened from the personal centre) turns the
 * screens opened afterwards Chinese, and the FM800 wizard's time-zone and IP steps, which compare
 * the device's reply in the asked language with the app's own strings, succeed in Chinese.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {
    /**
     * Serial number given to the wizard twice: inside the CreateSiteInfo and as the "sn" extra.
     */
    private static final String SN = "2102FM800SN29";

    /**
     * Read when the test instance is built, before any test changes it, so tearDown can restore
     * the JVM-wide default locale.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private Application app;
    private CloudStandIn cloud;
    /**
     * Created only by the time-zone and IP test; tearDown null-checks it, and await's failure
     * message reads its calls, so await must not run without it.
     */
    private DeviceWebServer device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling these cached statics makes SharedPreferencesUtil and SPUtils reopen preferences
        // for this test's application; otherwise a language stored by an earlier test would carry
        // over.
        resetStatic(SharedPreferencesUtil.class, "instance");
        resetStatic(SPUtils.class, "preferences");
        GlobalStore.setContext(app);
        // All server domains point at loopback, so every cloud request goes to the local server.
        GlobalStore.Domain.setCn("127.0.0.1");
        GlobalStore.Domain.setDe("127.0.0.1");
        GlobalStore.Domain.setEuropa("127.0.0.1");
        GlobalStore.Domain.setHuawei("127.0.0.1");
        GlobalStore.Domain.setTest("127.0.0.1");
        // the main screen checks the app version with the cloud on each resume
        cloud = CloudStandIn.start(null);
        // what a granted licence leaves: an activated current site (no licence file)
        Site site = new Site();
        site.setProjectId("p29");
        site.setProjectName("Data hall 29");
        site.setRegisterStatus("register_status_activate");
        // The same site must appear in three places: the database, the current_site_info
        // preferences and GlobalStore. openMain reloads it by projectId "p29", so the id must
        // match in all of them.
        new SiteDao(app).add(site);
        app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).edit()
                .putString("projectName", "Data hall 29").putString("projectId", "p29").commit();
        // userAuthorized marks authorisation as already given, and sdtrpServeraddress sends the
        // cloud client to the local server's port.
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userAuthorized", true)
                .putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port()).commit();
        GlobalStore.setCurrentSite(site);
        // GlobalStore gets a created plain Activity as its current activity; tearDown clears it
        // again.
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        // HTTPS is switched on and the server's certificate is installed at HTTPS_CERT_PATH before
        // any screen resumes and makes its first cloud request.
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test does not start with this test's activity registered.
        GlobalStore.setCurrentActivity(null);
        if (device != null) {
            device.close();
        }
        cloud.close();
        // the stored language and the locale are process-wide: later tests start in English again
        resetStatic(SPUtils.class, "preferences");
        // Restoring the default locale matters as much as clearing SPUtils, because either one
        // alone would leave later tests in Chinese.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void chineseChosenInTheLanguageScreenShowsTheNextScreensInChinese() throws Exception {
        MainFragmentActivity main = openMain();
        // Baseline: the tab reads "Me" in English before the choice, so the Chinese labels checked
        // later prove that the choice changed them.
        assertEquals("Me", ((RadioButton) main.findViewById(R.id.personal_center_layout)).getText().toString());
        chooseChinese(main);

        // main screen and personal centre opened afterwards
        MainFragmentActivity again = openMain();
        // The checks run on a second, newly built main screen, because the choice applies to
        // screens opened after it.
        assertEquals("操作", ((RadioButton) again.findViewById(R.id.operation_maintenance_layout)).getText().toString());
        assertEquals("任务", ((RadioButton) again.findViewById(R.id.task_list_layout)).getText().toString());
        assertEquals("我的", ((RadioButton) again.findViewById(R.id.personal_center_layout)).getText().toString());
        // The list's toString is the failure message, so a mismatch prints every text found in the
        // personal centre.
        List<String> texts = texts(personalCentre(again).getView());
        assertTrue(texts.toString(), texts.contains("我的") && texts.contains("语言") && texts.contains("简体中文")
                && texts.contains("切换服务器") && texts.contains("版本"));

        // the FM800 wizard, opened as a created FM800 site opens it
        FM800BootWizardActivity wizard = openWizard();
        // The wizard is built from the same site info a created site would pass, and its title and
        // next button must also be in Chinese.
        assertEquals("安装机柜", ((TextView) wizard.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(wizard.getWindow().getDecorView()).contains("下一步"));
    }

    @Test
    public void fm800TimeZoneAndIpStepsSucceedInChinese() throws Exception {
        // Chinese is chosen before the wizard opens, so the login below and the replies it
        // compares use that language.
        chooseChinese(openMain());
        device = new DeviceWebServer(DeviceWebServer.Kind.FM800);
        StandInCert cert = StandInCert.create("fm800", Files.createTempDirectory("fm800").toFile());
        // Port 0 lets the server take a free port, which start returns.
        int port = device.start(0, cert);
        // The same test certificate is installed at all three certificate paths, matching the one
        // the device server was started with.
        for (String path : new String[] {GlobalConstant.ups5000EquipmentCa20190701Path,
                GlobalConstant.ups5000NetworkEnergyCa20190701Path, GlobalConstant.ups5000ServerCert20190701Path}) {
            cert.install(path);
        }
        // The wizard's requests go to loopback at the port chosen above.
        FM800DataRequest.setEccIp("127.0.0.1:" + port);
        FM800BootWizardActivity wizard = openWizard();
        // Passes the stored language code, which chooseChinese set, so the session asks for
        // Chinese replies.
        assertTrue(wizard.getFm800DataRequest()
                .loginWithSession(LanguageUtils.getLanguageCode(), "admin", "Changeme", "").isLoginSucceed());
        // onSuccessful is invoked directly once the login check has passed.
        wizard.onSuccessful();

        // basic step: site name, then time zone, then system time; each goes on only on "设置成功"
        wizard.startFragment(ECCDebugBasicFragment.class, null);
        ECCDebugBasicFragment basic = fragment(wizard, ECCDebugBasicFragment.class);
        // Waits until this screen's reads have finished and the executor is idle, so the spinner
        // is changed only after the screen has loaded.
        awaitReads(wizard, "get_elable_Tip_info.asp", 2);
        ((android.widget.Spinner) basic.getView().findViewById(R.id.spinner_time_zone)).setSelection(8);
        // Lets the spinner selection be delivered before the button is clicked.
        idle();
        basic.getView().findViewById(R.id.btn_next).performClick();
        // All three must hold together: the success toast, the device storing zone "8" for spinner
        // position 8, and the IP fragment added under its class-name tag.
        await(() -> toasts().contains("操作成功。") && "8".equals(device.site.get("zone"))
                && wizard.getSupportFragmentManager().findFragmentByTag(ECCDebugIPFragment.class.getName()) != null);

        ECCDebugIPFragment ip = fragment(wizard, ECCDebugIPFragment.class);
        // Same wait for the IP screen, whose last read is "get_monitor_dns_info.asp".
        awaitReads(wizard, "get_monitor_dns_info.asp", 2);
        ((EditText) ip.getView().findViewById(R.id.et_ip_address)).setText("127.0.0.2");
        ip.getView().findViewById(R.id.btn_next).performClick();
        await(() -> toasts().contains("IP地址设置成功。"));
        // The device stores the address followed by "|" and more data, so only the prefix is
        // checked.
        assertTrue(device.site.get("ip").startsWith("127.0.0.2|"));
    }

    /** The main screen with its personal centre tab shown (behind the licence gate, see setUp). */
    private MainFragmentActivity openMain() {
        // The controller is kept because create runs the licence gate, which finds no licence
        // file. The site is then made current by hand before start and resume, so the screen works
        // past the gate.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class);
        MainFragmentActivity main = controller.create().get();
        GlobalStore.setCurrentSite(new SiteDao(app).queryByColumn("projectId", "p29").get(0));
        controller.start().resume();
        ((RadioButton) main.findViewById(R.id.personal_center_layout)).setChecked(true);
        // Runs the fragment transaction that the tab switch posted.
        idle();
        return main;
    }

    /** Personal centre: language entry, then 中文 in the language screen. */
    private void chooseChinese(MainFragmentActivity main) {
        ((ViewGroup) personalCentre(main).getView().findViewById(R.id.me_setting_view_language)).getChildAt(0).performClick();
        // Activities started before this point, such as server selection from the gate, are
        // skipped until the language screen's intent appears. assertNotNull fails if that intent
        // never comes.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull(next);
        } while (!LanguageSettingActivity.class.getName().equals(next.getComponent().getClassName()));
        // The language screen is built from the intent that was actually started, so its extras
        // are the ones the personal centre sent.
        LanguageSettingActivity language = Robolectric.buildActivity(LanguageSettingActivity.class, next).setup().get();
        language.findViewById(R.id.me_person_language_cn).performClick();
        // Tapping Chinese must finish the screen; the changed language shows up only in screens
        // opened later.
        assertTrue(language.isFinishing());
    }

    /**
     * Opens the wizard with the extras it gets when a created site opens it, then runs the looper
     * so its first work is done.
     */
    private FM800BootWizardActivity openWizard() {
        CreateSiteInfo info = new CreateSiteInfo();
        info.setSiteName("Data hall 29");
        info.setSncode(SN);
        info.setProjectId("p29");
        info.setDeviceId("FM800");
        Intent intent = new Intent(app, FM800BootWizardActivity.class).putExtra("site", info).putExtra("sn", SN);
        FM800BootWizardActivity wizard = Robolectric.buildActivity(FM800BootWizardActivity.class, intent).setup().get();
        idle();
        return wizard;
    }

    /**
     * Tabs are shown and hidden rather than replaced, so the first fragment that is not hidden is
     * the current tab; if every fragment is hidden, the test fails.
     */
    private static Fragment personalCentre(MainFragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        throw new AssertionError("no tab shown");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FM800BootWizardActivity wizard, Class<T> type) {
        idle();
        T fragment = (T) wizard.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertNotNull(type.getName(), fragment);
        return fragment;
    }

    /**
     * Walks the view tree depth first. TextView subclasses such as RadioButton and EditText add
     * their text, and other leaves add nothing.
     */
    private static List<String> texts(android.view.View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Texts of the toasts shown so far (ToastUtil shows its own view). */
    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.addAll(texts(toast.getView()));
        }
        return texts;
    }

    /** Waits until a screen's reads have made their last call n times and the wizard's executor is idle. */
    private void awaitReads(FM800BootWizardActivity wizard, String lastCall, int n) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) wizard.getExecutor();
        await(() -> device.calls.stream().filter(lastCall::equals).count() == n
                && executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        idle();
    }

    /**
     * Polls up to 300 times. Each round sleeps 30 ms of wall time for server threads and advances
     * the main looper by 50 ms, so a wait that fails takes about 9 s.
     */
    private void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // On failure, the message lists the device calls and the toasts, showing where the step
        // chain stopped.
        assertTrue(device.calls + " " + toasts(), done.getAsBoolean());
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a private static field to null by reflection; an unknown field name throws
     * NoSuchFieldException.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
