/*
 * Stores QualityPatrolTask objects and finds them by task id. add inserts the task and then hands
 * each of its steps, linked back to the task, to QualityPatrolStepDao.add, which saves the whole
 * step tree.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class QualityPatrolTaskDao extends BaseDao
{

    protected Dao<QualityPatrolTask, Integer> taskDao;

    public QualityPatrolTaskDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(context);

            // init Dao
            taskDao = databaseHelper.getDao(QualityPatrolTask.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            taskDao = null;
        }
    }

    public void add(QualityPatrolTask task)
    {
        try
        {
            // Inserted before the steps so its generated id is available to the step rows; a
            // failure here skips all steps.
            taskDao.create(task);

            Collection<QualityPatrolStep> list = task.getQualityPatrolStep();
            if ((null != list) && !list.isEmpty())
            {
                QualityPatrolStepDao stepDao = new QualityPatrolStepDao(context);
                for (QualityPatrolStep step : list)
                {
                    // add this into database
                    step.setQualityPatrolTask(task);
                    stepDao.add(step);
                }
            }

        }
        catch (SQLException e)
        {
            // ignore it
        }
    }



    public QualityPatrolTask findByTaskId(int taskId)
    {
        try
        {
            // Matches the task_taskId column against the given int; if several rows match, only
            // the first returned is used.
            List<QualityPatrolTask> tasks = taskDao.queryBuilder().where()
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
        // Reached both when no row matches and when the query throws, so null does not tell these
        // cases apart.
        return null;

    }
}
