/*
 * Runs the onboarding and project screens end to end under Robolectric against a local HTTPS
 * server started by CloudStandIn from a projects seed file. setUp nulls the app's singletons,
 * empties the site table, stores that server's address and certificate, and records an earlier
 * employee registration with network use agreed, so every test starts from the same engineer and
 * no projects. Robolectric only records activity starts, so each test builds the next activity
 * itself from the recorded intent and passes results back by hand. waitFor lets worker threads run
 * and moves the main looper forward so posted and delayed messages are handled. The tests then
 * read the site table through status and delayed to see what the screens wrote.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.fragment.ProjectFragment;
import com.huawei.idcservice.ui.view.SplashImageCycleView;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/** Onboarding against the cloud stand-in: register, activation (refused), and the project screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudOnboardingTest {
    /**
     * Started in every setUp and closed in tearDown, so its registrations hold only what the
     * current test sent.
     */
    private CloudStandIn cloud;
    private Context context;
    private SiteDao siteDao;

    @Before
    public void setUp() throws Exception {
        // getResource returns null when the seed is not on the test classpath, and toURI then
        // throws, so setUp fails before any server starts.
        File seed = new File(getClass().getResource("/cloud/projects.json").toURI());
        cloud = CloudStandIn.start(seed);
        context = RuntimeEnvironment.getApplication();
        // one Application per test: the app's singletons are made afresh, as at a process start
        reset(AppContext.class, "INSTANCE");
        // Nulled for the same reason; otherwise the next getInstance would return the instance
        // made in an earlier test with that test's Application.
        reset(SharedPreferencesUtil.class, "instance");
        // Runs after both resets, so the AppContext built here uses this test's Application.
        AppContext.init(context);
        // the app opens its settings through the activity in front
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        GlobalStore.initDeviceId(context);
        siteDao = new SiteDao(context);
        // Emptying the table leaves each test's own rows as the only ones, which lets status and
        // delayed read index 0.
        siteDao.deleteAll();
        // the server choice as SeleteIdcServerActivity stores it, and the stand-in's certificate
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // The port is whatever the server bound at start, so it is read from the running instance
        // and never fixed.
        prefs.putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(context);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
        // the engineer as a previous registration left him (employee form), network use agreed
        prefs.putBoolean("netWorking", true);
        prefs.putString("companyStyle", "Huawei");
        prefs.putString("personNum", "E1");
        prefs.putString("username", "Li");
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the server's port is released before the next test
        // starts another one.
        cloud.close();
    }

    /**
     * Sets a static field to null by reflection; setAccessible allows private fields, and a wrong
     * name throws NoSuchFieldException out of setUp.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Checks the condition before each round and makes at most 100 rounds of 100 ms, about ten
     * seconds of real and of looper time. It returns without failing when the condition never
     * holds, which is why callers assert again afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // The real sleep gives the app's worker threads time to finish network calls before
            // the looper runs what they posted.
            Thread.sleep(100);
            // the app's delayed messages come due as the time passes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Returns the first recorded dialog that is an instance of the type and still showing, or
     * null. Callers dereference the result directly, so a missing dialog ends the test with a
     * NullPointerException.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException when no P1 row exists, so it is only called once a row has
     * been seeded or stored by a screen.
     */
    private String status() {
        return siteDao.queryByField("projectId", "P1").get(0).getRegisterStatus();
    }

    /** An activated project as a granted licence leaves it: registered, activated in the DB and current. */
    private Site seedActivatedProject() {
        // The terminal is registered on the server first, so later licence, extension and deletion
        // calls for P1 find a registration. A code other than 0 fails here.
        assertEquals(0, Server.getInstance(context).registerTerminal(
                "Li_13900000000_Huawei_Co_E1_电工证证书编号: _华为证书有效截止日期: _电工证有效截止日期: ", "P1").getCode());
        Site site = new Site();
        site.setProjectId("P1");
        site.setProjectName("Demo");
        site.setTerminalName("Li_13900000000");
        site.setPhoneno("13900000000");
        site.setRegisterStatus("register_status_activate");
        // 100 days in milliseconds is 100 × 24 × 3600 × 1000 = 8,640,000,000. The 100L keeps this
        // product in long, since in int it would pass 2,147,483,647 and overflow.
        site.setExpireDate(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);
        siteDao.add(site);
        // commit writes at once, so screens built right after this read P1 as the current project.
        context.getSharedPreferences("current_site_info", 0).edit().putString("projectId", "P1")
                .putString("projectName", "Demo").commit();
        return site;
    }

    @Test
    public void registeredProjectIsRefusedItsLicence() throws Exception {
        Site site = new Site();
        site.setProjectId("P1");
        site.setProjectName("Demo");
        // The row starts unregistered; the flow below then takes it to register_status_success and
        // on to register_status_reject.
        site.setRegisterStatus("no_register_status");
        siteDao.add(site);

        RegisterSiteActivity register = Robolectric.buildActivity(RegisterSiteActivity.class).setup().get();
        // The commitment dialog is already showing once setup returns; it closes only after the
        // box is ticked and a name entered.
        Dialog commitment = shown(CommonDialog.class);
        ((CheckBox) commitment.findViewById(R.id.cb_agreement)).setChecked(true);
        ((EditText) commitment.findViewById(R.id.et_name)).setText("Li");
        commitment.findViewById(R.id.tv_right).performClick();
        assertFalse(commitment.isShowing());
        // the phone number typed into its field editor, which hands it back to the form
        ((ViewGroup) register.findViewById(R.id.register_person_tel)).getChildAt(0).performClick();
        // The editor is not launched by Robolectric, so it is built from the recorded intent and
        // its result code and intent are handed back with receiveResult.
        Intent edit = shadowOf(register).getNextStartedActivity();
        SetInfoActivity editor = Robolectric.buildActivity(SetInfoActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.register_input)).setText("13900000000");
        editor.findViewById(R.id.register_ok).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(register).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Waiting until no LoadingDialog shows means the project list has loaded before its first
        // row is picked.
        waitFor(() -> shown(LoadingDialog.class) == null);
        ((ListView) register.findViewById(R.id.site_info_listview)).performItemClick(null, 0, 0);
        register.findViewById(R.id.right_tv).performClick();
        shown(ConfirmDialog.class).findViewById(R.id.yes_button).performClick();
        // The first ConfirmDialog closed when yes was clicked, so a showing one here is the result
        // message sent after the server replied.
        waitFor(() -> shown(ConfirmDialog.class) != null);
        // The server stored the entered name and phone joined by an underscore.
        assertEquals("Li_13900000000", cloud.registrations().get("P1").get("TerminalName"));
        assertEquals("register_status_success", status());
        // Closing the result message is what starts the activation screen checked below.
        shown(ConfirmDialog.class).findViewById(R.id.one_yes_button).performClick();

        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(ActivateSiteActivity.class.getName(), next.getComponent().getClassName());
        ActivateSiteActivity activate = Robolectric.buildActivity(ActivateSiteActivity.class, next).setup().get();
        // The licence request is refused by the server, which moves the row to
        // register_status_reject.
        activate.findViewById(R.id.check_btn).performClick();
        waitFor(() -> "register_status_reject".equals(status()) && shown(LoadingDialog.class) == null);
        assertEquals("register_status_reject", status());
        // assertNotEquals passes for both INVISIBLE and GONE.
        assertNotEquals(View.VISIBLE, activate.findViewById(R.id.activate_btn).getVisibility());
        assertFalse(new File(GlobalConstant.sdtrpLicenseDir, "LICENSE_P1.lic").exists());
    }

    /** Opens the main screen's Projects tab and returns its fragment. */
    private static ProjectFragment projectTab(MainFragmentActivity main) {
        // idle runs the pending fragment transaction; without it the fragment would not yet be in
        // the manager and the stream's get() would throw.
        main.addFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        return (ProjectFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProjectFragment).findFirst().get();
    }

    /** The intent that started the project details screen from the main screen, or null. */
    private static Intent projectInfoStarted(MainFragmentActivity main) {
        // Consumes recorded starts in order, skipping any other screen started first, and returns
        // null when none is ProjectInfoActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !ProjectInfoActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private boolean delayed() {
        return siteDao.queryByField("projectId", "P1").get(0).isDelay();
    }

    @Test
    public void projectTabOpensTheActivatedProject() throws Exception {
        Site site = seedActivatedProject();
        // the licence ends within a week: the row offers an extension
        site.setExpireDate(System.currentTimeMillis() + 3L * 24 * 3600 * 1000);
        // The seeded row is still P1, so updateSite rewrites its expiry before the main screen
        // reads the table.
        siteDao.updateSite(site);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ProjectFragment fragment = projectTab(main);
        ListView list = fragment.getView().findViewById(R.id.project_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // performItemClick is given no row view: the listener gets position 0 and id 0.
        list.performItemClick(null, 0, 0);
        Intent next = projectInfoStarted(main);
        assertEquals("P1", next.getStringExtra("projectId"));

        // A row view is made fresh from the adapter because the list holds no view for it here;
        // its extension button is clicked directly.
        View delay = list.getAdapter().getView(0, null, list).findViewById(R.id.register_delay);
        assertEquals(View.VISIBLE, delay.getVisibility());
        delay.performClick();
        // the server takes the request; the list is fetched again and marks the project delayed
        waitFor(() -> delayed() && shown(LoadingDialog.class) == null);
        assertTrue(delayed());
        // The server marks the registration DEFERING once it accepts the extension.
        assertEquals("DEFERING", cloud.registrations().get("P1").get("status"));
    }

    /** A project tapped in a searched list is the one opened and made current. */
    @Test
    public void searchedProjectIsTheOneOpened() throws Exception {
        seedActivatedProject();
        Site other = new Site();
        other.setProjectId("P2");
        other.setProjectName("Other");
        other.setRegisterStatus("register_status_activate");
        other.setExpireDate(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);
        // P2 goes only into the local table, with no server registration; it just needs to appear
        // in the list.
        siteDao.add(other);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ProjectFragment fragment = projectTab(main);
        ListView list = fragment.getView().findViewById(R.id.project_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) fragment.getView().findViewById(R.id.search_layout)).setText("Other");
        // The search filter applies as the text is set, with no looper pump, and keeps only the
        // row named Other.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = projectInfoStarted(main);
        // Position 0 of the filtered list is P2, so the click maps through the filter and not
        // through the full list.
        assertEquals("P2", next.getStringExtra("projectId"));
    }

    @Test
    public void projectInfoShowsTheRefusalAndDeletesTheRegistration() throws Exception {
        Site site = seedActivatedProject();
        Intent intent = new Intent(context, ProjectInfoActivity.class).putExtra("projectId", "P1")
                .putExtra("projectName", "Demo").putExtra("site", site);
        ProjectInfoActivity info = Robolectric.buildActivity(ProjectInfoActivity.class, intent).setup().get();
        // the stand-in refuses every licence: the project falls back to "rejected"
        TextView name = info.findViewById(R.id.name);
        // Both are awaited because the status change and the filled name come from separate server
        // replies.
        waitFor(() -> "register_status_reject".equals(status()) && name.getText().length() > 0);
        assertEquals("register_status_reject", status());
        // the registered engineer
        assertEquals("Li", name.getText().toString());
        // Company and phone shown are those of the terminal registered in seedActivatedProject.
        assertEquals("Co", ((TextView) info.findViewById(R.id.company_name)).getText().toString());
        assertEquals("13900000000", ((TextView) info.findViewById(R.id.cellphone)).getText().toString());
        // the extension button (shown when a granted licence is about to end) asks the server
        info.findViewById(R.id.bt_delay).performClick();
        waitFor(() -> delayed() && shown(LoadingDialog.class) == null);
        assertTrue(delayed());
        assertEquals("DEFERING", cloud.registrations().get("P1").get("status"));

        info.findViewById(R.id.delete).performClick();
        // The latest dialog is the delete confirmation just opened; yes removes the registration
        // on the server and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(() -> cloud.registrations().isEmpty() && info.isFinishing());
        assertFalse(cloud.registrations().containsKey("P1"));
        assertTrue(info.isFinishing());
    }

    /** An activated project without a valid licence goes back: index, splash (project check), activation. */
    @Test
    public void indexSendsAProjectWithoutValidLicenceBackToActivation() throws Exception {
        seedActivatedProject();
        // With this flag set, the index screen goes on to the splash.
        SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", true);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // peek leaves the intent in place so the next line can take it.
        waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        View skip = ((SplashImageCycleView) splash.findViewById(R.id.image_view)).getSkipBtn();
        // the user taps "skip" until the project check has ended
        waitFor(() -> {
            // Skip is pressed in every round because it leads on only once the project check has
            // ended.
            skip.performClick();
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertEquals(ActivateSiteActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The project check moved the row back from activated to register_status_success, the
        // state before activation.
        assertEquals("register_status_success", status());
    }

    /** A terminal not yet registered: the splash stores the cloud's projects, which the registration screen then lists. */
    @Test
    public void splashKeepsTheProjectsForAnUnregisteredTerminal() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the project check stores the projects; the licence task that follows hands over to refreshLicense
        waitFor(() -> !siteDao.listAll().isEmpty());
        // Two more seconds of sleep and looper time let the licence task finish too, so the rows
        // are checked after it and not only when they first appear.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(siteDao.listAll().isEmpty());
        ((SplashImageCycleView) splash.findViewById(R.id.image_view)).getSkipBtn().performClick();
        assertEquals(RegisterSiteActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picking the current project stores it, records the privacy agreement and leads to the main screen. */
    @Test
    public void setCurrentSiteStoresTheProject() throws Exception {
        seedActivatedProject();
        // Cleared so that only the OK button can set the current project again.
        context.getSharedPreferences("current_site_info", 0).edit().clear().commit();
        SetCurrentSiteActivity activity = Robolectric.buildActivity(SetCurrentSiteActivity.class).setup().get();
        activity.findViewById(R.id.current_site_ok_btn).performClick();
        // The project is stored as the click runs; only the move to the main screen waits for the
        // worker thread.
        assertEquals("P1", activity.getSharedPreferences("current_site_info", 0).getString("projectId", ""));
        // the privacy agreement goes up on a worker thread; its answer comes back to the main looper
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.getSharedPreferences("loginStatus", 0).getBoolean("isSetCurrentSite", false));
    }
}
