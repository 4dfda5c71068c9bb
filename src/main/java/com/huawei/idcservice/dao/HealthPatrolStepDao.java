/*
 * Saves a HealthPatrolStep together with everything hanging from it: options, nested sub-steps,
 * counters and photo infos. Each child is linked back to its parent step before it is written. The
 * context and databaseHelper fields used here are inherited. Sub-steps go back through addStep,
 * and the other children go through their own DAOs, which are built on demand with the same
 * context.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.PhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

/**
 * 健康检查步骤DAO
 */
public class HealthPatrolStepDao extends BaseDao{
    private Dao<HealthPatrolStep, Integer> stepDao;

    public HealthPatrolStepDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.stepDao = databaseHelper.getDao(HealthPatrolStep.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.stepDao = null;
        }
    }

    public void addStep(HealthPatrolStep step) {
        try {
            // The step is created before any child so that it is already stored when each child is
            // linked to it.
            this.stepDao.create(step);
            
            Collection<Option> options = step.getOptionList();
            if (null != options && !options.isEmpty()) {
                OptionDao optionDao = new OptionDao(context);
                for (Option option : options) {
                    // The back-reference must be set before addOption writes the option, or the
                    // option is stored without its parent step.
                    option.setHealthPatrolStep(step);
                    optionDao.addOption(option);
                }
            }

            Collection<HealthPatrolStep> subSteps = step.getSubSteps();
            if (null != subSteps && !subSteps.isEmpty()) {
                for (HealthPatrolStep subStep : subSteps) {
                    subStep.setFatherStep(step);
                    // Recursion runs as deep as the sub-step nesting, and each sub-step brings in
                    // its own options, sub-steps, counters and photos.
                    addStep(subStep);
                }
            }
            
            Collection<Counters> counters = step.getCounters();
            if (null != counters && !counters.isEmpty()) {
                CountersDao countersDao = new CountersDao(context);
                for (Counters counter : counters) {
                    counter.setFartherStep(step);
                    countersDao.saveCounters(counter);
                }
            }
            
            Collection<PhotoInfo> photoInfos = step.getPhotoInfos();
            if (null != photoInfos && !photoInfos.isEmpty()) {
                PhotoInfoDao photoDao = new PhotoInfoDao(context);
                for (PhotoInfo pi : photoInfos) {
                    pi.setFatherStep(step);
                    photoDao.add(pi);
                }
            }

        } catch (SQLException e) {
           
        }
    }

    public void deleteStep(HealthPatrolStep step) {
        try {
            this.stepDao.delete(step);
        } catch (SQLException e) {
           
        }
    }

    /**
     * Writes only this step's own row and does not cascade to options, sub-steps, counters or
     * photos as addStep does.
     */
    public void saveStep(HealthPatrolStep step) {
        try {
            this.stepDao.createOrUpdate(step);
        } catch (SQLException e) {
           
        }
    }
}
