/*
 * Inserts or updates HealthSettingPhotoInfo rows through an ORMLite DAO obtained once in the
 * constructor, ignoring SQL errors.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.HealthSettingPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 健康检查设置图片信息DAO
 */
public class HealthSettingPhotoInfoDao {
    private DatabaseHelper databaseHelper;
    private Dao<HealthSettingPhotoInfo, Integer> infoDao;
    private Context context;

    /**
     * A SQLException from getDao leaves databaseHelper and infoDao null instead of propagating.
     */
    public HealthSettingPhotoInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.infoDao = databaseHelper.getDao(HealthSettingPhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.infoDao = null;
        }
    }

    /**
     * Inserts when the id is new, otherwise updates; a SQLException is dropped silently.
     */
    public void saveInfo(HealthSettingPhotoInfo info) {
        try {
            this.infoDao.createOrUpdate(info);
        } catch (SQLException e) {
           
        }
    }
}
