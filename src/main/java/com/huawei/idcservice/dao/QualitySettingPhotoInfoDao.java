/*
 * Provides create-or-update storage for QualitySettingPhotoInfo via an ORMLite Dao that the
 * constructor requests from DatabaseHelper; a failed request leaves the helper and Dao fields
 * null.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.QualitySettingPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class QualitySettingPhotoInfoDao

{

    private DatabaseHelper databaseHelper;
    private Dao<QualitySettingPhotoInfo, Integer> dao;
    private Context context;

    public QualitySettingPhotoInfoDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);
            // init Dao
            dao = databaseHelper.getDao(QualitySettingPhotoInfo.class);
        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }
    
    /**
     * ORMLite's createOrUpdate picks insert or update by the object's id; errors are caught and
     * discarded, so the call returns normally either way.
     */
    public void saveOrUpdate(QualitySettingPhotoInfo info){
        try
        {
            dao.createOrUpdate(info);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

}
