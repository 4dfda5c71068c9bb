package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.StockExport;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite access to StockExport rows keyed by Integer. Write errors are swallowed and never reach
 * the caller.
 */
public class StockExportDao

{

    private DatabaseHelper databaseHelper;
    private Dao<StockExport, Integer> dao;

    public StockExportDao(Context context)
    {
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(context);

            // init Dao
            dao = databaseHelper.getDao(StockExport.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }

    public void add(StockExport stock)
    {
        try
        {
            dao.create(stock);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    /**
     * if exist, update it or save it
     * 
     * @param stock the export to save
     */
    public void saveOrUpdate(StockExport stock)
    {
        try
        {
            dao.createOrUpdate(stock);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

    /**
     * Removes the row with this id. A missing id or a failed delete gives the caller nothing to
     * check.
     */
    public void deleteById(int id)
    {
        try
        {
            dao.deleteById(id);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

    /**
     * return the StockExport list with the given file name
     * 
     * @param fileName the file name to match
     * @return the matching exports, or null on error
     */
    public List<StockExport> queryByFileName(String fileName)
    {
        try
        {
            // When nothing matches, the result is an empty list, which is distinct from the null
            // returned on error.
            return dao.queryBuilder().where().eq("fileName", fileName).query();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

}
