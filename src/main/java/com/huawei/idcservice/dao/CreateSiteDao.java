/*
 * Creates, deletes and queries site records, mostly by ANDed equality tests on columns named by
 * the caller. The save methods log the message of a failing SQLException, while delete drops it
 * silently. Every query returns null on a SQLException, so null signals an error rather than no
 * matching rows. queryByField and updateSite simply forward to the matching methods.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CreateSiteDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<CreateSiteInfo, Integer> createSiteDao = null;

    public CreateSiteDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.createSiteDao = databaseHelper.getDao(CreateSiteInfo.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.createSiteDao = null;
        }
    }

    public void saveSiteInfo(CreateSiteInfo createSite) {
        try {
            // create always tries to add a new row; saveOrUpdateSiteInfo updates an existing row
            // with the same id instead.
            createSiteDao.create(createSite);
        } catch (SQLException e) {
            // The exception message is logged with an empty tag.
            Log.d("", e.getMessage());
        }
    }

    public void deleteSiteInfo(CreateSiteInfo createSite) {
        try {
            createSiteDao.delete(createSite);
        } catch (SQLException e) {

        }
    }

    public void saveOrUpdateSiteInfo(CreateSiteInfo createSite) {
        try {
            createSiteDao.createOrUpdate(createSite);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * Column names are used exactly as given. For ("a","1","b","2","c","3") the query matches rows
     * where a equals 1, b equals 2 and c equals 3.
     */
    public List<CreateSiteInfo> queryByThreePairs(String column,
            String value, String column2, String value2, String column3,
            String value3) {
        try {
            return createSiteDao.queryBuilder().where().eq(column, value)
                    .and().eq(column2, value2).and().eq(column3, value3)
                    .query();
        } catch (SQLException e) {
            return null;
        }
    }

    public List<CreateSiteInfo> queryByTwoPairs(String column,
            String value, String column2, String value2) {
        try {
            return createSiteDao.queryBuilder().where().eq(column, value)
                    .and().eq(column2, value2).query();
        } catch (SQLException e) {
            return null;
        }
    }

    public List<CreateSiteInfo> queryByFourPairs(String column,
            String value, String column2, String value2, String column3,
            String value3, String column4, String value4) {
        try {
            return createSiteDao.queryBuilder().where().eq(column, value)
                    .and().eq(column2, value2).and().eq(column3, value3)
                    .and().eq(column4, value4).query();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * A single equality test: returns every row whose column equals value.
     */
    public List<CreateSiteInfo> queryByPair(String column, String value) {
        try {
            return createSiteDao.queryBuilder().where().eq(column, value)
                    .query();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Same as queryByPair.
     */
    public List<CreateSiteInfo> queryByField(String column, String value) {
        return queryByPair(column, value);
    }

    /**
     * Same as saveOrUpdateSiteInfo.
     */
    public void updateSite(CreateSiteInfo createSite) {
        saveOrUpdateSiteInfo(createSite);
    }
}
