/*
 * Runs the operation home screen: a header naming the current project that opens a project picker,
 * a menu grid that launches function screens by class name, and a list of the five newest tasks.
 * getTaskData merges three sources, filtered by the current project and by the server address
 * stored under "sdtrpServeraddress": TaskDao tasks, non-parallel CreateSiteInfo records and
 * ParallelTaskBean records, the last two turned into STARTUPDEBUG Task objects. GlobalStore
 * carries the shared state (site, project name and id, current task), and the static titleView
 * lets titleChange rewrite the header. onCreateView must create the DAOs and find the views before
 * initHeader, because initHeader can already trigger a task-list refresh.
 */
package com.huawei.idcservice.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.ui.dialog.HealthSelectDialog;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.activity.GuideActivity;
import com.huawei.idcservice.ui.activity.MainFragmentActivity;
import com.huawei.idcservice.ui.activity.check.HistorySiteActivity;
import com.huawei.idcservice.ui.activity.check.ParallelTaskActivity;
import com.huawei.idcservice.ui.adapter.OperationPagerAdapter;
import com.huawei.idcservice.ui.adapter.OperationTaskAdapter;
import com.huawei.idcservice.ui.base.BaseFragment;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.MarqueeTextView;
import com.huawei.idcservice.ui.view.MyScrollView;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 操作-主页面 实现
 */
