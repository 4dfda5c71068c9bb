/*
 * Shows the current site's tasks in a swipe-to-delete list with four filters: site, task type,
 * device type and task state. Each resume queues a reload on a single worker thread. The reload
 * merges the task table, offline create-site records and parallel-task records into allTasks,
 * sorted newest first, and then sends message 1113. initTaskList answers that message by running
 * filterDatas, which builds the shown list on the worker and sends 1112 so refreshListView can
 * hand the list to the adapter. Each filter popup sets one filter field and runs filterDatas
 * again. Tapping a row opens the screen for that task, and the swipe menu deletes the task's
 * stored record.
 */
package com.huawei.idcservice.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.functiontools.TaskUtil;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.activity.GuideActivity;
import com.huawei.idcservice.ui.activity.check.HistorySiteActivity;
import com.huawei.idcservice.ui.activity.check.ParallelTaskActivity;
import com.huawei.idcservice.ui.adapter.TaskListAdapter;
import com.huawei.idcservice.ui.base.BaseFragment;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.swipemenulistview.MenuCreatorTool;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuCreator;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Clicks on the headers and on popup rows all arrive at onClick. Any id it does not know goes to
 * onDeviceTypeClick, then to onTaskStateClick, then to onTaskTypeClick, which ignores anything
 * left. A new popup row must be matched somewhere in this chain, or its click does nothing.
 */
@SuppressWarnings({ "unchecked", "unused" })
/**
 * 任务管理界面
 */
