/*
 * Saves a MaintainPatrolStep along with its options, nested sub-steps, counters and photo infos.
 * Each child gets a back-reference to this step before it is written. It mirrors the health patrol
 * step cascade but uses the maintain-specific parent setters. Sub-steps recurse through addStep,
 * and other children go through their own DAOs, built with the inherited context.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.PhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

/**
 * 例行维护步骤DAO
 */
public class MaintainPatrolStepDao extends BaseDao{
    private Dao<MaintainPatrolStep, Integer> stepDao;

    public MaintainPatrolStepDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.stepDao = databaseHelper.getDao(MaintainPatrolStep.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.stepDao = null;
        }
    }

    public void addStep(MaintainPatrolStep step) {
        try {
            // The parent row is stored first so that it exists before any child that points to it
            // is written.
            this.stepDao.create(step);
            
            Collection<Option> options = step.getOptionList();
            if (null != options && !options.isEmpty()) {
                OptionDao optionDao = new OptionDao(context);
                for (Option option : options) {
                    // Options are linked through setMaintainPatrolStep, the maintain-side
                    // reference, before addOption writes them and their own subtrees.
                    option.setMaintainPatrolStep(step);
                    optionDao.addOption(option);
                }
            }

            Collection<MaintainPatrolStep> subSteps = step.getSubSteps();
            if (null != subSteps && !subSteps.isEmpty()) {
                for (MaintainPatrolStep subStep : subSteps) {
                    subStep.setFatherStep(step);
                    // Recursion runs as deep as the sub-step nesting, and each sub-step cascades
                    // its own children in the same order.
                    addStep(subStep);
                }
            }       
            
            Collection<Counters> counters = step.getCounters();
            if (null != counters && !counters.isEmpty()) {
                CountersDao countersDao = new CountersDao(context);
                for (Counters counter : counters) {
                    // Counters are tied to a maintain step through setMaintainFartherStep, not the
                    // health-side setter.
                    counter.setMaintainFartherStep(step);
                    countersDao.saveCounters(counter);
                }
            }
            
            Collection<PhotoInfo> photoInfos = step.getPhotoInfos();
            if (null != photoInfos && !photoInfos.isEmpty()) {
                PhotoInfoDao photoDao = new PhotoInfoDao(context);
                for (PhotoInfo pi : photoInfos) {
                    // Photo infos are linked with setMaintainFatherStep before being added.
                    pi.setMaintainFatherStep(step);
                    photoDao.add(pi);
                }
            }

        } catch (SQLException e) {
           
        }
    }

    public void deleteStep(MaintainPatrolStep step) {
        try {
            this.stepDao.delete(step);
        } catch (SQLException e) {
           
        }
    }

    /**
     * Saves only this step's row, with no cascade to its children.
     */
    public void saveStep(MaintainPatrolStep step) {
        try {
            this.stepDao.createOrUpdate(step);
        } catch (SQLException e) {
           
        }
    }
}