public class OperationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Preferences file that stores projectName and projectId of the chosen site; the popup's item
     * handler writes the same file by its literal name, and changeCurrentSiteName reads it back.
     */
    public static final String CURRENT_SITE_INFO = "current_site_info";

    /**
     * Scales the whole inflated layout, and also the fixed row height used in
     * setListViewHeightBasedOnChildren.
     */
    private MultiScreenTool multiScreenTool = MultiScreenTool.getLandscapeTool();

    private RelativeLayout headLayout;
    private ImageView arrowImage;
    /**
     * Static, so it points at the header of the most recently created view; titleChange may only
     * be called after initHeader has assigned it.
     */
    private static TextView titleView;
    private ProjectPopupWindow projectPopupWindow = null;
    /**
     * Blocks showProjectPopup from reopening the popup; only the popup's cancleClick callback sets
     * it back to false.
     */
    private boolean popupShowing = false;

    // 任务item上方view
    private ViewPager menuViewPager;
    private GridView menuGridView;
    private OperationPagerAdapter menuPagerAdapter;
    private LinearLayout viewTaskLayout;
    private MyScrollView scrollView;
    /**
     * onItemClick indexes this list by row position, so it must stay the same list that was handed
     * to the current taskAdapter.
     */
    private List<Task> taskList = new ArrayList<>();

    private ListView taskListView;
    private OperationTaskAdapter taskAdapter;
    private TaskDao taskDao;
    private CreateSiteDao createSiteDao;
    private ParallelTaskDao parallelTaskDao;
    private RelativeLayout noTaskLayout;

    private View noTaskView;
    private View rootView;

    private TextView viewTaskText;
    /**
     * Extra key that carries a TaskTypeEnum name to TaskNewBuildActivity (survey or acceptance)
     * and to the patrol screen.
     */
    String taskTypeExtraKey = "taskType";

    /**
     * ViewPager pages: the menu grid page followed by one blank View.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Parallel to menuNames and activityClassNames: index i in all three describes the same grid
     * entry, so an entry must be added or removed in all three at once.
     */
    private int[] menuIcons = {R.drawable.function_survey, R.drawable.function_start,
            R.drawable.function_acceptence, R.drawable.function_breakdown, R.drawable.function_alarm,
            R.drawable.function_health, R.drawable.function_collection, R.drawable.function_update,
            R.drawable.function_computeutil, R.drawable.function_npspace};

    private String[] menuNames;

    /**
     * Rebuilds taskList in place and returns it, or returns null when GlobalStore has no site.
     * Synthetic entries are appended after the DAO tasks unsorted; refreshTaskList does the
     * ordering and trimming.
     */
    private List<Task> getTaskData() {
        taskList.clear();
        Site site = GlobalStore.getSite();
        if (site != null) {
            // onCreateView normally creates the DAO; this covers a call made before that.
            if(taskDao == null) {
                taskDao = new TaskDao(getActivity());
            }
            List<Task> mlist = taskDao.findAllTasks();
            // An empty string when no server address was ever saved, so all three queries then
            // match records whose service name is empty.
            String service = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "");
            if (mlist != null && mlist.size() > 0) {
                for (int i = 0; i < mlist.size(); i++) {
                    // Stamps stored tasks that have no service name with the current server
                    // address and saves them, so the service-filtered query below includes them.
                    if (TextUtils.isEmpty(mlist.get(i).getServiceName())) {
                        Task t = mlist.get(i);
                        t.setServiceName(service);
                        taskDao.saveOrUpdateTask(t);
                    }
                }
                /**
                 * 获取任务列表
                 */
                taskList = taskDao.findRecentTasksBySite(site.getProjectName(), service, true);
            }

            String projectId = site.getProjectId();
            // The history records are keyed by project id, while the TaskDao query above uses the
            // project name.
            List<CreateSiteInfo> historyList = createSiteDao
                .queryByTwoPairs("projectId", projectId, "serviceName", service);
            List<CreateSiteInfo> singleHistoryList = new ArrayList<>();
            if (historyList != null && historyList.size() > 0) {
                for (int i = 0; i < historyList.size(); ++i) {
                    CreateSiteInfo info = historyList.get(i);
                    // Parallel records are left out here; the ParallelTaskDao query below supplies
                    // parallel tasks.
                    if (!info.isParalleTask()) {
                        singleHistoryList.add(historyList.get(i));
                    }
                }
            }

            for (CreateSiteInfo createSiteInfo : singleHistoryList) {
                // Type STARTUPDEBUG sends a tap on this row to openTask. openHistorySite later
                // finds the record again by matching taskName to siteName, devSN to sncode, and
                // createTime, so these three copies must stay as they are.
                final Task a = new Task();
                a.fillType(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString());
                a.setTaskName(createSiteInfo.getSiteName());
                a.fillSiteName(createSiteInfo.getProjectName());
                a.setDevSN(createSiteInfo.getSncode());
                a.setDevices(createSiteInfo.getStandard());
                a.setCreateTime(createSiteInfo.getCreateTime());
                a.setUPS(true);

                // A record with a submitted PDF shows as DONE; any other record shows as UNDONE.
                if (createSiteInfo.isSubmitPDF()) {
                    a.setState(GlobalEnum.TaskState.DONE.toString());
                } else {
                    a.setState(GlobalEnum.TaskState.UNDONE.toString());
                }
                a.setSubmitTime(createSiteInfo.getSubmitTime());

                taskList.add(a);
            }

            List<ParallelTaskBean> parallelTaskList = parallelTaskDao
                .queryByTwoFields("projectId", projectId, "serviceName", service);
            if (parallelTaskList != null && parallelTaskList.size() > 0) {
                for (ParallelTaskBean parallelTask : parallelTaskList) {
                    // openParallelTask finds the bean again by matching createTime and devSN to
                    // its uuid. The parallel flag makes openTask take that route before the FM800
                    // check.
                    final Task parallelTaskInfo = new Task();
                    parallelTaskInfo.fillType(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString());
                    parallelTaskInfo.fillSiteName(parallelTask.getProjectName());
                    parallelTaskInfo.setDevices(parallelTask.getStandard());
                    parallelTaskInfo.setCreateTime(parallelTask.getCreateTime());
                    parallelTaskInfo.setDevSN(parallelTask.getUuid());
                    parallelTaskInfo.setUPS(true);
                    parallelTaskInfo.setParallelTask(true);

                    taskList.add(parallelTaskInfo);
                }
            }

            return taskList;
        }
        // refreshTaskList treats null the same as an empty list.
        return null;
    }

    private void initMenuNames() {
        // Order must match menuIcons and activityClassNames, which share the grid position as
        // index.
        menuNames = new String[] {getResources().getString(R.string.task_survey),
                getResources().getString(R.string.operation_menu_start_commission),
                getResources().getString(R.string.operation_menu_acceptance_testing),
                getResources().getString(R.string.me_features_fault_collection),
                getResources().getString(R.string.alarm_diagnose),
                getResources().getString(R.string.operation_menu_health_check),
                getResources().getString(R.string.operation_menu_stock_acquisition),
                getResources().getString(R.string.operation_menu_software_upgraden),
                getResources().getString(R.string.operation_menu_tools),
                getResources().getString(R.string.operation_menu_npspace)};
    }

    /**
     * Builds the first pager page from a grid and appends a blank second page. getView inflates a
     * fresh item for every position and ignores convertView.
     */
    private void initMenuPager(final LayoutInflater inflater) {
        initMenuNames();
        View menuPageView = inflater.inflate(R.layout.operation_menu_layout, null);
        menuGridView = (GridView) menuPageView.findViewById(R.id.menu_gridLayout);
        menuGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count comes from menuNames, so menuIcons needs at least as many entries or
                // getView throws an ArrayIndexOutOfBoundsException.
                return menuNames.length;
            }

            @Override
            public Object getItem(int position) {
                return menuIcons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = inflater.inflate(R.layout.operation_menu_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
                MarqueeTextView tv = (MarqueeTextView) view.findViewById(R.id.tv_name);
                imageView.setImageResource(menuIcons[position]);
                tv.setText(menuNames[position]);
                return view;
            }
        });
        pageViews.add(menuPageView);
        View view = new View(getActivity());
        pageViews.add(view);
        menuPagerAdapter = new OperationPagerAdapter(pageViews);
        menuViewPager.setAdapter(menuPagerAdapter);
    }

    /**
     * Simple class names resolved with Class.forName and indexed by grid position. Index 5 is read
     * only by HealthPatrolSelectDialog, because the grid handler opens that dialog instead of
     * starting it directly.
     */
    String[] activityClassNames = {"TaskNewBuildActivity", "StartupDebugActivity",
            "TaskNewBuildActivity", "FaultCollectionActivity", "OperationAlarmActivity",
            "PatrolViewActivity", "StockCollectActivity", "SoftwareUpgradeActivity",
            "ToolsWebViewActivity", "NpSpaceActivity"};

    public static void titleChange(String title) {
        // Updates GlobalStore and the shared header view, but not the saved preferences, so the
        // next changeCurrentSiteName restores the saved name.
        GlobalStore.setSiteName(title);
        titleView.setText(title);
    }

    /**
     * 更改标题栏当前站点名称
     */
    public void changeCurrentSiteName() {
        SharedPreferences info = getActivity().getSharedPreferences(CURRENT_SITE_INFO, Activity.MODE_PRIVATE);
        // When no project was saved, only the title changes to the "not set" text: GlobalStore is
        // left alone and no refresh runs.
        String projectName = info.getString("projectName", null);
        if (projectName != null) {
            GlobalStore.setSiteName(projectName);
            // The current project names the task and report folders; its id is the reports' protectId.
            GlobalStore.setProjectName(projectName);
            GlobalStore.setProjectId(info.getString("projectId", null));
            // 选中此站点
            selectActivatedSite(projectName);
            titleView.setText(projectName);

            // 刷新视图
            refreshView(GlobalStore.getSite());
        } else {
            titleView.setText(getResources().getString(R.string.operation_title_is_not_set));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cast requires the host to be MainFragmentActivity; switching to fragment index 1
        // leaves this screen for the full task view.
        if (id == R.id.tv_view_task) {
            ((MainFragmentActivity) getActivity()).fragmentToFragment(1);
        } else if (id == R.id.head_layouts) {
            showProjectPopup();
        }
        if (id == R.id.tv_view_task) {
            ((MainFragmentActivity) getActivity()).fragmentToFragment(1);
        } else if (id == R.id.head_layouts) {
            showProjectPopup();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAOs and findViews must run before initHeader: changeCurrentSiteName can reach
        // refreshTaskList, which uses createSiteDao and parallelTaskDao without creating them, and
        // uses the list views.
        rootView = inflater.inflate(R.layout.operation_fragment_layout, container, false);
        multiScreenTool.scaleView(rootView);
        taskDao = new TaskDao(getActivity());
        createSiteDao = new CreateSiteDao(getActivity());
        parallelTaskDao = new ParallelTaskDao(getActivity());
        findViews(rootView);

        // Header
        initHeader(rootView);

        // Menu pager
        initMenuPager(inflater);

        // Task list
        refreshTaskList();

        // Must follow initMenuPager, which assigns menuGridView.
        initClickListeners();

        initScrollListener();
        // On API 19 and 20 only the translucent status flag applies. From API 21 it is replaced by
        // a layout-fullscreen decor with a transparent status bar, so the header is drawn under
        // the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the project popup so it is not left showing after the fragment is destroyed.
        dismissPopup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is valid for taskList because refreshTaskList installs the adapter with that
        // same list.
        Task item = taskList.get(position);
        GlobalStore.setCurrentTask(item);
        GlobalStore.setPaused(false);
        String taskname = item.pullType();
        // STARTUPDEBUG rows open the matching history or parallel screen. Every other type opens
        // GuideActivity with no extras, so the task reaches it only through
        // GlobalStore.setCurrentTask.
        if (GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString().equals(taskname)) {
            openTask(item);
        } else {
            Intent intent = new Intent(getActivity(), GuideActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return from any launched screen, so state changes such as a submitted PDF
        // show up here.
        refreshTaskList();
    }

    @Override
    public void refreshDataAndView() {
        refreshTaskList();
    }

    /**
     * 更新子view状态
     *
     * @param mSite 站点
     */
    public void refreshView(Site mSite) {
        // A null site leaves the title and the list as they are.
        if (mSite != null) {
            titleView.setText(mSite.getProjectName());
            refreshTaskList();
        }
    }

    /**
     * Gives the list a fixed height of row count times a scaled 62 units; rows are not measured.
     * For example, five rows at a scale factor of 1 give 310 px, and an empty adapter gives 0. The
     * cast requires an OperationTaskAdapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        OperationTaskAdapter listAdapter = (OperationTaskAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        float itemHeight = multiScreenTool.scaleWidthFloat(62.0F);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) (listAdapter.getCount() * itemHeight);
        listView.setLayoutParams(params);
    }

    private void findViews(View view) {
        menuViewPager = (ViewPager) view.findViewById(R.id.menu_viewpager);
        taskListView = (ListView) view.findViewById(R.id.lv_mytask);
        viewTaskLayout = (LinearLayout) view.findViewById(R.id.view_task_layout);
        viewTaskText = (TextView) view.findViewById(R.id.tv_view_task);
        // The same view id as headLayout in initHeader, so both fields refer to one header view.
        headClickLayout = (RelativeLayout) view.findViewById(R.id.head_layouts);
        noTaskLayout = (RelativeLayout) view.findViewById(R.id.rl_no_task);
        noTaskView = (View) view.findViewById(R.id.view_no_task);
        scrollView = (MyScrollView)view.findViewById(R.id.myscrollview);
    }

    private void initClickListeners() {
        viewTaskText.setOnClickListener(this);

        headClickLayout.setOnClickListener(this);

        // The grid position indexes activityClassNames directly, so the grid must not show more
        // entries than that array holds.
        menuGridView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // The activity is resolved by name under com.huawei.idcservice.ui.activity.
                // Positions 0 and 2 both open TaskNewBuildActivity and differ only by the taskType
                // extra, SURVEY or ACCEPTANCE. If the class cannot be found, the tap has no
                // effect.
                // Position 5 (health check) first asks for the patrol kind in a selection dialog.
                if (position == 5) {
                    new HealthPatrolSelectDialog(getActivity()).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), Class
                        .forName("com.huawei.idcservice.ui.activity." + activityClassNames[position]));
                if (position == 0) {
                    intent.putExtra(taskTypeExtraKey, GlobalEnum.TaskTypeEnum.SURVEY.name());
                } else if (position == 2) {
                    intent.putExtra(taskTypeExtraKey, GlobalEnum.TaskTypeEnum.ACCEPTANCE.name());
                }
                startActivity(intent);

                // After stock collection starts, the host activity finishes, so going back from
                // that screen does not return here.
                if (position == 6) {
                    getActivity().finish();
                }

            } catch (ClassNotFoundException e) {
            }
        });
    }

    /**
     * 健康巡检方式选择框：第一项打开巡检任务列表(PatrolViewActivity)，类型为 HEALTHPATROL；其余两项仅关闭。
     */
    class HealthPatrolSelectDialog extends HealthSelectDialog {
        /**
         * Back-reference to the enclosing fragment, set in the constructor, used to start the
         * activity and read its name table.
         */
        OperationFragment fragment;
        @Override
        public void switchToOne() {
            Intent intent;
            try {
                intent = new Intent(fragment.getActivity(), Class
                        .forName(UtilTools.getAppPackage() + ".ui.activity." + fragment.activityClassNames[5]));
                intent.putExtra(fragment.taskTypeExtraKey, GlobalEnum.TaskTypeEnum.HEALTHPATROL.name());
                fragment.startActivity(intent);
                dismiss();
            } catch (ClassNotFoundException e) {
                Log.d("", e.getMessage());
            }
        }

        @Override
        public void switchToTwo() {
            dismiss();
        }

        @Override
        public void switchToThree() {
            dismiss();
        }

        protected HealthPatrolSelectDialog(Context context) {
            super(context, null, false);
            fragment = OperationFragment.this;
        }
    }

    /**
     * 初始化标题栏透明效果，随着滑动效果加深程度
     *
     */
    private void initScrollListener(){
        // Maps scroll y in 0..100 linearly to alpha 0..255, with a floor of 45: y=10 gives 25.5,
        // raised to 45; y=50 gives 127.5, cast to 127; above 100 gives 255. A negative y leaves
        // the alpha unchanged.
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if(y <= 100 && y >= 0){
                    float scale = (float) y / 100;
                    float alpha = (255 * scale);
                    if(alpha <= 45)
                    {
                        headLayout.getBackground().setAlpha(45);
                    }else{
                        headLayout.getBackground().setAlpha((int)alpha);
                    }
                }else if(y > 100){
                    headLayout.getBackground().setAlpha(255);
                }
            }
        });
    }

    /**
     * 刷新任务列表
     *
     */
    private void refreshTaskList() {
        // An empty or null result shows the no-task layout and hides the list and the view-task
        // link. It still installs an empty adapter, so the list height becomes 0 and taskList
        // stays non-null for onItemClick.
        taskList = getTaskData();
        if (taskList == null || taskList.isEmpty()) {
            noTaskLayout.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
            viewTaskLayout.setVisibility(View.GONE);
            taskListView.setVisibility(View.GONE);
            taskList = new ArrayList<>();
            taskAdapter = new OperationTaskAdapter(getActivity(), taskList);
            taskListView.setAdapter(taskAdapter);
            taskListView.setOnItemClickListener(this);
            setListViewHeightBasedOnChildren(taskListView);
            return;
        }else {
            // Sorts newest first: for createTime 200 against 100 the difference is positive and
            // the comparator returns -1, so 200 comes first. Equal times keep their order because
            // the sort is stable.
            Collections.sort(taskList, (o1, o2) -> {
                long lhs = o1.getCreateTime();
                long rhs = o2.getCreateTime();
                long result = lhs - rhs;
                if (result > 0) {
                    return -1;
                } else if (result < 0) {
                    return 1;
                }
                return 0;
            });

            // Keeps only indexes 0 to 4 of the sorted list, for example 8 tasks become the five
            // newest. The list is cleared and refilled rather than replaced, so the same object
            // stays in taskList.
            if(taskList.size()>5){
                List<Task> list = new ArrayList<>();
                for(int i = 0 ;i<taskList.size();i++){
                    if(i<=4){
                        list.add(taskList.get(i));
                    }
                }
                taskList.clear();
                taskList.addAll(list);
            }
        }

        // noTaskView is made invisible, which keeps its space, while noTaskLayout is removed from
        // layout.
        noTaskView.setVisibility(View.INVISIBLE);
        noTaskLayout.setVisibility(View.GONE);
        taskListView.setVisibility(View.VISIBLE);
        viewTaskLayout.setVisibility(View.VISIBLE);
        taskAdapter = new OperationTaskAdapter(getActivity(), taskList);
        taskListView.setAdapter(taskAdapter);
        taskListView.setOnItemClickListener(this);
        setListViewHeightBasedOnChildren(taskListView);
    }
    /**
     * Click target for the popup; findViews assigns it and initClickListeners registers the click.
     */
    private RelativeLayout headClickLayout;

    /**
     * The popup and its listeners are created once, on first use, then reused. popupShowing and
     * the arrow icon are flipped here and reset in cancleClick.
     */
    private void showProjectPopup() {
        if (popupShowing) {
            return;
        }
        if (projectPopupWindow == null) {
            projectPopupWindow = new ProjectPopupWindow(getActivity());
            projectPopupWindow.setItemClickListener(new PopuWindowListViewItemClickListener() {
                @Override
                public void onItemClick(int index) {

                }

                @Override
                public void cancleClick() {
                    popupShowing = false;
                    arrowImage.setImageResource(R.drawable.operation_title_down_arrow_white);
                }
            });
            projectPopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {
                @Override
                public void allClick() {

                }

                @SuppressLint("CommitPrefEdits")
                @Override
                public void onItemClick(Site site) {
                    GlobalStore.setSite(site);
                    // GlobalStore's site name is set only when FileUtils.isUnsafePath rejects the
                    // name; project id and project name are stored in every case.
                    if (!FileUtils.isUnsafePath(site.getProjectName())) {
                        GlobalStore.setSiteName(site.getProjectName());
                    }
                    GlobalStore.setProjectId(site.getProjectId());
                    GlobalStore.setProjectName(site.getProjectName());
                    SharedPreferences info = getActivity().getSharedPreferences("current_site_info", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = info.edit();
                    editor.putString("projectName", site.getProjectName());
                    editor.putString("projectId", site.getProjectId());
                    // commit writes synchronously, so the saved project is in place before
                    // refreshView reloads the list for it.
                    editor.commit();
                    refreshView(site);
                }
            });
        }

        // Anchored under the header layout.
        projectPopupWindow.showPopup(headLayout ,false);
        popupShowing = true;
        arrowImage.setImageResource(R.drawable.operation_title_up_arrow_white);
    }

    private void selectActivatedSite(String projectName) {
        // Looks only at sites whose registerStatus is "register_status_activate", using the
        // current activity from GlobalStore as the context.
        List<Site> sites = new SiteDao(GlobalStore.getCurrentActivity())
            .queryByField("registerStatus", "register_status_activate");
        if (sites != null) {
            for (Site site : sites) {
                // Stops at the first site with the same project name, even when isUnsafePath flags
                // that name and the site is not stored. With no match, GlobalStore keeps whatever
                // site it already had.
                if (site.getProjectName().equals(projectName)) {
                    if (!FileUtils.isUnsafePath(site.getProjectName())) {
                        GlobalStore.setSite(site);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Finds the bean whose createTime and uuid match the row, then opens ParallelTaskActivity with
     * the bean, its standard as devType, and its project name. With no match nothing opens. The
     * local taskList hides the field of the same name.
     */
    private void openParallelTask(Task taskInfo, String projectId, String serverAddress) {
        ParallelTaskBean parallelTask = null;
        List<ParallelTaskBean> taskList = queryParallelTasks(projectId, serverAddress);
        for (ParallelTaskBean createSiteInfo : taskList) {
            if (createSiteInfo.getCreateTime() == taskInfo.getCreateTime() && createSiteInfo.getUuid()
                    .equals(taskInfo.getDevSN())) {
                parallelTask = createSiteInfo;
                break;
            }
        }

        if (parallelTask == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), ParallelTaskActivity.class);
        intent.putExtra("parallelTaskBean", parallelTask);
        intent.putExtra("devType", parallelTask.getStandard());
        intent.putExtra("projectName", parallelTask.getProjectName());
        startActivity(intent);
    }

    private void initHeader(View rootView) {
        // 45 matches the floor used by the scroll listener, so the header looks the same before
        // and after the first scroll.
        int alpha = 45;
        headLayout = (RelativeLayout) rootView.findViewById(R.id.head_layouts);
        headLayout.getBackground().setAlpha(alpha);
        titleView = (TextView) headLayout.findViewById(R.id.title_views);
        arrowImage = (ImageView) headLayout.findViewById(R.id.skip_layouts);
        arrowImage.setImageResource(R.drawable.operation_title_down_arrow_white);
        // Runs after titleView is assigned, because it writes the title and can refresh the task
        // list.
        changeCurrentSiteName();
    }

    /**
     * Finds the create-site record whose site name, create time and serial number equal the task
     * name, create time and devSN that getTaskData copied from it, then opens HistorySiteActivity
     * with that record. A null task, a null query result or no match opens nothing.
     */
    private void openHistorySite(Task taskInfo, String projectId, String serverAddress) {
        if (taskInfo == null) {
            return;
        }

        CreateSiteInfo historySiteInfo = null;
        List<CreateSiteInfo> historyList = queryCreateSites(projectId, serverAddress);
        if (historyList == null) {
            return;
        }

        for (CreateSiteInfo createSiteInfo : historyList) {
            if (createSiteInfo.getSiteName().equals(taskInfo.getTaskName())
                    && createSiteInfo.getCreateTime() == taskInfo.getCreateTime() && createSiteInfo.getSncode()
                    .equals(taskInfo.getDevSN())) {
                historySiteInfo = createSiteInfo;
                break;
            }
        }
        // Only the query result list is cleared; the matched record is still held in
        // historySiteInfo.
        historyList.clear();

        if (historySiteInfo == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), HistorySiteActivity.class);
        intent.putExtra("history", historySiteInfo);
        startActivity(intent);
    }

    private List<ParallelTaskBean> queryParallelTasks(String projectId, String serverAddress) {
        return parallelTaskDao.queryByTwoFields("projectId", projectId, "serviceName", serverAddress);
    }

    private void openTask(Task taskInfo) {
        // Needs a site in GlobalStore; rows exist only when getTaskData found one.
        String projectId = GlobalStore.getSite().getProjectId();
        String serverAddress = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "");
        boolean isParallelTask = taskInfo.isParallelTask();
        // For synthetic rows, devices holds the record's standard, so FM800 here means the stored
        // standard equals "FM800".
        boolean isFM800 = "FM800".equals(taskInfo.getDevices());
        // Parallel rows are checked first, so a parallel FM800 row opens the parallel screen.
        if (isParallelTask) {
            openParallelTask(taskInfo, projectId, serverAddress);
        } else if (isFM800) {
            openFm800HistorySite(taskInfo, projectId, serverAddress);
        } else {
            openHistorySite(taskInfo, projectId, serverAddress);
        }
    }

    /**
     * Matches on the same three fields and opens HistorySiteActivity the same way openHistorySite
     * does.
     */
    private void openFm800HistorySite(Task taskInfo, String projectId, String serverAddress) {
        if (taskInfo == null) {
            return;
        }

        CreateSiteInfo historySiteInfo = null;
        List<CreateSiteInfo> historyList = queryCreateSites(projectId, serverAddress);
        if (historyList == null) {
            return;
        }

        for (CreateSiteInfo createSiteInfo : historyList) {
            if (createSiteInfo.getSiteName().equals(taskInfo.getTaskName())
                    && createSiteInfo.getCreateTime() == taskInfo.getCreateTime() && createSiteInfo.getSncode()
                    .equals(taskInfo.getDevSN())) {
                historySiteInfo = createSiteInfo;
                break;
            }
        }
        historyList.clear();

        if (historySiteInfo == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), HistorySiteActivity.class);
        intent.putExtra("history", historySiteInfo);
        startActivity(intent);
    }

    /**
     * Uses the same project id and service filter as getTaskData but keeps parallel records too;
     * the matching fields still pick out the single record a row came from.
     */
    private List<CreateSiteInfo> queryCreateSites(String projectId, String serverAddress) {
        return createSiteDao.queryByTwoPairs("projectId", projectId, "serviceName", serverAddress);
    }

    private void dismissPopup() {
        // The popup exists only after the first showProjectPopup call.
        if (projectPopupWindow != null) {
            projectPopupWindow.dismissPopup();
        }
    }
}
