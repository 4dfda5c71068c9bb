/*
 * Inserts or updates MaintainSettingPhotoInfo rows through an ORMLite DAO obtained once in the
 * constructor, ignoring SQL errors.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.MaintainSettingPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 例行维护设置图片信息DAO
 */
public class MaintainSettingPhotoInfoDao {
    private DatabaseHelper databaseHelper;
    private Dao<MaintainSettingPhotoInfo, Integer> infoDao;
    private Context context;

    /**
     * A SQLException from getDao is absorbed, leaving databaseHelper and infoDao null.
     */
    public MaintainSettingPhotoInfoDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.infoDao = databaseHelper.getDao(MaintainSettingPhotoInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.infoDao = null;
        }
    }

    /**
     * Inserts when the id is new, otherwise updates the stored row; SQL errors are swallowed
     * without any return value.
     */
    public void saveInfo(MaintainSettingPhotoInfo info) {
        try {
            this.infoDao.createOrUpdate(info);
        } catch (SQLException e) {
           
        }
    }
}
