/*
 * Persists MaintainPatrolTask rows and finds them by the task_taskId column. addTask stores the
 * task and then passes each step to MaintainPatrolStepDao.addStep, which writes each step's full
 * subtree. SQL errors are swallowed, and the lookup gives null on failure.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 例行维护任务DAO
 */
public class MaintainPatrolTaskDao extends BaseDao{
    protected Dao<MaintainPatrolTask, Integer> taskDao;

    public MaintainPatrolTaskDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            this.taskDao = databaseHelper.getDao(MaintainPatrolTask.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.taskDao = null;
        }
    }

    public void addTask(MaintainPatrolTask task) {
        try {
            // If the constructor could not get the DAO, addTask returns at once and writes
            // nothing.
            if(this.taskDao == null) return;
            taskDao.create(task);
            Collection<MaintainPatrolStep> maintainPatrolStep = task.getMaintainPatrolStep();
            if (null != maintainPatrolStep && !maintainPatrolStep.isEmpty()) {
                MaintainPatrolStepDao stepDao = new MaintainPatrolStepDao(context);
                for (MaintainPatrolStep step : maintainPatrolStep) {
                    // Each step is linked to the stored task before its own cascade runs.
                    step.setMaintainPatrolTask(task);
                    stepDao.addStep(step);
                }
            }
        } catch (SQLException e) {
           
        }
    }

    public MaintainPatrolTask findTaskById(int taskId) {
        MaintainPatrolTask task = null;
        List<MaintainPatrolTask> list = null;
        try {
            // Matches task_taskId and returns the first row. No match or a SQL error gives null.
            list = taskDao.queryBuilder().where().eq("task_taskId", taskId).query();
            if (null == list || list.isEmpty()) {
                return null;
            } else {
                task = list.get(0);
            }
        } catch (SQLException e) {
           return null;
        }
            
        return task;
    }
}
