/*
 * Persists an acceptance step tree in a fixed order: the step row first, then its options, its
 * sub-steps recursively, and finally its counters. Each child is linked back to the step before it
 * is stored through its own DAO.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Option;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

public class AcceptanceStepDao extends BaseDao {
    private Dao<AcceptanceStep, Integer> stepDao;

    public AcceptanceStepDao(Context context) {
        this.context = context;
        // A SQLException from the helper or the DAO lookup leaves both fields null instead of
        // propagating to the caller.
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.stepDao = databaseHelper.getDao(AcceptanceStep.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.stepDao = null;
        }
    }

    public void saveStep(AcceptanceStep acceptanceStep) {
        try {
            // The step is inserted first so that the children written below can refer to a stored
            // parent row.
            stepDao.create(acceptanceStep);

            Collection<Option> options = acceptanceStep.getOptionList();
            if (options != null && !options.isEmpty()) {
                OptionDao optionDao = new OptionDao(this.context);
                for (Option option : options) {
                    option.setAcceptanceStep(acceptanceStep);
                    optionDao.addOption(option);
                }
            }

            Collection<AcceptanceStep> acceptanceSteps = acceptanceStep
                    .getSubSteps();
            if (acceptanceSteps != null && !acceptanceSteps.isEmpty()) {
                // Each sub-step is saved depth-first by recursion. A SQLException inside that call
                // is caught there, so the later siblings and this step's counters are still saved.
                for (AcceptanceStep step : acceptanceSteps) {
                    step.setFatherStep(acceptanceStep);
                    saveStep(step);
                }
            }

            Collection<Counter> counters = acceptanceStep.getCounterList();
            if (counters != null && !counters.isEmpty()) {
                CounterDao counterDao = new CounterDao(this.context);
                for (Counter counter : counters) {
                    counter.setFatherStep(acceptanceStep);
                    counterDao.saveCounter(counter);
                }
            }
        } catch (SQLException e) {
        }
    }

    public void updateStep(AcceptanceStep acceptanceStep) {
        try {
            // createOrUpdate writes only this step's row; its options, sub-steps and counters are
            // left untouched.
            stepDao.createOrUpdate(acceptanceStep);
        } catch (SQLException e) {
        }
    }
}
