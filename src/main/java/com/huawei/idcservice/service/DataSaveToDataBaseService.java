/*
 * Moves tasks queued in GlobalStore's shared task list into the database, one task per handled
 * intent. Each intent takes the first queued task, picks the DAO that matches the task's type
 * name, and saves the task through it. The service stops once the list is empty. An intent that
 * arrives when the list is already empty saves nothing and just stops the service.
 */
package com.huawei.idcservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.huawei.idcservice.dao.AcceptanceTaskDao;
import com.huawei.idcservice.dao.HealthPatrolTaskDao;
import com.huawei.idcservice.dao.MaintainPatrolTaskDao;
import com.huawei.idcservice.dao.QualityPatrolTaskDao;
import com.huawei.idcservice.dao.StartUpPatrolTaskDao;
import com.huawei.idcservice.dao.SurveyTaskDao;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum.TaskTypeEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;

public class DataSaveToDataBaseService extends IntentService {

	private Context context;

	public DataSaveToDataBaseService() {
		super("DataSaveToDataBaseService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is kept so that every DAO built in onHandleIntent gets a context
		// that outlives this service.
		context = getApplicationContext();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The task is removed before it is saved, so it leaves the list even when its type matches
		// no branch.
		Task task = GlobalStore.getTaskList().pollFirst();
		if (null == task) {
			stopSelf();
			return;
		}

		// A task without a type is dropped without saving and without setting the connected flag.
		String taskType = task.pullType();
		if (StringUtils.isEmpty(taskType)) {
			if (GlobalStore.getTaskList().isEmpty()) {
				stopSelf();
			}
			return;
		}

		// The type string is compared with enum constant names such as "SURVEY". A type that
		// matches no branch saves nothing but still reaches setConnected below.
		if (taskType.equals(TaskTypeEnum.SURVEY.name())) {
			SurveyTaskDao surveyTaskDao = new SurveyTaskDao(context);
			surveyTaskDao.saveTask((SurveyTask) task);
		} else if (taskType.equals(TaskTypeEnum.ACCEPTANCE.name())) {
			AcceptanceTaskDao acceptanceTaskDao = new AcceptanceTaskDao(context);
			acceptanceTaskDao.saveTask((AcceptanceTask)task);

		}else if(taskType.equals(TaskTypeEnum.HEALTHPATROL.name())){//健康巡检
			HealthPatrolTaskDao healthPatrolTaskDao = new HealthPatrolTaskDao(context);
			healthPatrolTaskDao.addTask((HealthPatrolTask)task);

		}else if(taskType.equals(TaskTypeEnum.QUALITYPATROL.name())){//质量巡检

			QualityPatrolTaskDao qualityPatrolTaskDao = new QualityPatrolTaskDao(context);
			qualityPatrolTaskDao.add((QualityPatrolTask)task);

		}else if(taskType.equals(TaskTypeEnum.MAINTAINPATROL.name())){//维护工单
			MaintainPatrolTaskDao maintainPatrolTaskDao = new MaintainPatrolTaskDao(context);
			maintainPatrolTaskDao.addTask((MaintainPatrolTask)task);

		}else if(taskType.equals(TaskTypeEnum.STARTUPDEBUG.name())){//上电调试
			StartUpPatrolTaskDao startUpPatrolTaskDao = new StartUpPatrolTaskDao(context);
			startUpPatrolTaskDao.addTask((StartUpPatrolTask)task);

		}

		GlobalStore.setConnected(true);

		// Stopping only on an empty list keeps the service alive while queued tasks remain for
		// later intents.
		if (GlobalStore.getTaskList().isEmpty()) {
			stopSelf();
		}
	}
}
