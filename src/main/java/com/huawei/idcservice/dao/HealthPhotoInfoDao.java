/*
 * Inserts or updates HealthPhotoInfo rows through an ORMLite DAO obtained once in the constructor,
 * ignoring SQL errors.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.HealthPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 健康检查图片信息DAO
 */
public class HealthPhotoInfoDao {
    private DatabaseHelper databaseHelper;

    private Dao<HealthPhotoInfo, Integer> infoDao;

    private Context context;

    /**
     * If getDao throws, the helper and the DAO are nulled, while context stays set.
     */
    public HealthPhotoInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.infoDao = databaseHelper.getDao(HealthPhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.infoDao = null;
        }
    }

    /**
     * createOrUpdate inserts a new id and updates an existing one. A failure leaves the table
     * unchanged with no signal.
     */
    public void saveInfo(HealthPhotoInfo info) {
        try {
            this.infoDao.createOrUpdate(info);
        } catch (SQLException e) {
           
        }
    }
}
