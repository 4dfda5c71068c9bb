/*
 * Filters task lists by site, type, device and state, where a null criterion matches any value,
 * and deletes tasks by id through TaskDao. filterTasks skips null tasks and checks each remaining
 * task with matchesFilter. The one exception is a device filter of NetCol5000C_65kW80kW while
 * selectflag is 1, which bypasses matchesFilter.
 */
package com.huawei.idcservice.functiontools;

import android.content.Context;

import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.ui.fragment.TaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤task时用到的工具类
 */
public class TaskUtil
{
	/**
	 * 根据过滤条件过滤Task
	 * 
	 * @param tasks
	 * @param filterSiteName
	 * @param filterTaskType
	 * @param filterDevice
	 * @param filterState
	 * @return
	 */
	public static List<Task> filterTasks(List<Task> tasks,
			String filterSiteName, String filterTaskType, String filterDevice,
			String filterState)
	{
		// A new list is built, so the input list is not modified.
		List<Task> filterResult = new ArrayList<>();
		for (Task task : tasks)
		{
			if (task == null)
			{
				continue;
			}
			// With selectflag 1, the NetCol5000C_65kW80kW device filter accepts every task
			if (TaskFragment.selectflag == 1)
			{
				if (filterDevice != null && filterDevice.equals("NetCol5000C_65kW80kW"))
				{
					filterResult.add(task);
				}
				else
				{
					if (matchesFilter(task, filterSiteName, filterTaskType,
							filterDevice, filterState))
					{
						filterResult.add(task);
					}
				}
			}
			else
			{
				if (matchesFilter(task, filterSiteName, filterTaskType,
						filterDevice, filterState))
				{
					filterResult.add(task);
				}
			}

		}
		return filterResult;
	}

	/**
	 * 根据过滤条件过滤Task
	 * 
	 * @param task
	 * @param filterSiteName
	 * @param filterTaskType
	 * @param filterDevice
	 * @param filterState
	 * @return
	 */
	public static boolean matchesFilter(Task task, String filterSiteName,
			String filterTaskType, String filterDevice, String filterState)
	{
		String siteName = task.pullSiteName();
		String taskType = task.pullType();
		String device = task.getDevices();
		String state = task.getState();

		// All four criteria must hold, and a null criterion is a wildcard. With filters (null,
		// "SURVEY", null, null), only tasks whose type string equals "SURVEY" pass, and the
		// comparison is exact and case-sensitive.
		return (filterSiteName == null || filterSiteName.equals(siteName))
				&& (filterTaskType == null || filterTaskType.equals(taskType))
				&& (filterDevice == null || filterDevice.equals(device))
				&& (filterState == null || filterState.equals(state));
	}

	/**
	 * 根据任务的id删除任务
	 * 
	 * @param context
	 * @param taskId
	 */
	public static void deleteTask(Context context, int taskId)
	{
		// A new TaskDao is built from the given context on each call.
		TaskDao taskDao = new TaskDao(context);
		taskDao.deleteTask(taskId);
	}
}
