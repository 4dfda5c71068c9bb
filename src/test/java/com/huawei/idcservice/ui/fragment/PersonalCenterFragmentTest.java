/*
 * Robolectric tests that click each item of the "Me" tab and follow it into the screens, dialogs
 * and services it starts. setUp clears the SharedPreferencesUtil singleton, points every
 * GlobalStore server domain at the local host and stores a current activated site. It then
 * attaches the fragment to a FragmentActivity. Tests move on by clicking views, taking the next
 * started intent with next() and building that activity with open(). Dialogs are found through
 * ShadowDialog. Tests that reach the cloud first call startCloud, which starts a single
 * CloudStandIn for the whole class and points the app at it over HTTPS. waitFor polls for work
 * done off the main thread, and tearDown restores the English default locale.
 */
package com.huawei.idcservice.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.CerChangeBean;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.service.DownloadService;
import com.huawei.idcservice.ui.activity.ChoosePictureActivity;
import com.huawei.idcservice.util.SPUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;
import stubs.device.StandInCert;

/**
 * The jobs of the personal centre ("Me" tab), each started from its item of PersonalCenterFragment:
 * personal info and avatar, language, server switch, certificate change, feature introduction and
 * common problems, version info and open-source notice, feedback, privacy revoke, update check.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    private Application app;
    private FragmentActivity host;
    private PersonalCenterFragment fragment;
    /** One stand-in for the class: the app's cloud client keeps its connection settings between tests. */
    private static CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // The private static instance is set to null, so getInstance cannot hand back an instance
        // made during an earlier test.
        Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        AppContext.init(app);
        // Every server domain the app holds is pointed at the local host.
        GlobalStore.Domain.setCn("127.0.0.1");
        GlobalStore.Domain.setDe("127.0.0.1");
        GlobalStore.Domain.setEuropa("127.0.0.1");
        GlobalStore.Domain.setHuawei("127.0.0.1");
        GlobalStore.Domain.setTest("127.0.0.1");
        // The user name and phone number are read back by the personal info screen and the item
        // title. The project id "P1" is what the server switch and consent revoke tests later
        // expect to be removed.
        Site site = new Site();
        site.setProjectId("P1");
        site.setProjectName("Demo");
        site.setUserName("Li Lei");
        site.setPhoneno("13800000000");
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        GlobalStore.setCurrentSite(site);

        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalStore.setCurrentActivity(host);
        fragment = new PersonalCenterFragment();
        // commitNow attaches the fragment before setUp returns, so every test can call getView at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // languageSwitchesToChinese changes the JVM default locale, which would otherwise stay
        // Chinese for the tests that run after it.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void personalInfoAndAvatar() throws Exception {
        // The click goes to the item's container view, not to the item group itself.
        fragment.getView().findViewById(R.id.me_setting_view_persion)
                .findViewById(R.id.setting_view_basic_item_v_container).performClick();
        Activity info = open(next());
        assertEquals("Li Lei", text(info, R.id.personal_info_name));

        info.findViewById(R.id.personal_info_name_layout).performClick();
        Activity modify = open(next());
        ((EditText) modify.findViewById(R.id.edit_personal_info)).setText("Han Meimei");
        // Saving must finish the edit screen; the info screen rebuilt below must then show the new
        // name.
        modify.findViewById(R.id.personal_info_save).performClick();
        assertTrue(modify.isFinishing());
        // The info screen shows the saved name when it is opened again.
        assertEquals("Han Meimei", text(Robolectric.buildActivity(info.getClass(), info.getIntent()).setup().get(),
                R.id.personal_info_name));

        // Avatar: album pick, then the 480x480 crop written where the crop step was told to.
        fragment.getView().findViewById(R.id.head_image_view).performClick();
        Activity choose = open(next());
        // The header's skip_layout opens the photo source dialog. Its options are found by their
        // label text, because the dialog view has no ids the test uses.
        choose.findViewById(R.id.head_layout).findViewById(R.id.skip_layout).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.me_photo_choose_from_album));
        Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A content Uri is returned as the album choice; the screen must then start a crop request
        // asking for an output width of 480.
        shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(480, crop.getIntExtra("outputX", 0));
        // No crop app runs under Robolectric, so the test writes the 480x480 JPEG itself at the
        // temp file name the screen uses.
        File face = new File(GlobalConstant.imageDir, ChoosePictureActivity.IMAGE_FILE_NAME_TEMP);
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data. The screen must load the image from the file above and
        // show it as a BitmapDrawable.
        shadowOf(choose).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(((ImageView) choose.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
    }

    /** Each item's layout is laid once, so the shown copy is the one the screen fills. */
    @Test
    public void itemsAreLaidOnceAndShowTheirData() {
        ViewGroup person = fragment.getView().findViewById(R.id.me_setting_view_persion);
        // Exactly one child is expected; a second copy of the item layout would make the count 2.
        assertEquals(1, person.getChildCount());
        assertEquals("Li Lei", ((TextView) person.findViewById(R.id.setting_view_basic_item_v_title)).getText().toString());
        ViewGroup feature = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.me_setting_view_function)).getChildAt(0);
        assertEquals(1, feature.getChildCount());
    }

    /** The camera, chosen after an album pick, is told to write to the provider's content Uri. */
    @Test
    public void avatarCameraAfterAlbumPickGetsAContentUri() throws Exception {
        fragment.getView().findViewById(R.id.head_image_view).performClick();
        Activity choose = open(next());
        View more = choose.findViewById(R.id.head_layout).findViewById(R.id.skip_layout);
        more.performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.me_photo_choose_from_album));
        Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
        // The album pick is cancelled, so the camera request that follows starts without a picked
        // image.
        shadowOf(choose).receiveResult(pick, Activity.RESULT_CANCELED, null);
        more.performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.me_person_info_headimage_photos));
        Intent camera = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output target must use the content scheme, not a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void languageSwitchesToChinese() throws Exception {
        // In the language group, position 0 is language, 1 is server switch and 2 is certificate
        // change.
        item(R.id.me_setting_view_language, 0);
        Activity language = open(next());
        language.findViewById(R.id.me_person_language_cn).performClick();
        assertTrue(language.isFinishing());
        // The choice is kept under "language" as "zh-rCN", and the default locale must already be
        // Chinese.
        assertEquals("zh-rCN", SPUtils.getString("language", ""));
        assertEquals("zh", Locale.getDefault().getLanguage());
        // The next screen opened is in Chinese.
        fragment.languageChange();
        Activity again = open(next());
        assertEquals("语言", ((TextView) again.findViewById(R.id.head_layout).findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_cn).getVisibility());
    }

    @Test
    public void switchServerStoresTheChosenServer() throws Exception {
        item(R.id.me_setting_view_language, 1);
        Intent intent = next();
        // The server item starts its screen with switchFlag set to true.
        assertTrue(intent.getBooleanExtra("switchFlag", false));
        Activity select = open(intent);
        ListView list = select.findViewById(R.id.server_info_listview);
        // Picks list position 1, with id 1, then confirms the choice and accepts the dialog.
        list.performItemClick(null, 1, 1);
        select.findViewById(R.id.selete_server_confirm_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt("serverPosition", 0));
        assertTrue(SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "").startsWith("https://"));
        // Switching servers must also remove the stored project "P1" from the database.
        assertTrue(new SiteDao(app).queryByColumn("projectId", "P1").isEmpty());
    }

    @Test
    public void certificateChangeReplacesTheDeviceCertificate() throws Exception {
        // External storage is reported as mounted before the certificate screens open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        item(R.id.me_setting_view_language, 2);
        Activity choose = open(next());
        StandInCert cert = StandInCert.create("upsclient", new File(GlobalConstant.CERT_FILE_PATH, "UPS5000"));
        ((ViewGroup) choose.findViewById(R.id.me_cert_device_ups)).getChildAt(0).performClick();
        Activity change = open(next());
        ListView list = change.findViewById(R.id.cert_item_list);
        // The certificate list gets its adapter some time after the screen opens, so the test
        // waits for it.
        waitFor(() -> list.getAdapter() != null);
        int row = 0;
        // Rows are searched for "upsclient.cer". If it is missing, getItem runs past the end and
        // the test fails there.
        while (!"upsclient.cer".equals(((CerChangeBean) list.getAdapter().getItem(row)).getName())) {
            row++;
        }
        list.performItemClick(null, row, row);
        change.findViewById(R.id.cert_head_layout).findViewById(R.id.head_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installed copy is expected in the app's files dir under cer/UPS5000.
        File installed = new File(change.getFilesDir(), "cer/UPS5000/upsclient.cer");
        // The copy finishes off the main thread, so the test waits until the lengths match and
        // then compares every byte.
        waitFor(() -> installed.length() == cert.certFile.length());
        assertArrayEquals(Files.readAllBytes(cert.certFile.toPath()), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void featureIntroductionAndCommonProblemPages() throws Exception {
        item(R.id.me_setting_view_function, 0);
        Activity features = open(next());
        // The first entry of the feature list must load the survey help page from the assets.
        item(features, R.id.me_features_introduct, 0);
        Activity page = open(next());
        assertEquals("file:///android_asset/featureIntroduction/idc_survey.html",
                shadowOf((WebView) page.findViewById(R.id.main_webview)).getLastLoadedUrl());

        item(R.id.me_setting_view_function, 1);
        Activity problems = open(next());
        item(problems, R.id.me_common_problem, 0);
        page = open(next());
        assertEquals("file:///android_asset/problem/problem_0.html",
                shadowOf((WebView) page.findViewById(R.id.main_webview)).getLastLoadedUrl());
    }

    @Test
    public void versionInfoAndOpenSourceNotice() throws Exception {
        // In the version group, position 0 is version info, 1 is feedback, 2 is the privacy
        // declaration, 3 is the open-source notice and 4 is the update check.
        item(R.id.me_setting_view_version, 0);
        Activity version = open(next());
        assertFalse(text(version, R.id.version_info_name).isEmpty());

        item(R.id.me_setting_view_version, 3);
        Activity notice = open(next());
        assertEquals("file:///android_asset/open_source_software_notice.html",
                shadowOf((WebView) notice.findViewById(R.id.tools_webView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackIsSentToTheCloud() throws Exception {
        startCloud();
        item(R.id.me_setting_view_version, 1);
        Activity feedback = open(next());
        ((EditText) feedback.findViewById(R.id.ed_input)).setText("Works well");
        ((ViewGroup) feedback.findViewById(R.id.total_rb)).getChildAt(3).performClick();
        feedback.findViewById(R.id.submit_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // The screen finishes after the send, which runs off the main thread. The idle lets the
        // success toast show before its text is read.
        waitFor(feedback::isFinishing);
        idle();
        assertEquals(app.getString(R.string.feedback_succeeded), toastText());
    }

    @Test
    public void revokingConsentDeletesRegistrationsAndLocalData() throws Exception {
        startCloud();
        // A terminal is registered for "P1" first, so revoking consent has a registration to
        // delete. A code of 0 is taken as success.
        assertEquals(0, Server.getInstance(app).registerTerminal("Li_13800000000_sub_Company_li01_电工证证书编号: E1"
                + "_华为证书有效截止日期: 2030-01-01_电工证有效截止日期: 2030-01-01", "P1").getCode());
        assertTrue(cloud.registrations().containsKey("P1"));
        // The file under the report folder of appRootDir marks local data; its removal shows that
        // the data was wiped.
        File marker = new File(GlobalConstant.appRootDir, "report/r.txt");
        marker.getParentFile().mkdirs();
        Files.write(marker.toPath(), "x".getBytes());

        item(R.id.me_setting_view_version, 2);
        Activity declare = open(next());
        // The third entry of the declaration screen opens the privacy page with user_private set
        // to true.
        item(declare, R.id.me_conceal_declare, 2);
        Intent intent = next();
        assertTrue(intent.getBooleanExtra("user_private", false));
        Activity page = open(intent);
        // The header button followed by the dialog's yes starts the revoke. Afterwards the marker,
        // the cloud registration and the stored server address must all be gone.
        page.findViewById(R.id.head_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitFor(() -> !marker.exists());
        assertFalse(cloud.registrations().containsKey("P1"));
        assertEquals("", SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
    }

    @Test
    public void updateCheckDownloadsVerifiesAndInstalls() throws Exception {
        startCloud();
        byte[] apk = new byte[300 * 1024];
        cloud.addAppVersion("1.1.00.119", "119", false, apk);
        GlobalStore.setCurrentActivity(host);
        item(R.id.me_setting_view_version, 4);
        // The update dialog is found as the first shown dialog with a bt_yes button. The test
        // waits until that dialog's update section becomes visible.
        waitFor(() -> updateDialog() != null && updateDialog().findViewById(R.id.rl_update).getVisibility() == View.VISIBLE);
        assertEquals("A new version is available. Version: 1.1.00.119",
                ((TextView) updateDialog().findViewById(R.id.tv_description)).getText().toString());
        updateDialog().findViewById(R.id.bt_yes).performClick();

        Intent start;
        // Other services started before the download are skipped. If none is a DownloadService,
        // getNextStartedService returns null and the loop fails on it.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!DownloadService.class.getName().equals(start.getComponent().getClassName()));
        // The service is built by hand with the captured intent, then given start flags 0 and
        // start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // one main-thread task at a time, so each progress the notification takes is seen
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean partway = false;
        // At most 5000 passes are made, and the loop stops once progress reads 100. When the
        // looper is idle it sleeps 5 ms so the download can post more. Otherwise it runs one task
        // and reads the bar, and any value strictly between 0 and 100 counts as partway.
        for (int i = 0, shown = -1; i < 5000 && shown < 100; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown = progress(notes);
            partway |= shown > 0 && shown < 100;
        }
        assertTrue("no progress between 0% and 100%", partway);
        // The install screen is started once the download ends, so the test waits for an
        // ACTION_VIEW activity, peeking without taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is built from the version: app-1.1.00.119.apk in apkDownloadDir.
        assertArrayEquals(apk, Files.readAllBytes(new File(GlobalConstant.apkDownloadDir, "app-1.1.00.119.apk").toPath()));
        // the notification shows the download on its own layout
        View shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0).contentView.apply(app, null);
        // The last progress shown must be a full bar with the text "100%".
        assertEquals("100%", ((TextView) shown.findViewById(R.id.tv_notification_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.pb_notification_download)).getProgress());
    }

    // ------------------------------------------------------------------ helpers

    private void startCloud() throws Exception {
        File seed = File.createTempFile("projects", ".json");
        Files.write(seed.toPath(), ("[{\"projectID\":\"P1\",\"projectProjectName\":\"Demo\",\"businessGroup\":\"BG\","
                + "\"projectAreaNameCN\":\"a\",\"projectAreaNameEN\":\"a\",\"officeCn\":\"o\",\"officeEn\":\"o\"}]").getBytes());
        if (cloud == null) {
            cloud = CloudStandIn.start(seed);
        }
        SharedPreferencesUtil.getInstance().putString("sdtrpServeraddress", "https://127.0.0.1:" + cloud.port());
        SystemInfoService.useHttps(app);
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
    }

    /**
     * Clicks the child at the given position in one of the fragment's item groups. A position past
     * the end gives a null child and fails.
     */
    private void item(int group, int position) {
        ((ViewGroup) fragment.getView().findViewById(group)).getChildAt(position).performClick();
    }

    private static void item(Activity activity, int group, int position) {
        ((ViewGroup) activity.findViewById(group)).getChildAt(position).performClick();
    }

    /**
     * The idle runs the posted clicks that start activities. The assertion fails the test if no
     * activity was started.
     */
    private Intent next() {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent's component. setup() then
        // creates, starts and resumes it with that intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose whole text matches.
     * It returns that click's result, or false if no view matches.
     */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Text of the latest toast (ToastUtil shows its own view). */
    private static String toastText() {
        idle();
        // Returns null when no toast was shown. Otherwise it reads the textInfo view inside the
        // toast's own layout.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textInfo)).getText().toString();
    }

    /**
     * Returns -1 while there is no notification with id 0. Otherwise it builds the notification's
     * custom layout and reads the progress bar in it.
     */
    private int progress(NotificationManager notes) {
        Notification n = shadowOf(notes).getNotification(0);
        return n == null ? -1
                : ((ProgressBar) n.contentView.apply(app, null).findViewById(R.id.pb_notification_download)).getProgress();
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The first shown dialog that has a bt_yes button is taken as the update dialog.
            if (d.isShowing() && d.findViewById(R.id.bt_yes) != null) {
                return d;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 500 times, 20 ms apart, which is about 10 seconds, draining the main looper
     * before each check. A last check after the loop fails the test if the condition is still
     * false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
