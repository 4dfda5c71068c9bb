/*
 * Saves QualityCounterPhotoInfo rows with ORMLite's createOrUpdate, using a Dao obtained from
 * DatabaseHelper at construction; a failed lookup leaves both fields null and save failures are
 * swallowed.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.QualityCounterPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class QualityCounterPhotoInfoDao
{
    private DatabaseHelper databaseHelper;
    private Context context;
    private Dao<QualityCounterPhotoInfo, Integer> dao;

    public QualityCounterPhotoInfoDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);
            // init Dao
            dao = databaseHelper.getDao(QualityCounterPhotoInfo.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }
    
    /**
     * createOrUpdate inserts when the object's id is absent or not found in the table, and
     * otherwise updates that row.
     */
    public void saveOrUpdate(QualityCounterPhotoInfo photo){
        try
        {
            dao.createOrUpdate(photo);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }
}
