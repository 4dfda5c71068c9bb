/*
 * Checks the project list rules and the onboarding screens without a network. SiteAdapter rows are
 * built straight from Site objects to test the delay button and the status colours; IndexActivity
 * runs on a database holding an activated project with no licence file; and the certificate grid
 * of SetInfoActivity is followed into ActivityImageShower. setUp resets the AppContext and
 * SharedPreferencesUtil singletons, sets a fresh current activity, initialises the device id and
 * empties the site table, so no test sees another's projects or settings.
 */
package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.ui.adapter.SiteAdapter;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Licence rules of the project screens, tried with the state a licence check leaves in the database,
 * and the register editor's certificate photos.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * The Robolectric Application of the running test, taken anew in setUp.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // one Application per test: the app's singletons are made afresh, as at a process start
        java.lang.reflect.Field appContext = AppContext.class.getDeclaredField("INSTANCE");
        appContext.setAccessible(true);
        // Nulling INSTANCE first lets init take this Application instead of keeping the one from a
        // previous test.
        appContext.set(null, null);
        AppContext.init(context);
        // the app opens its settings through the activity in front; a fresh one per test
        com.huawei.idcservice.global.GlobalStore.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // The preferences singleton is dropped so it is rebuilt for this test's Application on
        // next use.
        java.lang.reflect.Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.huawei.idcservice.global.GlobalStore.initDeviceId(context);
        // An empty site table means IndexActivity in the licence test sees only the project that
        // test adds.
        new SiteDao(context).deleteAll();
    }

    /**
     * Builds an unsaved Site; expireDate is in epoch milliseconds, and 0 is passed where the date
     * plays no part.
     */
    private static Site site(String id, String status, long expireDate) {
        Site site = new Site();
        site.setProjectId(id);
        site.setProjectName("Project " + id);
        site.setRegisterStatus(status);
        site.setExpireDate(expireDate);
        return site;
    }

    /** A licence ending within 7 days offers the delay request, a later one does not. */
    @Test
    public void delayIsOfferedOnlyInTheLastWeek() {
        // One day in milliseconds: 86 400 000.
        long day = TimeUnit.DAYS.toMillis(1);
        // Three days ahead lies inside the seven-day window and thirty days ahead outside it, so
        // row 0 must show the delay button and row 1 must hide it.
        Site soon = site("P1", "register_status_activate", System.currentTimeMillis() + 3 * day);
        Site later = site("P2", "register_status_activate", System.currentTimeMillis() + 30 * day);
        SiteAdapter adapter = new SiteAdapter(context, Arrays.asList(soon, later));
        // getView inflates rows into a parent; any ViewGroup serves.
        FrameLayout parent = new FrameLayout(context);
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.register_delay).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.register_delay).getVisibility());
    }

    /** Each project status is shown in its own colour. */
    @Test
    public void projectStatusIsShownInItsColour() {
        // States and colours are paired by index: state i expects text_color_project_i.
        String[] states = {"no_register_status", "register_status_success", "project_approved", "register_status_activate"};
        int[] colours = {R.color.text_color_project_0, R.color.text_color_project_1, R.color.text_color_project_2,
                R.color.text_color_project_3};
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < states.length; i++) {
            SiteAdapter adapter = new SiteAdapter(context, Arrays.asList(site("P" + i, states[i], 0)));
            TextView status = adapter.getView(0, null, parent).findViewById(R.id.activate_status_textview);
            // The state string is the assertion message, so a failure names the state whose colour
            // is wrong.
            assertEquals(states[i], context.getResources().getColor(colours[i]), status.getCurrentTextColor());
        }
    }

    /** An activated project without a valid licence file is sent back through the onboarding screens. */
    @Test
    public void indexSendsAProjectWithoutValidLicenceBack() throws Exception {
        // Activated, with expireDate 0, and no licence file is ever written.
        new SiteDao(context).add(site("P1", "register_status_activate", 0));
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // isRegister is set true after the screen starts; finding it false below shows the licence
        // scan cleared it.
        SharedPreferencesUtil.getInstance().putBoolean("isRegister", true);
        Thread.sleep(300); // the licence scan runs on its own thread
        // idleFor advances the main looper's clock by three seconds, so tasks posted with a delay
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so false can only come from a stored false.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isRegister", true));
    }

    /** A certificate photo in the register editor opens full size in the image viewer. */
    @Test
    public void certificatePhotoOpensInTheViewer() throws Exception {
        // An 8 by 8 PNG in the app's files directory gives the viewer a real image to decode.
        File photo = new File(context.getFilesDir(), "cert.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // type selects certificate editing and imgList carries the one photo path.
        Intent edit = new Intent(context, SetInfoActivity.class).putExtra("type", "SettingCerNo")
                .putExtra("name", context.getString(R.string.certificate_no))
                .putStringArrayListExtra("imgList", new ArrayList<>(Arrays.asList(photo.getPath())));
        SetInfoActivity editor = Robolectric.buildActivity(SetInfoActivity.class, edit).setup().get();
        ((GridView) editor.findViewById(R.id.register_infor_set_grid_view)).performItemClick(null, 0, 0);
        // Clicking grid position 0, the only photo, starts the viewer; that intent is then used to
        // build ActivityImageShower.
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityImageShower.class.getName(), view.getComponent().getClassName());
        ActivityImageShower shower = Robolectric.buildActivity(ActivityImageShower.class, view).setup().get();
        // A BitmapDrawable in iv_bg shows the viewer loaded a bitmap into the image view.
        assertTrue(((ImageView) shower.findViewById(R.id.iv_bg)).getDrawable() instanceof BitmapDrawable);
    }
}
