/*
 * Stores a counter group and every counter in it, three levels deep: the group row, each counter
 * linked to the group, and, through CounterDao, each counter's options.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

public class CountersDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<Counters, Integer> countersDao = null;

    public CountersDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.countersDao = databaseHelper.getDao(Counters.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.countersDao = null;
        }
    }

    public void saveCounters(Counters counters) {
        try {
            // If the group insert fails, no counters are saved. A failure while saving one counter
            // is caught inside CounterDao, so the remaining counters are still attempted.
            countersDao.create(counters);

            Collection<Counter> counterList = counters.getCounterList();
            if (counterList != null && !counterList.isEmpty()) {
                CounterDao counterDao = new CounterDao(this.context);
                for (Counter counter : counterList) {
                    counter.setFatherCounters(counters);
                    counterDao.saveCounter(counter);
                }
            }
        } catch (SQLException e) {
        }
    }
}
