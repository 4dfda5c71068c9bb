/*
 * Generic ORMLite access for any entity type: the constructor asks DatabaseHelper for the Dao of
 * the given class, and add and delete pass objects straight to it, swallowing any SQLException.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class PhotoBaseDao<T>

{

    private Dao<T, Integer> dao;

    public PhotoBaseDao(Context context, Class<T> clazz)
    {
        try
        {
            // init DatabaseHelper
            // init Dao
            dao = DatabaseHelper.getInstance(context).getDao(clazz);
        }
        catch (SQLException e)
        {
            dao = null;
        }

    }

    public void add(T photoInfo)
    {
        try
        {
            // Inserts one row; ORMLite writes a generated id back into the object when the entity
            // declares one.
            dao.create(photoInfo);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    public void delete(T result)
    {
        try
        {
            dao.delete(result);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

}
