/*
 * Robolectric tests of the Operations tab's recent task list and its project picker. Each test
 * stores sites through SiteDao and tasks through TaskDao, then startTab attaches a new
 * OperationFragment to a bare FragmentActivity and drains the main looper. The recent list is read
 * from the fragment's private taskListView field by reflection. The picker is opened by clicking
 * the header and taken as the latest PopupWindow. The tests share GlobalStore and the database, so
 * each test sets the context and site it relies on before the tab starts.
 */
package com.huawei.idcservice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Operations tab behind the licence gate (an activated project made current): a task of that
 * project in the database is drawn in the tab's recent list, its row showing the task's name.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationFragmentTest {

    @Test
    public void recentListDrawsTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // The site is stored and also made current, so the tab starts with this project already
        // chosen.
        GlobalStore.setCurrentSite(addSite(app, "p-1", "Project One"));
        GlobalStore.setProjectName("Project One");
        Task task = new Task(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name(), "Project One",
                GlobalEnum.DeviceType.UPS5000.name(), "Hall A patrol", "2102311YDA10J1000123");
        task.setState(GlobalEnum.TaskState.UNDONE.name());
        task.setCreateTime(System.currentTimeMillis());
        new TaskDao(app).saveTask(task);

        OperationFragment tab = startTab();

        // the menu pages reuse the list's id, so the recent list is taken from the tab itself
        Field listField = OperationFragment.class.getDeclaredField("taskListView");
        listField.setAccessible(true);
        ListView list = (ListView) listField.get(tab);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Exactly one row is expected, the task saved above.
        assertEquals(1, list.getAdapter().getCount());
        // Drawing the list binds its row, as the screen does when it shows the tab.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Without measure and layout the ListView creates no child views, so the row count below
        // would be 0.
        list.layout(0, 0, 720, 400);
        assertEquals(1, list.getChildCount());
        // The row is the list's first child, and its task name view must show the name passed to
        // the Task constructor.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Hall A patrol", ((TextView) row.findViewById(R.id.tv_task_name)).getText().toString());
    }

    /** A quality patrol's row shows the SN label and the patrol image, as a health patrol's does. */
    @Test
    public void qualityPatrolRowShowsSnLabel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        GlobalStore.setCurrentSite(addSite(app, "q-1", "Project Q"));
        Task task = new Task(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name(), "Project Q",
                GlobalEnum.DeviceType.UPS5000.name(), "Hall Q patrol", "2102311YDA10J1000123");
        task.setState(GlobalEnum.TaskState.UNDONE.name());
        new TaskDao(app).saveTask(task);
        Field listField = OperationFragment.class.getDeclaredField("taskListView");
        listField.setAccessible(true);
        ListView list = (ListView) listField.get(startTab());
        // Asking the adapter for row 0 with no view to reuse binds a row without laying out the
        // list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.task_sn), ((TextView) row.findViewById(R.id.tv_sn_name)).getText().toString());
        // The image is checked by the drawable resource it was made from, and must be the same
        // task_health image that health patrol rows use.
        assertEquals(R.drawable.task_health, shadowOf(((ImageView) row.findViewById(R.id.task_state_img)).getDrawable()).getCreatedFromResId());
    }

    /**
     * The project saved as current (as the picker leaves it) is made current when the tab starts,
     * so its task is listed; a project picked in the header becomes the site name.
     */
    @Test
    public void savedProjectIsCurrentAndPickedProjectNamesTheSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        addSite(app, "s-1", "Site One");
        addSite(app, "s-2", "Site Two");
        // The project name and id are put in the "current_site_info" preferences. commit writes
        // them at once, so the tab can read them when it starts.
        app.getSharedPreferences("current_site_info", Context.MODE_PRIVATE).edit()
                .putString("projectName", "Site One").putString("projectId", "s-1").commit();
        // Clearing the current site means only the stored preferences can make "s-1" current.
        GlobalStore.setCurrentSite(null);
        Task task = new Task(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name(), "Site One",
                GlobalEnum.DeviceType.UPS5000.name(), "Hall A patrol", "2102311YDA10J1000123");
        task.setState(GlobalEnum.TaskState.UNDONE.name());
        task.setCreateTime(System.currentTimeMillis());
        new TaskDao(app).saveTask(task);

        OperationFragment tab = startTab();
        // The id read back shows the tab took the site whose id matches the stored project id.
        assertEquals("s-1", GlobalStore.getSite().getProjectId());
        Field listField = OperationFragment.class.getDeclaredField("taskListView");
        listField.setAccessible(true);
        assertEquals(1, ((ListView) listField.get(tab)).getAdapter().getCount());

        // Each picker row inside contain_view_ll has a value_tv label and a clickable main_layout.
        ViewGroup rows = openPicker(tab).getContentView().findViewById(R.id.contain_view_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the row labelled "Site Two" is clicked. If no row matches, the site name check
            // below fails.
            if ("Site Two".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.value_tv)).getText())) {
                rows.getChildAt(i).findViewById(R.id.main_layout).performClick();
            }
        }
        // The looper is drained so any work the click posted runs before the site name is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Site Two", GlobalStore.getSiteName());
    }

    /** A picker search that matches nothing after one that filled a page leaves no "more" to load. */
    @Test
    public void pickerSearchWithoutMatchOffersNoMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalStore.setContext(app);
        // Seven activated sites named "Hall 1" to "Hall 7" all match the first search.
        for (int i = 1; i <= 7; i++) {
            addSite(app, "h-" + i, "Hall " + i);
        }
        PopupWindow picker = openPicker(startTab());
        EditText search = picker.getContentView().findViewById(R.id.search_layout);
        View more = picker.getContentView().findViewById(R.id.more_data_ll);
        search.setText("Hall");
        // With seven matches the picker shows the "more" entry.
        assertEquals(View.VISIBLE, more.getVisibility());
        search.setText("Room");
        // The second search matches no site, so the "more" entry must be hidden.
        assertEquals(View.GONE, more.getVisibility());
        // A click on the hidden "more" view must not add any rows.
        more.performClick();
        assertEquals(0, ((ViewGroup) picker.getContentView().findViewById(R.id.contain_view_ll)).getChildCount());
    }

    /**
     * Stores a project marked "register_status_activate" and returns it, so the caller can also
     * make it current.
     */
    private static Site addSite(Application app, String id, String name) {
        Site site = new Site();
        site.setProjectId(id);
        site.setProjectName(name);
        site.setRegisterStatus("register_status_activate");
        new SiteDao(app).add(site);
        return site;
    }

    /**
     * The host is created, started and resumed, then made GlobalStore's current activity before
     * the fragment is added. commitNow attaches the fragment at once, and the idle runs what it
     * posts.
     */
    private static OperationFragment startTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalStore.setCurrentActivity(host);
        OperationFragment tab = new OperationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /**
     * The click on the header opens the picker, and the idle lets the popup be shown before it is
     * fetched from the application shadow.
     */
    private static PopupWindow openPicker(OperationFragment tab) {
        tab.getView().findViewById(R.id.head_layouts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
