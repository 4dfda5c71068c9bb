/*
 * Drives the app under Robolectric from its launcher activity through the screens a first-time
 * user meets, and prints what each screen shows. start builds each screen with open, which also
 * grants any permission request and prints the screen. awaitNextActivity then polls the
 * application's queue of started activities. When nothing arrives, chooseAsUser makes the screen's
 * choice and polling resumes with the longer timeout. Before the first screen, startStandIns
 * launches CloudStandIn and rewrites the app's local config so that its Europe host points at it;
 * the static cloud field it sets is closed by stopStandIns after the route.
 */
package com.huawei.idcservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.activity.ActivateSiteActivity;
import com.huawei.idcservice.ui.activity.LauncherActivity;
import com.huawei.idcservice.ui.activity.PrivacyStatementActivity;
import com.huawei.idcservice.ui.activity.RegisterSiteActivity;
import com.huawei.idcservice.ui.activity.SeleteIdcServerActivity;
import com.huawei.idcservice.ui.activity.SplashActivity;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.SplashImageCycleView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudStandIn;

/**
 * Start runner (not a test: its name does not match surefire's *Test pattern). It starts the app
 * as Android would - the Application from the manifest, then the launcher activity - answers the
 * permission request the way a user grants it, follows every activity the app starts, prints for
 * each screen its class and the texts it shows, and makes the plain choice a user makes on the
 * screens that wait for one.
 *
 * <pre>mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Screens followed at most, so a route that loops ends. */
    private static final int MAX_SCREENS = 12;

    /** How long to wait for a screen's background work to start the next screen. */
    private static final long NEXT_SCREEN_TIMEOUT_MS = 15000;

    /** Action of the intent that shows the system's permission dialog. */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The loop ends after MAX_SCREENS (12) screens, when open returns null for an intent with no
     * component, or when no intent arrives even after the user's choice. The 500 ms wait comes
     * first and catches screens that move on by themselves, so chooseAsUser acts only on screens
     * that stop and wait.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName());

        // Runs before the first screen is built, so the config file, certificate and version
        // preference are in place before any activity starts.
        startStandIns();

        // An explicit launcher intent: ACTION_MAIN with CATEGORY_LAUNCHER as a home screen sends
        // it, with the class set so that open can resolve it by component name.
        Intent next = new Intent(Intent.ACTION_MAIN);
        next.addCategory(Intent.CATEGORY_LAUNCHER);
        next.setClass(app, LauncherActivity.class);
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            Activity activity = open(next);
            if (activity == null) {
                break;
            }
            // Nothing is printed between open and this poll, so a screen that forwards at once
            // shows only the output from open.
            next = awaitNextActivity(app, 500);
            // The user acts only when nothing was started; chooseAsUser returns false for a screen
            // with no known choice, and the route then ends here.
            if (next == null && chooseAsUser(activity)) {
                next = awaitNextActivity(app, NEXT_SCREEN_TIMEOUT_MS);
            }
            // Printed again because the user's clicks may have changed the texts since open
            // printed them.
            if (next == null) {
                printScreen(activity);
                System.out.println("== route ends on " + activity.getClass().getName());
            }
        }
        stopStandIns();
    }

    /**
     * Set by startStandIns and closed by stopStandIns; it is null before the first start.
     */
    private static CloudStandIn cloud;

    /**
     * The cloud stand-in on 127.0.0.1, seeded from src/test/resources/cloud/projects.json. The app
     * reaches it through its own settings: a local app_config.json (kept by AppConfigUtil, its
     * versionCode equals the asset's) whose Europe host "de" is the stand-in, and the stand-in's
     * certificate where the app reads the server certificate. The Europe row is the one the user
     * picks: the China host would also ask for face recognition.
     */
    private void startStandIns() throws Exception {
        // The seed file is resolved from the test classpath; if it is not there, getResource
        // returns null and toURI throws NullPointerException.
        cloud = CloudStandIn.start(new File(AppStart.class.getResource("/cloud/projects.json").toURI()));
        File config = new File(GlobalConstant.appConfigPath);
        // mkdirs creates the config folder when needed; its result is ignored, so an existing
        // folder is fine.
        config.getParentFile().mkdirs();
        // Read relative to the working directory, so the run must start at the module root where
        // src/main/assets lives.
        String asset = new String(Files.readAllBytes(new File("src/main/assets/projectsConfig/app_config.json").toPath()),
                StandardCharsets.UTF_8);
        Files.write(config.toPath(), asset.replaceFirst("\"de\": \"[^\"]*\"", "\"de\": \"127.0.0.1:" + cloud.port() + "\"")
                .getBytes(StandardCharsets.UTF_8));
        CloudStandIn.installCertificate(GlobalConstant.HTTPS_CERT_PATH);
        // this version already ran on the phone (a first start deletes the config folder)
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", 0).edit().putInt("oldVersionCode", 118)
                .commit();
        System.out.println("== cloud stand-in on 127.0.0.1:" + cloud.port());
    }

    private void stopStandIns() throws Exception {
        cloud.close();
    }

    /**
     * Builds the screen of the intent as Android would, answers its permission request with
     * granted results, and prints what it shows. A started intent of no class of this app (e.g.
     * a settings page) ends the route.
     */
    static Activity open(Intent intent) throws Exception {
        // An intent with no component was started by action only, so no class of this app can be
        // built for it and the route stops.
        if (intent.getComponent() == null) {
            System.out.println("== started outside the app: " + intent);
            return null;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before its permission request is read.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work posted during the lifecycle calls first, so a request made from posted code is
        // recorded before it is answered.
        idle();
        grantRequestedPermissions(activity);
        // Lets the activity's reaction to the granted result run before the screen is printed.
        idle();
        printScreen(activity);
        return activity;
    }

    /** The user grants each permission the activity asked for. */
    static void grantRequestedPermissions(Activity activity) {
        // Only the last request is answered; an activity that asked twice gets a result for the
        // latest request only.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        String[] permissions = request.requestedPermissions;
        System.out.println("   permissions granted: " + Arrays.toString(permissions));
        // Granting at the application shadow too makes later permission checks report granted, not
        // only the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // One result per permission, all PERMISSION_GRANTED, so two requested permissions give
        // {GRANTED, GRANTED}.
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    /**
     * The plain choice a user makes on a screen that waits for one; false when the screen asks
     * for none.
     */
    static boolean chooseAsUser(Activity activity) throws Exception {
        if (activity instanceof PrivacyStatementActivity) {
            System.out.println("   user: accepts the privacy statement");
            activity.findViewById(R.id.privacy_statement_accept_btn).performClick();
        } else if (activity instanceof SeleteIdcServerActivity) {
            // Row 1 is the second row. getView builds that row's view, so performItemClick passes
            // a real view together with the adapter's id for position 1.
            ListView servers = activity.findViewById(R.id.server_info_listview);
            System.out.println("   user: chooses server row 1 (Europe) and confirms");
            servers.performItemClick(servers.getAdapter().getView(1, null, servers), 1,
                    servers.getItemIdAtPosition(1));
            // The confirm click opens a dialog, and idle lets it show before its button labelled
            // R.string.sure is clicked. If that dialog is not showing, clickInLatestDialog returns
            // false and nothing more happens.
            activity.findViewById(R.id.selete_server_confirm_btn).performClick();
            idle();
            clickInLatestDialog(activity.getString(R.string.sure));
        } else if (activity instanceof SplashActivity) {
            System.out.println("   user: skips the guide once the project check has ended");
            View skip = ((SplashImageCycleView) activity.findViewById(R.id.image_view)).getSkipBtn();
            // Clicks skip up to 100 times, each followed by about 100 ms of real and looper time
            // (about 10 s at most). It stops once the activity has a started intent queued, and
            // peek leaves that intent in the queue.
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                skip.performClick();
                waitIdle();
            }
        } else if (activity instanceof RegisterSiteActivity) {
            System.out.println("   user: signs the commitment, enters company, employee ID, name and phone,"
                    + " picks project row 0, submits and confirms");
            // Takes the first showing CommonDialog among all shown dialogs; get() throws
            // NoSuchElementException when none is showing, which fails the run.
            Dialog commitment = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof CommonDialog && d.isShowing()).findFirst().get();
            ((CheckBox) commitment.findViewById(R.id.cb_agreement)).setChecked(true);
            ((EditText) commitment.findViewById(R.id.et_name)).setText("Li");
            // After submitting, the loop waits up to 100 rounds (about 10 s) while ProgressUtil
            // reports its progress dialog as showing.
            commitment.findViewById(R.id.tv_right).performClick();
            for (int i = 0; i < 100 && ProgressUtil.isShowing(); i++) {
                waitIdle();
            }
            // The company-type row opens a dialog, and the option is chosen by its label text.
            clickRow(activity, R.id.register_company_style);
            clickInLatestDialog(activity.getString(R.string.register_company_style_fill_2));
            // Each field opens its own editor screen; enterInEditor types into it and hands the
            // result back before the next field.
            enterInEditor(activity, R.id.register_person_number, "E1");
            enterInEditor(activity, R.id.register_person_username, "Li");
            enterInEditor(activity, R.id.register_person_tel, "+86 139 0000 0000");
            printScreen(activity);
            ((ListView) activity.findViewById(R.id.site_info_listview)).performItemClick(null, 0, 0);
            activity.findViewById(R.id.right_tv).performClick();
            idle();
            // The submit click posts a confirmation dialog, and idle lets it show before its sure
            // button is clicked.
            clickInLatestDialog(activity.getString(R.string.sure));
            // the registration goes to the cloud; its success dialog leads on to activation
            for (int i = 0; i < 100 && !clickInLatestDialog(activity.getString(R.string.next_activate)); i++) {
                // Up to 100 rounds of about 100 ms, ending at the first round in which the
                // next_activate button is found and clicked.
                waitIdle();
            }
        } else if (activity instanceof ActivateSiteActivity) {
            System.out.println("   user: asks for the licence");
            activity.findViewById(R.id.check_btn).performClick();
        } else {
            return false;
        }
        // Runs the work posted by the last click before the caller polls for the next screen.
        idle();
        return true;
    }

    /** Clicks the row a setting button of the screen shows. */
    static void clickRow(Activity activity, int buttonId) {
        ((ViewGroup) activity.findViewById(buttonId)).getChildAt(0).performClick();
        // The button must be a ViewGroup whose first child takes the click; idle then runs what
        // that click posted, such as showing a dialog or starting an editor.
        idle();
    }

    /**
     * Clicks the row of a setting button, types the text in the editor screen it opens as a user
     * does, confirms it there and hands the editor's result back to the screen.
     */
    static void enterInEditor(Activity activity, int buttonId, String text) throws Exception {
        // getNextStartedActivity takes the intent that the row click started, so open can build
        // the editor from it.
        clickRow(activity, buttonId);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity editor = open(started);
        EditText input = editor.findViewById(R.id.register_input);
        // Cleared first so that the typed text replaces any prefilled value.
        input.setText("");
        // Appending one character at a time makes one edit per keystroke as typing does; "E1"
        // gives two edits.
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
        }
        System.out.println("   user: types \"" + text + "\" and confirms");
        editor.findViewById(R.id.register_ok).performClick();
        idle();
        // The editor was built on its own, so its recorded result code and intent are delivered to
        // the screen by hand; without this the screen never receives the entered value.
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    /** Clicks the view showing the text in the dialog on top. */
    static boolean clickInLatestDialog(String text) {
        // Only the most recently created dialog is searched. The method returns false when that
        // dialog is gone, hidden or has no window, or has no TextView with that exact text, so
        // callers can retry.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return false;
        }
        View view = findByText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            return false;
        }
        view.performClick();
        return true;
    }

    /**
     * Depth-first search where the first match wins. contentEquals compares the whole text, so a
     * label with extra characters does not match; buttons match because Button extends TextView.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper and waits for background work until the app starts another activity,
     * or the time is up (null).
     */
    static Intent awaitNextActivity(Application app, long timeoutMs) throws InterruptedException {
        // The deadline uses wall-clock time, and the looper is idled every round so callbacks
        // posted from background threads run.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // the system's permission dialog: grantRequestedPermissions answers it
            while (next != null && PERMISSION_REQUEST.equals(next.getAction())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // Returns as soon as an intent arrives. Because the time check comes after the poll,
            // an intent found on the last poll past the deadline is still returned.
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            // A real 50 ms sleep gives background threads time to work; a 15000 ms timeout allows
            // about 300 polls.
            Thread.sleep(50);
        }
    }

    /**
     * Runs every task already due on the main looper without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work run a little, with the app's clock going on. */
    static void waitIdle() throws InterruptedException {
        // The real sleep lets other threads make progress. idleFor then moves the looper clock 100
        // ms ahead and runs what became due, so delayed posts fire as well.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Prints the class of the screen and the visible texts of it and of its dialog on top. */
    static void printScreen(Activity activity) {
        System.out.println("-- screen " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        // a layout pass, so that lists make their rows
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out at exactly 1080×1920 px so that list views create their row views.
        // Rows beyond that height are not created, and their texts are not printed.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        for (String text : visibleTexts(decor)) {
            System.out.println("   | " + text);
        }
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("   dialog:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("   | " + text);
            }
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            // the app's toasts carry their text in their own view
            System.out.println("   toast: " + visibleTexts(ShadowToast.getLatestToast().getView()));
        }
    }

    /**
     * Collects in pre-order the trimmed texts of TextViews reachable through visible views only.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its descendants are skipped even
        // when they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and newlines become spaces so each text prints on one line:
            // "A\nB" becomes "A B".
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
