/*
 * Writes acceptance photo records through ORMLite's createOrUpdate. The DAO is looked up once per
 * instance from the shared DatabaseHelper.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.AcceptencePhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class AcceptencePhotoInfoDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<AcceptencePhotoInfo, Integer> photoInfoDao = null;

    public AcceptencePhotoInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.photoInfoDao = databaseHelper.getDao(AcceptencePhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.photoInfoDao = null;
        }
    }

    public void savePhotoInfo(AcceptencePhotoInfo info) {
        try {
            // A SQLException is dropped, so the caller gets no sign that the write failed.
            photoInfoDao.createOrUpdate(info);
        } catch (SQLException e) {
        }
    }
}
