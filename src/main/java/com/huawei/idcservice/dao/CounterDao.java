/*
 * Stores counters with their options, and deletes or updates existing counters. saveCounter
 * inserts the counter, then links each option to it and adds the option through OptionDao.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Option;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class CounterDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<Counter, Integer> counterDao = null;

    public CounterDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.counterDao = databaseHelper.getDao(Counter.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.counterDao = null;
        }
    }

    public void saveCounter(Counter counter) {
        try {
            // The counter is inserted before its options so they can point at a stored counter
            // row.
            counterDao.create(counter);

            Collection<Option> optionList = counter.getOptionList();
            if (optionList != null && !optionList.isEmpty()) {
                OptionDao optionDao = new OptionDao(this.context);
                for (Option option : optionList) {
                    option.setCounter(counter);
                    optionDao.addOption(option);
                }
            }
        } catch (SQLException e) {
        }
    }

    public void deleteCounters(Collection<Counter> counters) {
        try {
            // Deletes all of the given counters in one call.
            counterDao.delete(counters);
        } catch (SQLException e) {
        }
    }

    public void updateCounter(Counter counter) {
        try {
            counterDao.createOrUpdate(counter);
        } catch (SQLException e) {
        }
    }

    public void updateCounters(List<Counter> counters) {
        // A null list does nothing, and an empty list skips the loop.
        if (counters == null) {
            return;
        } else {
            try {
                for (Counter counter : counters) {
                    // update only changes rows that already exist. The first SQLException ends the
                    // loop, so earlier counters stay updated and later ones are not written.
                    counterDao.update(counter);
                }
            } catch (SQLException e) {
            }
        }
    }
}
