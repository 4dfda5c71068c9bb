/*
 * Stores PhotoInfo rows through an ORMLite Dao fetched once in the constructor from
 * DatabaseHelper. Insert, delete and create-or-update each wrap a single Dao call and discard any
 * SQLException, so callers get no signal of failure. The quality-patrol and start-up step DAOs use
 * add to attach photos after setting each photo's father step.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.PhotoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class PhotoInfoDao

{

    private DatabaseHelper databaseHelper;
    private Dao<PhotoInfo, Integer> photoInfoDao;
    private Context context;

    public PhotoInfoDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init Dao
            photoInfoDao = databaseHelper.getDao(PhotoInfo.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            photoInfoDao = null;
        }
    }

    public void add(PhotoInfo photoInfo)
    {
        try
        {
            photoInfoDao.create(photoInfo);
        }
        catch (SQLException e)
        {
            // ignore it

        }
    }

    public void delete(PhotoInfo result)
    {
        try
        {
            // Deletes by the object's id field, so the object must carry the id it was given when
            // stored.
            photoInfoDao.delete(result);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    /**
     * if exist, update it or save it
     * 
     * @param photoInfo the photo info to save
     */
    public void saveOrUpdate(PhotoInfo photoInfo)
    {
        try
        {
            photoInfoDao.createOrUpdate(photoInfo);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

}
