/*
 * Looks up the DatabaseHelper for the given context and asks it for the ORMLite Dao of
 * StartUpCounterPhotoInfo when constructed; if either call throws SQLException, the helper field
 * is set back to null.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.StartUpCounterPhotoInfo;

import java.sql.SQLException;

public class StartUpCounterPhotoInfoDao

{

    private DatabaseHelper databaseHelper;
    private Context context;

    public StartUpCounterPhotoInfoDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);
            // init Dao
            databaseHelper.getDao(StartUpCounterPhotoInfo.class);
        }
        catch (SQLException e)
        {
            databaseHelper = null;
        }
    }

}
