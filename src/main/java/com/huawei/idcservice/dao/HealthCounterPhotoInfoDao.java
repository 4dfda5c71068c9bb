/*
 * Persists HealthCounterPhotoInfo rows through an ORMLite DAO obtained in the constructor. Insert
 * and insert-or-update are both offered, and each swallows SQLException.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.HealthCounterPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 健康检查图片信息DAO
 */
public class HealthCounterPhotoInfoDao {
    private DatabaseHelper databaseHelper;

    private Dao<HealthCounterPhotoInfo, Integer> infoDao;

    private Context context;

    public HealthCounterPhotoInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.infoDao = databaseHelper.getDao(HealthCounterPhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.infoDao = null;
        }
    }
    
    /**
     * Plain insert. An existing id makes create fail, and that failure is dropped silently.
     */
    public void addInfo(HealthCounterPhotoInfo info) {
        try {
            this.infoDao.create(info);
        } catch (SQLException e) {
           
        }
    }

    /**
     * Inserts when the id is new and updates otherwise, so it is the variant to use when the row
     * may already be stored.
     */
    public void saveInfo(HealthCounterPhotoInfo info) {
        try {
            this.infoDao.createOrUpdate(info);
        } catch (SQLException e) {
           
        }
    }

    /**
     * Same as addInfo.
     */
    public void add(HealthCounterPhotoInfo info) {
        addInfo(info);
    }
}
