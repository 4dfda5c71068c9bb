/*
 * Inserts or upserts SurveyPhotoInfo rows via an ORMLite Dao that the constructor takes from
 * DatabaseHelper; both write methods catch SQLException and return normally.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class SurveyPhotoInfoDao

{

    private DatabaseHelper databaseHelper;
    private Dao<SurveyPhotoInfo, Integer> dao;
    private Context context;

    public SurveyPhotoInfoDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);
            // init Dao
            dao = databaseHelper.getDao(SurveyPhotoInfo.class);
        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }

    public void add(SurveyPhotoInfo info)
    {
        try
        {
            // create always attempts a fresh insert, while saveOrUpdate below first checks for a
            // row with the same id.
            dao.create(info);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    public void saveOrUpdate(SurveyPhotoInfo info)
    {
        try
        {
            // Chooses update or insert by whether the object's id is already in the table.
            dao.createOrUpdate(info);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }
}