public class TaskFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * 设备类型过滤选择标记
     */
    public static int selectflag;

    // Taken from handlerUtil in initHandler. Worker jobs use it to post list swaps and to send
    // messages 1112 and 1113 to the UI thread.
    private Handler handler;

    // Every task for the current site after the last reload, newest first. filterDatas reads from
    // it, and the delete job removes from it.
    private List<Task> allTasks = new ArrayList<>();

    // The list the adapter shows and the row handlers index by position. filterDatas replaces it
    // with a new list on the UI thread.
    private List<Task> filteredTasks = new ArrayList<>();

    private SwipeMenuListView taskListView;

    private RelativeLayout emptyView;

    private TaskListAdapter taskListAdapter;

    // The four filter values. Null means no restriction on that field, and filterDatas passes all
    // four to TaskUtil.filterTasks.
    private String siteNameFilter;

    private String taskTypeFilter;

    private String deviceTypeFilter;

    private String taskStateFilter;

    private LinearLayout taskTypeLayout;

    private LinearLayout deviceTypeLayout;

    private LinearLayout taskStateLayout;

    private RelativeLayout siteFilterLayout;

    // Built on first use in showSitePopup and reused after that, so its listener is attached only
    // once.
    private ProjectPopupWindow sitePopupWindow;

    // popuwindow 1
    private RelativeLayout taskTypeAllItem;

    private RelativeLayout taskTypeHealthItem;

    private RelativeLayout taskTypeAcceptanceItem;

    private RelativeLayout taskTypeStartupItem;

    // popuwindow 2
    private RelativeLayout taskStateAllItem;

    private RelativeLayout taskStateDoneItem;

    private RelativeLayout taskStateUndoneItem;

    // The three filter popups are rebuilt each time they open. These fields hold the latest one so
    // that dismissPopups can close it.
    private PopupWindow taskTypePopup;

    private PopupWindow deviceTypePopup;

    private PopupWindow taskStatePopup;

    private View rootView;

    private ImageView taskTypeIcon;

    private ImageView deviceTypeIcon;

    private ImageView taskStateIcon;

    private TextView siteNameText;

    private TextView taskTypeText;

    private TextView deviceTypeText;

    private TextView taskStateText;

    private ImageView backButton;

    private TextView titleView;

    private MultiScreenTool multiScreenTool = MultiScreenTool.getLandscapeTool();

    private CreateSiteDao createSiteDao;

    private TaskDao taskDao;

    private ParallelTaskDao parallelTaskDao;

    /**
     * Handler工具类
     */
    private HandlerUtil handlerUtil;

    /**
     * Single worker thread, so reload and filter jobs run one after another.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    
	// Handles the three task-state rows. Each row closes the popups, updates the header label and
	// icon, sets taskStateFilter and filters again; any other id goes on to onTaskTypeClick.
	// selectflag is set to 1 for all and for undone, and to 0 for done.
	private void onTaskStateClick(View view) {
		int id = view.getId();
		if (id == R.id.rl_task_state_all) {
			selectflag = 1;
			dismissPopups();
			taskStateText.setText(getString(R.string.task_all));
			taskStateIcon.setBackgroundResource(R.drawable.report_type_bt_img);
			taskStateFilter = null;
			filterDatas();
		} else if (id == R.id.rl_task_state_complecated) {
			selectflag = 0;
			dismissPopups();
			taskStateText.setText(getString(R.string.task_done));
			taskStateIcon.setBackgroundResource(R.drawable.icon_status);
			taskStateFilter = GlobalEnum.TaskState.DONE.toString();
			filterDatas();
		} else if (id == R.id.rl_task_state_uncomplecated) {
			selectflag = 1;
			dismissPopups();
			taskStateText.setText(getString(R.string.task_undone));
			taskStateIcon.setBackgroundResource(R.drawable.icon_undone);
			taskStateFilter = GlobalEnum.TaskState.UNDONE.toString();
			filterDatas();
		} else {
			onTaskTypeClick(view);
		}
	}
	
	// Message 1112 is paired with the string refreshListView and 1113 with initTaskList, the names
	// of the two public methods below that take a Message. Keep these strings and those method
	// names in step.
	private void initHandler() {
		Map<Integer, String> messages = new HashMap<Integer, String>();
		messages.put(1112, "refreshListView");
		messages.put(1113, "initTaskList");
		handlerUtil = new HandlerUtil(this, messages);
		// handler must exist before any worker job runs, because every job sends through it.
		// onCreateView calls this before bindListeners starts anything.
		handler = handlerUtil.getHandler();
	}

	// Puts listeners on the four filter headers, then lets initData wire up the list itself.
	// initView must have found the views first.
	private void bindListeners() {
		taskTypeLayout.setOnClickListener(this);
		deviceTypeLayout.setOnClickListener(this);
		taskStateLayout.setOnClickListener(this);
		siteFilterLayout.setOnClickListener(this);
		initData();
	}

	// The site popup calls allClick to clear the site filter, or onItemClick to filter by the
	// chosen site's project name. Both filter again right away.
	private void showSitePopup() {
		if (sitePopupWindow == null) {
			sitePopupWindow = new ProjectPopupWindow(getActivity());
			sitePopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {
				@Override
				public void allClick() {
					siteNameFilter = null;
					siteNameText.setText(getString(R.string.task_all_sites));
					filterDatas();
				}

				@Override
				public void onItemClick(Site site) {
					siteNameFilter = site.getProjectName();
					siteNameText.setText(siteNameFilter);
					filterDatas();
				}
			});
		}
		sitePopupWindow.showPopup(siteFilterLayout, true);
	}

	// Attaches the adapter and the swipe menu to the list, then sets the row-click and swipe-menu
	// handlers. The adapter was built on filteredTasks in onCreateView.
	private void initData() {
		SwipeMenuCreator creator = MenuCreatorTool.getSwipeMenuCreator(getActivity());
		taskListView.setAdapter(taskListAdapter);
		taskListView.setMenuCreator(creator);

		taskListView.setOnItemClickListener((parent, view, position, id) -> {
			// position indexes filteredTasks, the list on screen. The task becomes the current one
			// in GlobalStore before any screen opens.
			Task task = filteredTasks.get(position);
			GlobalStore.setCurrentTask(task);
			GlobalStore.setPaused(false);
			Intent intent = null;
			// 开局调试
			if (GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString().equals(task.pullType())) {
				if (task.isParallelTask()) {
					List<ParallelTaskBean> parallelTasks = parallelTaskDao.queryByTwoFields("projectId",
							GlobalStore.getSite().getProjectId(), "serviceName",
							SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
					// A parallel record matches when its create time equals the task's and its
					// uuid equals the task's device SN. The first match is used.
					for (ParallelTaskBean parallelTaskBean : parallelTasks) {
						if (parallelTaskBean.getCreateTime() == task.getCreateTime()
								&& parallelTaskBean.getUuid().equals(task.getDevSN())) {
							intent = new Intent(getActivity(), ParallelTaskActivity.class);
							intent.putExtra("parallelTaskBean", parallelTaskBean);
							intent.putExtra("devType", parallelTaskBean.getStandard());
							intent.putExtra("projectName", parallelTaskBean.getProjectName());
							break;
						}
					}
				} else {
					List<CreateSiteInfo> createSiteInfos = createSiteDao.queryByTwoPairs("projectId",
							GlobalStore.getSite().getProjectId(), "serviceName",
							SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
					// A create-site record matches on site name against task name, on create time,
					// and on SN code. If no record matches, intent stays null and the tap does
					// nothing.
					for (CreateSiteInfo createSiteInfo : createSiteInfos) {
						if (createSiteInfo.getSiteName().equals(task.getTaskName())
								&& createSiteInfo.getCreateTime() == task.getCreateTime()
								&& createSiteInfo.getSncode().equals(task.getDevSN())) {
							if (!task.isParallelTask()) {
								intent = new Intent(getActivity(), HistorySiteActivity.class);
								intent.putExtra("history", createSiteInfo);
							}
							break;
						}
					}
					createSiteInfos.clear();
				}
			} else {
				intent = new Intent(getActivity(), GuideActivity.class);
			}
			if (intent != null) {
				startActivity(intent);
			}
		});

		taskListView.setOnMenuItemClickListener((position, menu, index) -> {
			// Only menu index 0 deletes. The whole delete runs as one job on the single worker, so
			// it waits behind any reload or filter job already queued.
			if (index == 0) {
				Runnable r = () -> {

					ProgressUtil.showLoading(getResources().getString(R.string.loading_msg),
							true, handlerUtil.createCancelListener());
					// position indexes filteredTasks, the list the view shows. The task is removed
					// from it below, after the stored record is deleted.
					Task task = filteredTasks.get(position);
					// 开局调试删除
					if (GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString()
							.equals(task.pullType())) {
						if (task.isParallelTask()) {
							if (parallelTaskDao != null) {
								List<ParallelTaskBean> list = parallelTaskDao
										.queryByField("uuid", task.getDevSN());
								if (list != null && !list.isEmpty()) {
									parallelTaskDao.delete(list.get(0));
								}
							}
						} else {
							if (createSiteDao != null) {
								List<CreateSiteInfo> list = createSiteDao
										.queryByPair("sncode", task.getDevSN());
								if (list != null && !list.isEmpty()) {
									createSiteDao.deleteSiteInfo(list.get(0));
								}
							}
						}
					} else {
						// 检查任务删除
						TaskUtil.deleteTask(getActivity(), task.getTaskId());
					}
					// The task is removed from both lists. Removing it from allTasks keeps a later
					// filter from bringing it back; filteredTasks, the list the adapter reads, loses it
					// on the UI thread.
					allTasks.remove(task);
					handler.post(() -> filteredTasks.remove(task));
					// Sent after the removal is posted on the same handler, so the removal runs
					// first and refreshListView sees the shorter list.
					handler.sendEmptyMessage(1112);
				};
				worker.submit(r);
			}
			return false;
		});
	}

	// Finds the filter headers, the list, the empty view and the label views in rootView, which
	// must already be inflated. The back button is hidden on this screen.
	private void initView() {
		taskTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_type);
		deviceTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_device_type);
		taskStateLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_state);
		siteFilterLayout = (RelativeLayout) rootView.findViewById(R.id.rl_all_sites);
		taskListView = (SwipeMenuListView) rootView.findViewById(R.id.lv_task);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.tv_empty);
		titleView = (TextView) rootView.findViewById(R.id.title_view);
		titleView.setText(getString(R.string.task_my_task));
		backButton = (ImageView) rootView.findViewById(R.id.back_bt);
		taskTypeIcon = (ImageView) rootView.findViewById(R.id.im_type);
		deviceTypeIcon = (ImageView) rootView.findViewById(R.id.im_device);
		taskStateIcon = (ImageView) rootView.findViewById(R.id.im_task);
		backButton.setVisibility(View.GONE);
		siteNameText = (TextView) rootView.findViewById(R.id.tv_site);
		taskTypeText = (TextView) rootView.findViewById(R.id.tv_type);
		deviceTypeText = (TextView) rootView.findViewById(R.id.tv_device);
		taskStateText = (TextView) rootView.findViewById(R.id.tv_task);
	}

	/**
	 * 根据选择的过滤条件，获取对应的任务集合
	 */
	public void filterDatas() {
		// Each call runs on the fragment's single worker thread. It reports back through message
		// 1112, which updates the list and closes the loading dialog.
		Runnable r = () -> {
			// The loading dialog shown here stays up until refreshListView, run by message 1112,
			// dismisses it.
			ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true,
					handlerUtil.createCancelListener());
			List<Task> result = new ArrayList<>();
			// With no filter set, the result is a copy of allTasks in its sorted order.
			if (siteNameFilter == null && taskTypeFilter == null && deviceTypeFilter == null
					&& taskStateFilter == null) {
				result.addAll(allTasks);
			} else if (taskTypeFilter != null
					&& taskTypeFilter.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {
				// Choosing health check widens the type filter. The result is the HEALTHPATROL
				// matches, then the QUALITYPATROL matches, then the MAINTAINPATROL matches, each
				// filtered by the other three fields. For example, two health, one quality and
				// zero maintenance matches give three rows in that order.
				result.addAll(TaskUtil.filterTasks(allTasks, siteNameFilter,
						GlobalEnum.TaskTypeEnum.HEALTHPATROL.name(), deviceTypeFilter, taskStateFilter));
				result.addAll(TaskUtil.filterTasks(allTasks, siteNameFilter,
						GlobalEnum.TaskTypeEnum.QUALITYPATROL.name(), deviceTypeFilter, taskStateFilter));
				result.addAll(TaskUtil.filterTasks(allTasks, siteNameFilter,
						GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name(), deviceTypeFilter, taskStateFilter));
			} else {
				// Every other combination is a single filterTasks call with all four fields as
				// they stand.
				result.addAll(TaskUtil.filterTasks(allTasks, siteNameFilter, taskTypeFilter,
						deviceTypeFilter, taskStateFilter));
			}
			// The result is built in a new list that replaces filteredTasks on the UI thread.
			// The adapter was built on the first list, so refreshListView must hand it
			// the new one through setItems.
			handler.post(() -> filteredTasks = result);
			handler.sendEmptyMessage(1112);
		};
		worker.submit(r);
	}


	/**
	 * 获取所有任务并且更新
	 */
	public void getTaskData() {
		// Reload job on the worker. It rebuilds allTasks from three sources and ends by sending
		// 1113.
		Runnable r = () -> {
			// The list is cleared on the worker thread, before the reload starts.
			allTasks.clear();
			ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true,
					handlerUtil.createCancelListener());
			List<Task> tasks = taskDao.findAllTasks();
			if (tasks != null && tasks.size() > 0) {
				for (int i = 0; i < tasks.size(); i++) {
					// A task with no service name is given the stored server address and saved. It
					// then carries the same address that the site query below is given.
					if(TextUtils.isEmpty(tasks.get(i).getServiceName())) {
						Task task = tasks.get(i);
						task.setServiceName(SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
						taskDao.saveOrUpdateTask(task);
					}
				}
				// allTasks is replaced only when the DAO returned tasks. Otherwise it stays the
				// list that was emptied when the worker started.
				allTasks = taskDao.findRecentTasksBySite(GlobalStore.getSite().getProjectName(),
						SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""), false);
			}

			// 获取离线开站的得到的结果放到新的list里
			List<CreateSiteInfo> createSiteInfos = createSiteDao.queryByTwoPairs("projectId",
					GlobalStore.getSite().getProjectId(), "serviceName",
					SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
			// Offline create-site records that are not parallel tasks become start-up tasks here;
			// parallel ones are skipped.
			ArrayList<CreateSiteInfo> notParallelInfos = new ArrayList<>();
			if (createSiteInfos != null && createSiteInfos.size() > 0) {
				for (int i = 0; i < createSiteInfos.size(); i++) {
					if (!createSiteInfos.get(i).isParalleTask()) {
						notParallelInfos.add(createSiteInfos.get(i));
					}
				}
			}

			for (CreateSiteInfo createSiteInfo : notParallelInfos) {
				Task task = new Task();
				task.fillType(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString());
				task.setTaskName(createSiteInfo.getSiteName());
				task.fillSiteName(createSiteInfo.getProjectName());
				task.setDevices(createSiteInfo.getDeviceId());
				task.setDevSN(createSiteInfo.getSncode());
				task.setDevices(createSiteInfo.getStandard());
				task.setCreateTime(createSiteInfo.getCreateTime());
				task.setUPS(true);
				task.setSubmitTime(createSiteInfo.getSubmitTime());
				// A record whose PDF was submitted counts as DONE; otherwise it counts as UNDONE.
				if (createSiteInfo.isSubmitPDF()) {
					task.setState(GlobalEnum.TaskState.DONE.toString());
				} else {
					task.setState(GlobalEnum.TaskState.UNDONE.toString());
				}
				allTasks.add(task);
			}
			// Each parallel-task record for this project and server address becomes a start-up
			// task flagged as parallel. It is DONE if it passed and UNDONE otherwise.
			List<ParallelTaskBean> parallelTaskBeens = parallelTaskDao.queryByTwoFields("projectId",
					GlobalStore.getSite().getProjectId(), "serviceName",
					SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
			if (parallelTaskBeens != null && parallelTaskBeens.size() > 0) {
				for (ParallelTaskBean parallelTaskBean : parallelTaskBeens) {
					Task task = new Task();
					task.fillType(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString());
					task.fillSiteName(parallelTaskBean.getProjectName());
					task.setDevices(parallelTaskBean.getStandard());
					task.setCreateTime(parallelTaskBean.getCreateTime());
					task.setDevSN(parallelTaskBean.getUuid());
					task.setUPS(true);
					if (parallelTaskBean.isPass()) {
						task.setState("DONE");
					} else {
						task.setState("UNDONE");
					}
					task.setParallelTask(true);
					allTasks.add(task);
				}
			}
			// Sorts newest first by returning only the sign of the long difference, so a large gap
			// is never cut down to an int. For example, times 200 and 100 give t = 100, the
			// comparator returns -1, and 200 comes first.
			Collections.sort(allTasks, (o1, o2) -> {
				long t = o1.getCreateTime() - o2.getCreateTime();
				return t > 0 ? -1 : (t < 0 ? 1 : 0);
			});
			// filteredTasks, the list the adapter reads, is left to filterDatas, which
			// initTaskList runs on the new list.
			handler.sendEmptyMessage(1113);
		};
		worker.submit(r);
	}

	// Runs on the UI thread for message 1113. Here the empty view follows allTasks; filterDatas
	// then shows the loading dialog again, and refreshListView later sets the view from the
	// filtered list.
	public void initTaskList(Message message) {
		if (allTasks == null || allTasks.isEmpty()) {
			taskListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			taskListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		ProgressUtil.dismissLoading();
		filterDatas();
	}


    // Header clicks open their popups. Any other id is a popup row and goes down the chain that
    // starts at onDeviceTypeClick.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_task_type) {
            showTaskTypePopup(v);
        } else if (id == R.id.ll_device_type) {
            showDeviceTypePopup(v);
        } else if (id == R.id.ll_task_state) {
            showTaskStatePopup(v);
        } else if (id == R.id.rl_all_sites) {
            showSitePopup();
        } else {
            onDeviceTypeClick(v);
        }
    }

    // Order matters here. The adapter and the DAOs must exist before bindListeners, because it
    // calls initData, which sets the adapter on the list that initView found. No data loads here;
    // onResume starts the first reload.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        multiScreenTool.adjustView(rootView);
        taskListAdapter = new TaskListAdapter(getActivity(), filteredTasks);
        createSiteDao = new CreateSiteDao(getActivity());
        taskDao = new TaskDao(getActivity());
        parallelTaskDao = new ParallelTaskDao(getActivity());
        initView();
        initHandler();
        bindListeners();
        return rootView;
    }

    // Closes any open filter popup before the fragment is destroyed.
    @Override
    public void onDestroy() {
        dismissPopups();
        super.onDestroy();
    }

    // Called when any popup set up by setupPopupWindow closes, and restores full window opacity.
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from storage on the worker.
        getTaskData();
        // The jump-to-task-list flag is used once: it is reset, then the device, site and task
        // type filters are taken from GlobalStore. The header labels are not changed here.
        if (GlobalStore.isJumpToTaskList()) {
            GlobalStore.setJumpToTaskList(false);
            deviceTypeFilter = GlobalStore.getDeviceTypeName();
            siteNameFilter = GlobalStore.getProjectName();
            taskTypeFilter = GlobalStore.getTaskType();
            // Queued behind the reload job on the same single thread, so it filters the freshly
            // built allTasks. initTaskList runs filterDatas again later with the same filters.
            filterDatas();
        }
    }

    @Override
    public void refreshDataAndView() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Handles message 1112 on the UI thread. When the filtered list is empty, the list view is
    // hidden and the adapter keeps its old items. The loading dialog is dismissed in both cases.
    public void refreshListView(Message message) {
        if (filteredTasks == null || filteredTasks.size() == 0) {
            taskListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            taskListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // setItems is required because filterDatas swaps filteredTasks for a new list
            // object. Calling notifyDataSetChanged alone would only redraw the list the
            // adapter was given before.
            taskListAdapter.setItems(filteredTasks);
            taskListAdapter.notifyDataSetChanged();
        }
        ProgressUtil.dismissLoading();
    }

    /****************************** 任务显示类型 ********************************/

    private void showTaskTypePopup(View v) {
        // A new content view is inflated on every open. This fragment is the click listener for
        // every row, so row clicks come back through onClick.
        View contentView = View.inflate(getActivity(), R.layout.view_popup_task_type, null);
        taskTypeAllItem = (RelativeLayout) contentView.findViewById(R.id.rl_task_type_all);
        RelativeLayout taskTypeSurveryItem = (RelativeLayout) contentView
                .findViewById(R.id.rl_task_type_survey);
        taskTypeHealthItem = (RelativeLayout) contentView.findViewById(R.id.rl_task_type_health_check);
        taskTypeAcceptanceItem = (RelativeLayout) contentView
                .findViewById(R.id.rl_task_type_acceptance_test);
        taskTypeStartupItem = (RelativeLayout) contentView.findViewById(R.id.rl_task_startupbeug);

        taskTypeAllItem.setOnClickListener(this);
        taskTypeSurveryItem.setOnClickListener(this);
        taskTypeHealthItem.setOnClickListener(this);
        taskTypeAcceptanceItem.setOnClickListener(this);
        taskTypeStartupItem.setOnClickListener(this);

        // The popup is one pixel wider than the header it drops from.
        taskTypePopup = new PopupWindow(contentView, v.getMeasuredWidth() + 1,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setupPopupWindow(taskTypePopup);
        taskTypePopup.showAsDropDown(v);
        multiScreenTool.adjustView(contentView);
    }

    /****************************** 设备显示类型 ********************************/

    private void showDeviceTypePopup(View v) {
        // Built fresh on each open. Every device row sends its click back through onClick, which
        // passes it to onDeviceTypeClick.
        View contentView = View.inflate(getActivity(), R.layout.view_popup_device_type, null);
        contentView.findViewById(R.id.rl_device_type_all).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_FM1000_a).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_FM1000_b).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_IDS2000).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_NetCol5000_a).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_NetCol5000_c).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_NetCol5000c_65kW80kW).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_NetCol8000_a).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_NetCol8000_c).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_NetCol8000_e_ahu).setOnClickListener(this);
        contentView.findViewById(R.id.rl_device_type_UPS).setOnClickListener(this);
        View rlDeviceTypeFM800 = contentView.findViewById(R.id.rl_device_type_fm800);
        // The FM800 row is shown and clickable only when GlobalStore reports a matched server
        // address. Otherwise it is hidden and gets no listener.
        if (GlobalStore.isServerAddressMatched()) {
            rlDeviceTypeFM800.setVisibility(View.VISIBLE);
            rlDeviceTypeFM800.setOnClickListener(this);
        } else {
            rlDeviceTypeFM800.setVisibility(View.GONE);
        }
        // 设备类型
        if (v.getId() == R.id.ll_device_type) {
            // From the device-type header, the popup is 1.7 times the header width and is moved
            // left by a quarter of that width. A header 200 pixels wide gives a popup 340 pixels
            // wide, moved 85 pixels left.
            int width = (int) (v.getMeasuredWidth() * 1.7);
            deviceTypePopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            setupPopupWindow(deviceTypePopup);
            deviceTypePopup.showAsDropDown(v, -width / 4, 0);
        } else {
            // Any other anchor gets a popup two pixels wider than the anchor, moved one pixel
            // left.
            deviceTypePopup = new PopupWindow(contentView, v.getMeasuredWidth() + 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setupPopupWindow(deviceTypePopup);
            deviceTypePopup.showAsDropDown(v, -1, 0);
        }
        multiScreenTool.adjustView(contentView);
    }

    /****************************** 任务状态 ********************************/

    private void showTaskStatePopup(View v) {
        View contentView = View.inflate(getActivity(), R.layout.view_popup_task_state, null);
        taskStateAllItem = (RelativeLayout) contentView.findViewById(R.id.rl_task_state_all);
        taskStateDoneItem = (RelativeLayout) contentView
                .findViewById(R.id.rl_task_state_complecated);
        taskStateUndoneItem = (RelativeLayout) contentView
                .findViewById(R.id.rl_task_state_uncomplecated);

        taskStateAllItem.setOnClickListener(this);
        taskStateDoneItem.setOnClickListener(this);
        taskStateUndoneItem.setOnClickListener(this);

        // One pixel wider than the state header and moved one pixel left, as with the other narrow
        // popup.
        taskStatePopup = new PopupWindow(contentView, v.getMeasuredWidth() + 1,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setupPopupWindow(taskStatePopup);
        taskStatePopup.showAsDropDown(v, -1, 0);
        multiScreenTool.adjustView(contentView);
    }

    // Restores full opacity, then closes whichever of the three filter popups is showing. The site
    // popup is not touched here.
    private void dismissPopups() {
        setBackgroundAlpha(1.0f);
        if (deviceTypePopup != null && deviceTypePopup.isShowing()) {
            deviceTypePopup.dismiss();
        }
        if (taskStatePopup != null && taskStatePopup.isShowing()) {
            taskStatePopup.dismiss();
        }
        if (taskTypePopup != null && taskTypePopup.isShowing()) {
            taskTypePopup.dismiss();
        }
    }

    // Being focusable and outside-touchable with a background drawable lets a tap outside close
    // the popup. The window is dimmed to 0.9 during setup, before the popup is shown, and
    // onDismiss brings it back to 1.0.
    private void setupPopupWindow(PopupWindow popupWindow) {
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        setBackgroundAlpha(0.9f);
        popupWindow.setOnDismissListener(this);
    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // The fragment must be attached, since getActivity() supplies the window whose attributes
        // change.
        Window mWindow = getActivity().getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = bgAlpha;
        mWindow.setAttributes(lp);
    }

    // The last link of the click chain. Each of the five task-type rows closes the popups, sets
    // the label and icon, sets taskTypeFilter and filters again; any other id is ignored. Unlike
    // the other two handlers, this one leaves selectflag unchanged.
    private void onTaskTypeClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_task_type_all) {
            dismissPopups();
            taskTypeText.setText(getString(R.string.task_all));
            taskTypeIcon.setBackgroundResource(R.drawable.report_type_bt_img);
            taskTypeFilter = null;
            filterDatas();
        } else if (id == R.id.rl_task_type_survey) {
            dismissPopups();
            taskTypeText.setText(getString(R.string.task_survey));
            taskTypeIcon.setBackgroundResource(R.drawable.task_surver);
            taskTypeFilter = GlobalEnum.TaskTypeEnum.SURVEY.toString();
            filterDatas();
        } else if (id == R.id.rl_task_type_health_check) {
            dismissPopups();
            taskTypeText.setText(getString(R.string.task_health_check));
            taskTypeIcon.setBackgroundResource(R.drawable.task_health);
            taskTypeFilter = GlobalEnum.TaskTypeEnum.HEALTHPATROL.toString();
            filterDatas();
        } else if (id == R.id.rl_task_type_acceptance_test) {
            dismissPopups();
            taskTypeText.setText(getString(R.string.task_acceptance_testing));
            taskTypeIcon.setBackgroundResource(R.drawable.task_acceptance);
            taskTypeFilter = GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString();
            filterDatas();
        } else if (id == R.id.rl_task_startupbeug) {
            dismissPopups();
            taskTypeText.setText(getString(R.string.task_start_up_commissioning));
            taskTypeIcon.setBackgroundResource(R.drawable.task_start);
            taskTypeFilter = GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString();
            filterDatas();
        }
    }

    // Handles the device-type rows. All clears deviceTypeFilter and sets selectflag to 1; each
    // device row sets selectflag to 0 and filters by that device's enum value. Any other id passes
    // on to onTaskStateClick.
    @SuppressLint("NewApi")
    private void onDeviceTypeClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_device_type_all) {
            selectflag = 1;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_all));
            deviceTypeIcon.setBackgroundResource(R.drawable.report_type_bt_img);
            deviceTypeFilter = null;
            filterDatas();
        } else if (id == R.id.rl_device_type_FM1000_a) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_ids1000_a));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_01);
            deviceTypeFilter = GlobalEnum.DeviceType.FusionModule1000A.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_FM1000_b) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_ids1000_b));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_01);
            deviceTypeFilter = GlobalEnum.DeviceType.FusionModule1000B.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_IDS2000) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_ids2000));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_02);
            deviceTypeFilter = GlobalEnum.DeviceType.FusionModule2000.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_NetCol5000_a) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_netcol5000_a));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol5000A.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_NetCol5000_c) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_netcol5000_c));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol5000C.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_NetCol5000c_65kW80kW) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_netcol5000c_65kW80kW));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name();
            filterDatas();
        } else if (id == R.id.rl_device_type_NetCol8000_a) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_netcol8000_a));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol8000A.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_NetCol8000_c) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_netcol8000_c));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol8000C.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_NetCol8000_e_ahu) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_netcol8000_e_ahu));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol8000E_AHU.name();
            filterDatas();
        } else if (id == R.id.rl_device_type_UPS) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_ups));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_03);
            deviceTypeFilter = GlobalEnum.DeviceType.UPS5000.toString();
            filterDatas();
        } else if (id == R.id.rl_device_type_fm800) {
            selectflag = 0;
            dismissPopups();
            deviceTypeText.setText(getString(R.string.task_fm800));
            deviceTypeIcon.setBackgroundResource(R.drawable.icon_equipment_02);
            deviceTypeFilter = GlobalEnum.DeviceType.FM800.toString();
            filterDatas();
        } else {
            onTaskStateClick(view);
        }
    }
}
