/*
 * Persists StartUpPatrolStep trees in the same order as the quality-patrol step code, but with the
 * start-up link setters on options, sub-steps, counters and photos. The constructor sets context,
 * inherited from BaseDao like databaseHelper, which addStep later passes to each child DAO it
 * creates.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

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
            databaseHelper = null;
            stepDao = null;
        }
    }

    /**
     * The step is inserted first so its children can refer to it; then its options, sub-steps
     * (recursively), counters and photos are saved. If this insert throws, no child is written.
     */
    public void addStep(StartUpPatrolStep step)
    {
        try
        {
            stepDao.create(step);

            Collection<Option> options = step.getOptionList();
            // Children are handled only when their collection is non-null and non-empty; a bare
            // step costs one insert and no helper DAOs.
            if (null != options && !options.isEmpty())
            {
                OptionDao optionDao = new OptionDao(context);
                for (Option option : options)
                {
                    // setStartUpPatrolStep, not the quality-patrol setter, ties each option to
                    // this step before OptionDao stores it.
                    option.setStartUpPatrolStep(step);
                    optionDao.addOption(option);
                }
            }

            Collection<StartUpPatrolStep> subSteps = step.getSubSteps();
            if (null != subSteps && !subSteps.isEmpty())
            {
                for (StartUpPatrolStep subStep : subSteps)
                {
                    subStep.setFatherStep(step);
                    // Each sub-step is linked to its father and saved by this same method, so a
                    // tree of any depth is written depth-first, with a sub-step's own children
                    // stored before its next sibling.
                    addStep(subStep);
                }
            }

            Collection<Counters> counters = step.getCounters();
            if (null != counters && !counters.isEmpty())
            {
                CountersDao countersDao = new CountersDao(context);
                for (Counters counter : counters)
                {
                    // Each counter records this step through setStartUpFartherStep before
                    // CountersDao saves it.
                    counter.setStartUpFartherStep(step);
                    countersDao.saveCounters(counter);
                }
            }

            Collection<PhotoInfo> photoInfos = step.getPhotoInfos();
            if (null != photoInfos && !photoInfos.isEmpty())
            {
                PhotoInfoDao photoDao = new PhotoInfoDao(context);
                for (PhotoInfo pi : photoInfos)
                {
                    pi.setStartUpFatherStep(step);
                    // PhotoInfoDao.add drops its own SQLException, so a failed photo insert
                    // neither stops the remaining photos nor reaches this catch.
                    photoDao.add(pi);
                }
            }
        }
        catch (SQLException e)
        {
            // or log the info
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
            // Updates or inserts the step row only; options, sub-steps, counters and photos are
            // left as they are.
            stepDao.createOrUpdate(step);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

}
