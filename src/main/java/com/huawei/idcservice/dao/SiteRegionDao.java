/*
 * Stores SiteRegion rows and looks them up by the belongSitename column, alone or together with
 * serviceName. The ORMLite Dao comes from DatabaseHelper in the constructor and is null if that
 * lookup throws; writes drop SQLException, and reads return null on failure.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class SiteRegionDao
{
    private Context context;

    private DatabaseHelper databaseHelper;

    private Dao<SiteRegion, Integer> dao;

    public SiteRegionDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init Dao
            dao = databaseHelper.getDao(SiteRegion.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }

    public void add(SiteRegion siteRegion)
    {
        try
        {
            dao.create(siteRegion);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }
    
    public List<SiteRegion> queryByBelongSiteAndService(String belong, String serviceName)
    {
        try
        {
            // Both conditions must hold: belongSitename equals belong and serviceName equals the
            // given service name.
            List<SiteRegion> sites = dao.queryBuilder().where().eq("belongSitename", belong).and().eq("serviceName", serviceName).query();

            // An empty result is turned into null, so null means either no match or a failed
            // query, never an empty list.
            if (sites != null && sites.size() > 0)
            {
                return sites;
            }
            else
            {
                return null;
            }

        }
        catch (SQLException e)
        {
            // The exception message is logged at debug level before null is returned.
            Log.d("", e.getMessage());
            return null;
        }
    }

    public List<SiteRegion> listAll()
    {
        try
        {
            return dao.queryForAll();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public List<SiteRegion> queryByBelongSitename(String belongSiteName)
    {
        // Delegates to queryByField, so unlike queryByBelongSiteAndService it returns an empty
        // list when nothing matches.
        return queryByField("belongSitename", belongSiteName);
    }

    public void saveOrUpdate(SiteRegion siteRegion)
    {
        try
        {
            dao.createOrUpdate(siteRegion);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

    public List<SiteRegion> queryByField(String column, String constrain1)
    {

        try
        {
            return dao.queryBuilder().where().eq(column, constrain1).query();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public void deleteById(int id)
    {
        try
        {
            // Deletes the row with this primary key; an unknown id or an error leaves the table
            // unchanged with nothing reported.
            dao.deleteById(id);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

}
