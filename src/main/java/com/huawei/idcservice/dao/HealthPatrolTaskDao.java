/*
 * Persists HealthPatrolTask rows and looks them up by the task_taskId column. addTask cascades: it
 * stores the task and then hands each step to HealthPatrolStepDao.addStep, which writes the step's
 * whole subtree. Failures are swallowed, and findTaskById returns null on error.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 健康检查任务DAO
 */
public class HealthPatrolTaskDao extends BaseDao{
    /**
     * Protected, so subclasses in this package can run their own queries on the same DAO.
     */
    protected Dao<HealthPatrolTask, Integer> taskDao;

    public HealthPatrolTaskDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            this.taskDao = databaseHelper.getDao(HealthPatrolTask.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.taskDao = null;
        }
    }

    public void addTask(HealthPatrolTask task) {
        try {
            // The task row is written before its steps so that it already exists when each step is
            // linked to it.
            taskDao.create(task);
            Collection<HealthPatrolStep> healthPatrolStep = task.getHealthPatrolStep();
            if (null != healthPatrolStep && !healthPatrolStep.isEmpty()) {
                HealthPatrolStepDao stepDao = new HealthPatrolStepDao(context);
                for (HealthPatrolStep step : healthPatrolStep) {
                    // Each step gets its task reference before addStep stores it.
                    step.setHealthPatrolTask(task);
                    stepDao.addStep(step);
                }
            }
        } catch (SQLException e) {
           
        }
    }
    
    /**
     * Writes only the task row; unlike addTask, it does not touch its steps.
     */
    public void saveTask(HealthPatrolTask task) {
        try {
            this.taskDao.createOrUpdate(task);
        } catch (SQLException e) {
           
        }
    }

    public HealthPatrolTask findTaskById(int taskId) {
        HealthPatrolTask task = null;
        List<HealthPatrolTask> list = null;
        try {
            // Filters on the task_taskId column rather than calling queryForId. With several
            // matches, the first row returned wins, and no match or a SQL error gives null.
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
