/*
 * Lists the tasks of one type for the current site and server, reloaded on every resume. The type
 * comes from the "taskType" extra or defaults to HEALTHPATROL. It filters the list and is passed
 * on to TaskNewBuildActivity, while tapping a row makes that task current in GlobalStore and opens
 * GuideActivity.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.adapter.TaskListAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检任务列表（主菜单第 5 项）：按 "taskType" 附加数据（缺省为 HEALTHPATROL）列出当前站点的该类巡检任务，
 * 点击任务打开任务引导界面，"新建" 打开 TaskNewBuildActivity 新建同类型任务。
 */
public class PatrolViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The same key is read on start and written when a task is created, so a new task keeps this
     * screen's type.
     */
    private static final String TASK_TYPE_EXTRA_KEY = "taskType";

    private String taskType;

    private final List<Task> tasks = new ArrayList<Task>();

    private TaskListAdapter taskListAdapter;

    private ListView taskListView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patrol_view;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.patrol_view_root;
    }

    @Override
    protected void initViews() {
        taskType = getIntent().getStringExtra(TASK_TYPE_EXTRA_KEY);
        if (taskType == null) {
            taskType = GlobalEnum.TaskTypeEnum.HEALTHPATROL.name();
        }
        TextView titleView = (TextView) findViewById(R.id.patrol_view_title);
        titleView.setText(getResourceString(R.string.operation_menu_health_check));
        taskListView = (ListView) findViewById(R.id.patrol_view_list);
        taskListAdapter = new TaskListAdapter(this, tasks);
        // The adapter wraps the tasks field itself, so loadTasks refills it in place and
        // onItemClick positions index that same list.
        taskListView.setAdapter(taskListAdapter);
        taskListView.setOnItemClickListener(this);
        findViewById(R.id.patrol_view_new_task).setOnClickListener(this);
        findViewById(R.id.back_bt).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows a task just built in TaskNewBuildActivity when the user
        // comes back here.
        loadTasks();
    }

    /** 当前站点、当前服务器下的该类型任务，按创建时间从新到旧。 */
    private void loadTasks() {
        tasks.clear();
        Site site = GlobalStore.getSite();
        // No current site leaves the list empty. The server address comes from the
        // "sdtrpServeraddress" preference, or an empty string when it is unset.
        if (site != null) {
            List<Task> all = new TaskDao(this).findRecentTasksBySite(site.getProjectName(),
                    SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""), false);
            if (all != null) {
                for (Task task : all) {
                    // taskType is the receiver of equals, so a task whose pullType is null is
                    // simply skipped.
                    if (taskType.equals(task.pullType())) {
                        tasks.add(task);
                    }
                }
            }
        }
        taskListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Task task = tasks.get(position);
        GlobalStore.setCurrentTask(task);
        // The paused flag is cleared before GuideActivity starts with this task.
        GlobalStore.setPaused(false);
        startActivity(new Intent(this, GuideActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.patrol_view_new_task) {
            Intent intent = new Intent(this, TaskNewBuildActivity.class);
            intent.putExtra(TASK_TYPE_EXTRA_KEY, taskType);
            startActivity(intent);
            // The return keeps the new-task click from reaching super.onClick; other clicks,
            // back_bt included, go to the base class.
            return;
        }
        super.onClick(v);
    }
}
