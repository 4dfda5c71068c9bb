/*
 * Stores acceptance tasks together with their steps, and looks tasks up by task id. saveTask
 * inserts the task, then links each top-level step to it and hands the step to AcceptanceStepDao,
 * which saves the rest of the tree.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AcceptanceTaskDao extends BaseDao {
    /**
     * The field is protected so subclasses can query the same table. It is null if the lookup in
     * the constructor failed.
     */
    protected Dao<AcceptanceTask, Integer> taskDao;

    public AcceptanceTaskDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            this.taskDao = databaseHelper.getDao(AcceptanceTask.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.taskDao = null;
        }
    }

    public void saveTask(AcceptanceTask task) {
        try {
            // If this insert fails, none of the steps are saved, because the exception skips the
            // loop.
            taskDao.create(task);
            Collection<AcceptanceStep> acceptanceSteps = task
                    .getAcceptanceStep();
            if (acceptanceSteps != null && !acceptanceSteps.isEmpty()) {
                // One step DAO is reused for every top-level step.
                AcceptanceStepDao step = new AcceptanceStepDao(this.context);
                for (AcceptanceStep acceptanceStep : acceptanceSteps) {
                    acceptanceStep.setAcceptanceTask(task);
                    step.saveStep(acceptanceStep);
                }
            }
        } catch (SQLException e) {
        }
    }

    public void updateTask(AcceptanceTask acceptanceTask) {
        try {
            taskDao.createOrUpdate(acceptanceTask);
        } catch (SQLException e) {
        }
    }

    public AcceptanceTask queryTaskById(int taskId) {
        AcceptanceTask task = null;
        try {
            // Filters on the task_taskId column. With several matching rows the first in query
            // order is returned; no match or a SQLException gives null.
            List<AcceptanceTask> tasks = taskDao.queryBuilder().where()
                    .eq("task_taskId", taskId).query();
            if (tasks == null || tasks.isEmpty()) {
                return null;
            }
            task = tasks.get(0);
        } catch (SQLException e) {
            task = null;
        }
        return task;
    }
}
