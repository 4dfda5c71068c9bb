/*
 * Inserts or updates MaintainCounterPhotoInfo rows through an ORMLite DAO obtained once in the
 * constructor, ignoring SQL errors.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.MaintainCounterPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 例行维护设备计数器图片信息DAO
 */
public class MaintainCounterPhotoInfoDao {
    private DatabaseHelper databaseHelper;
    private Dao<MaintainCounterPhotoInfo, Integer> infoDao;
    private Context context;

    /**
     * On a SQLException from getDao, the helper and the DAO are set to null and construction still
     * completes.
     */
    public MaintainCounterPhotoInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.infoDao = databaseHelper.getDao(MaintainCounterPhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.infoDao = null;
        }
    }

    /**
     * Inserts a new id or updates the stored row; any SQL failure is swallowed and the caller gets
     * no result.
     */
    public void saveInfo(MaintainCounterPhotoInfo info) {
        try {
            this.infoDao.createOrUpdate(info);
        } catch (SQLException e) {
           
        }
    }
}
