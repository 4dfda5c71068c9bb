/*
 * Persists QualityPatrolStep trees. add inserts a step and then, in order, its options through
 * OptionDao, its sub-steps by recursion, its counters through CountersDao and its photos through
 * PhotoInfoDao, each child first linked back to the step. context and databaseHelper are fields
 * inherited from BaseDao, set in the constructor before the Dao lookup.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

public class QualityPatrolStepDao extends BaseDao
{

    private Dao<QualityPatrolStep, Integer> stepDao;

    public QualityPatrolStepDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init Dao
            stepDao = databaseHelper.getDao(QualityPatrolStep.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            stepDao = null;
        }
    }

    public void add(QualityPatrolStep step)
    {
        try
        {
            // The step row goes in first so ORMLite assigns its id before any child stores a
            // reference to it; if this insert throws, the catch skips every child.
            stepDao.create(step);

            // 1. add options for step
            Collection<Option> list = step.getOptionList();
            // Null or empty option lists are skipped, so no OptionDao is built for a step without
            // options.
            if ((null != list) && !list.isEmpty())
            {
                OptionDao optionDao = new OptionDao(context);
                for (Option option : list)
                {
                    option.setQualityPatrolStep(step);
                    optionDao.addOption(option);
                }
            }

            // 2. add subSteps for step
            Collection<QualityPatrolStep> subSteps = step.getSubSteps();
            if ((null != subSteps) && !subSteps.isEmpty())
            {
                for (QualityPatrolStep subStep : subSteps)
                {
                    subStep.setFatherStep(step);
                    // Recursion descends one level per nesting; for example, a step whose two
                    // sub-steps each hold one more yields five step rows.
                    add(subStep);
                }
            }
            
            // 3. add counters for step

            Collection<Counters> counters = step.getCounters();
            if ((null != counters) && !counters.isEmpty())
            {
                CountersDao countersDao = new CountersDao(context);
                for (Counters counter : counters)
                {
                    // The counter's link is set before saving so its stored row points at this
                    // step.
                    counter.setQualityFartherStep(step);
                    countersDao.saveCounters(counter);
                }
            }
            
            // 4. add photoInfo for step
            Collection<PhotoInfo> photoInfos = step.getPhotoInfos();
            if((null!= photoInfos) && !photoInfos.isEmpty())
            {
            	PhotoInfoDao photoInfoDao = new PhotoInfoDao(context);
            	for(PhotoInfo info : photoInfos)
            	{
            		info.setQualityFatherStep(step);
            		photoInfoDao.add(info);
            	}
            }

        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    public void delete(QualityPatrolStep step)
    {
        try
        {
            // Removes only this step's row; its options, sub-steps, counters and photos are not
            // touched here.
            stepDao.delete(step);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    /**
     * if exist, update it or save it
     * 
     * @param step the step to save
     */
    public void saveOrUpdate(QualityPatrolStep step)
    {
        try
        {
            // Writes the step row alone; unlike add, the child collections are not saved.
            stepDao.createOrUpdate(step);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }


}
