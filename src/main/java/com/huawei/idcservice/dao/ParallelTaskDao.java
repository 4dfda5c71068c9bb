package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite access to ParallelTaskBean rows keyed by an Integer id. Every method swallows
 * SQLException, so failures reach callers only as a null result or not at all.
 */
public class ParallelTaskDao

{

    private DatabaseHelper databaseHelper;
    private Dao<ParallelTaskBean, Integer> taskDao;

    private Context context;

    public ParallelTaskDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init a dao object
            taskDao = databaseHelper.getDao(ParallelTaskBean.class);
        }
        catch (SQLException e)
        {
            // A failed lookup leaves both fields null instead of throwing out of the constructor.
            databaseHelper = null;
            taskDao = null;
        }
    }

    public void add(ParallelTaskBean ptask)
    {
        try
        {
            taskDao.create(ptask);
        }
        catch (SQLException e)
        {
            // ignore the exception
        }
    }

    public void delete(ParallelTaskBean task)
    {
        try
        {
            taskDao.delete(task);
        }
        catch (SQLException e)
        {
            // ignore the exception
        }
    }

    /**
     * if exists, update it, else save it
     */
    public void saveOrUpdate(ParallelTaskBean task)
    {
        try
        {
            taskDao.createOrUpdate(task);
        }
        catch (SQLException e)
        {
            // Unlike add and delete, this failure is logged, with the message only.
            Log.i("", "---" + e.getMessage());
        }
    }

    /**
     * query by a single field
     * 
     * @param queryField the column to match
     * @param constraint the value the column must equal
     * @return the matching tasks, or null on error
     */
    public List<ParallelTaskBean> queryByField(String queryField, String constraint)
    {
        try
        {
            // queryField is a column name. No match gives an empty list, while null means the
            // query failed.
            return taskDao.queryBuilder().where().eq(queryField, constraint).query();
        }
        catch (SQLException e)
        {
            return null;
        }
    }
    
    public List<ParallelTaskBean> queryByTwoFields(String queryField1, String constraint1, String queryField2, String constraint2)
    {
        try
        {
            // Both equalities must hold.
            return taskDao.queryBuilder().where().eq(queryField1, constraint1).and().eq(queryField2, constraint2).query();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    /**
     * Same as add.
     */
    public void insert(ParallelTaskBean task)
    {
        add(task);
    }

    /**
     * Same as saveOrUpdate.
     */
    public void update(ParallelTaskBean task)
    {
        saveOrUpdate(task);
    }

    /**
     * Same as saveOrUpdate.
     */
    public void updateTask(ParallelTaskBean task)
    {
        saveOrUpdate(task);
    }
}
