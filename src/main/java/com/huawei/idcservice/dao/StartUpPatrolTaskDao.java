/*
 * Stores StartUpPatrolTask objects and fetches one by task id. addTask inserts the task and passes
 * each of its steps, after linking it to the task, to StartUpPatrolStepDao.addStep, which writes
 * the full step tree; saveOrUpdate writes the task row alone.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class StartUpPatrolTaskDao extends BaseDao
{

    protected Dao<StartUpPatrolTask, Integer> taskDao;

    public StartUpPatrolTaskDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(context);

            // init Dao
            taskDao = databaseHelper.getDao(StartUpPatrolTask.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            taskDao = null;
        }
    }

    /**
     * if exist, update it or save it
     * 
     * @param task the task to save
     */
    public void saveOrUpdate(StartUpPatrolTask task)
    {
        try
        {
            taskDao.createOrUpdate(task);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

    public void addTask(StartUpPatrolTask task)
    {
        try
        {
            // The task row is created first so the steps can reference its id; if it throws, no
            // step is saved.
            taskDao.create(task);
            Collection<StartUpPatrolStep> steps = task.getStartUpPatrolSteps();
            if (null != steps && !steps.isEmpty())
            {
                // A single step DAO serves every step of this task.
                StartUpPatrolStepDao stepDao = new StartUpPatrolStepDao(context);
                for (StartUpPatrolStep step : steps)
                {
                    step.setStartUpPatrolTask(task);
                    stepDao.addStep(step);
                }
            }
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

    public StartUpPatrolTask findByTaskId(int taskId)
    {
        try
        {
            // Filters on the task_taskId column; when several rows share the id, only the first is
            // returned.
            List<StartUpPatrolTask> tasks = taskDao.queryBuilder().where()
                    .eq("task_taskId", taskId).query();
            if (null != tasks && !tasks.isEmpty())
            {
                return tasks.get(0);
            }
        }
        catch (SQLException e)
        {
            // or log the info
        }
        // Null here covers both no match and a query that threw.
        return null;
    }
}
