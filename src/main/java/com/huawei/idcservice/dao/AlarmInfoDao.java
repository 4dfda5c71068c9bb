/*
 * Inserts alarm records one at a time and clears the whole alarm table. insert and deleteAll
 * simply forward to those two methods.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.AlarmInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class AlarmInfoDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<AlarmInfo, Integer> alarmInfoDao = null;

    public AlarmInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.alarmInfoDao = databaseHelper.getDao(AlarmInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.alarmInfoDao = null;
        }
    }

    public void saveAlarmInfo(AlarmInfo alarmInfo) {
        try {
            // Uses create rather than createOrUpdate, so every call tries to add a new row; any
            // SQLException is dropped.
            alarmInfoDao.create(alarmInfo);
        } catch (SQLException e) {
        }
    }

    public void deleteAllAlarmInfos() {
        try {
            // The DeleteBuilder has no where clause, so it removes every row in the alarm table.
            DeleteBuilder<AlarmInfo, Integer> db = alarmInfoDao.deleteBuilder();
            db.delete();
        } catch (SQLException e) {
        }
    }

    /**
     * Same as saveAlarmInfo.
     */
    public void insert(AlarmInfo alarmInfo) {
        saveAlarmInfo(alarmInfo);
    }

    /**
     * Same as deleteAllAlarmInfos.
     */
    public void deleteAll() {
        deleteAllAlarmInfos();
    }
}
