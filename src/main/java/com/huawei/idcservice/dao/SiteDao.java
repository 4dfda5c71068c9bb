/*
 * Reads and writes Site rows through an ORMLite Dao obtained from DatabaseHelper in the
 * constructor. Queries are built from a column name and string values, chaining equality tests
 * with or for multi-value lookups. Read methods return null when the query throws, except
 * getProjectIdByName, which returns an empty string; write methods discard SQLException. Several
 * methods at the end only forward to others under different names.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Site;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class SiteDao

{

    private DatabaseHelper databaseHelper;

    private Dao<Site, Integer> dao;

    private Context context;

    public SiteDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init Dao
            dao = databaseHelper.getDao(Site.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }

    public void add(Site site)
    {
        try
        {
            dao.create(site);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    public List<Site> listAll()
    {
        try
        {
            return dao.queryForAll();
        }
        catch (SQLException e)
        {
            // Null, not an empty list, signals a failed query, so callers must check for it.
            return null;
        }
    }

    /**
     * Returns rows whose column equals constrain1, constrain2 or constrain3; the or chain yields a
     * row once even if it matches several values.
     */
    public List<Site> queryAnyOfFour(String column, String constrain1, String constrain2,
            String constrain3)
    {
        try
        {
            return dao.queryBuilder().where().eq(column, constrain1).or().eq(column, constrain2)
                    .or().eq(column, constrain3).query();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public void saveOrUpdate(Site site)
    {
        try
        {
            dao.createOrUpdate(site);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

    /**
     * Same or chain extended to six values: a row is returned if its column equals any of
     * constrain1 through constrain6.
     */
    public List<Site> queryAnyOfSeven(String column, String constrain1, String constrain2,
            String constrain3, String constrain4, String constrain5, String constrain6)
    {

        try
        {
            return dao.queryBuilder().where().eq(column, constrain1).or().eq(column, constrain2)
                    .or().eq(column, constrain3).or().eq(column, constrain4).or()
                    .eq(column, constrain5).or().eq(column, constrain6).query();
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    /**
     * Single-column equality lookup; queryByColumn and getSiteByName both go through it.
     */
    public List<Site> queryByField(String column, String constrain1)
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

    public String getProjectIdByName(String projectName)
    {

        try
        {
            // The first matching row supplies the project id; for example, two sites with the same
            // projectName give the id of whichever the database returns first.
            List<Site> list = dao.queryBuilder().where().eq("projectName", projectName).query();
            if (list != null && list.size() > 0)
            {
                return list.get(0).getProjectId();
            }
            else
            {
                // An empty string is returned both when no site matches and when the query throws.
                return "";
            }
        }
        catch (SQLException e)
        {
            return "";
        }
    }

    /** The first site with this projectName, or null when none matches or the query fails. */
    public Site getSiteByName(String projectName)
    {
        List<Site> list = queryByField("projectName", projectName);
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    public void addAll(List<Site> sites)
    {
        // A null or empty list does nothing; otherwise each site is inserted one by one, and a
        // failed insert does not stop the rest.
        if ((null != sites) && !sites.isEmpty())
        {
            for (Site tempSite : sites)
            {
                add(tempSite);
            }
        }
    }

    public void deleteAll()
    {
        try
        {
            // Loads every row first and then deletes exactly those objects by their ids.
            List<Site> list = dao.queryForAll();
            dao.delete(list);

        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    public static class Column
    {
    }

    /**
     * Same as addAll.
     */
    public void insertAll(List<Site> sites)
    {
        addAll(sites);
    }

    /**
     * Same as listAll.
     */
    public List<Site> queryAll()
    {
        return listAll();
    }

    /**
     * Same as queryByField.
     */
    public List<Site> queryByColumn(String column, String value)
    {
        return queryByField(column, value);
    }

    /**
     * Same as saveOrUpdate.
     */
    public void update(Site site)
    {
        saveOrUpdate(site);
    }

    /**
     * Same as saveOrUpdate.
     */
    public void updateSite(Site site)
    {
        saveOrUpdate(site);
    }
}
