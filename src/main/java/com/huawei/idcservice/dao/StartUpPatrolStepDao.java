package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * context and databaseHelper are inherited from BaseDao. StartUpPatrolStep rows are only saved:
 * inserted when no row has the id, updated otherwise.
 */
public class StartUpPatrolStepDao extends BaseDao
{

    private Dao<StartUpPatrolStep, Integer> stepDao;

    public StartUpPatrolStepDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init Dao
            stepDao = databaseHelper.getDao(StartUpPatrolStep.class);

        }
        catch (SQLException e)
        {
            // Both fields end up null when setup fails.
            databaseHelper = null;
            stepDao = null;
        }
    }

    /**
     * if exist, update it or save it
     * 
     * @param step the step to save
     */
    public void saveOrUpdate(StartUpPatrolStep step)
    {
        try
        {
            stepDao.createOrUpdate(step);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

}
