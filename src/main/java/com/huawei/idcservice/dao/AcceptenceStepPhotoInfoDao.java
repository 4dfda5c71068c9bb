/*
 * Writes per-step acceptance photo records with ORMLite's createOrUpdate, which inserts a new row
 * or updates the row that has the same id.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.AcceptenceStepPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class AcceptenceStepPhotoInfoDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<AcceptenceStepPhotoInfo, Integer> stepPhotoInfoDao = null;

    public AcceptenceStepPhotoInfoDao(Context context) {
        this.context = context;
        // If the lookup throws a SQLException, both fields become null and the constructor still
        // returns normally.
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.stepPhotoInfoDao = databaseHelper.getDao(AcceptenceStepPhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.stepPhotoInfoDao = null;
        }
    }

    public void saveStepPhotoInfo(AcceptenceStepPhotoInfo info) {
        try {
            stepPhotoInfoDao.createOrUpdate(info);
        } catch (SQLException e) {
        }
    }
}
