/*
 * Writes and reads FaultCollection rows through an ORMLite DAO obtained in the constructor. Only
 * addCollection reports failure, through its boolean. The other writers swallow SQLException, and
 * getAllCollections returns null on error.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.FaultCollection;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 故障采集数据DAO
 */
public class FaultCollectionDao {
    private DatabaseHelper databaseHelper;

    private Dao<FaultCollection, Integer> collectionDao;

    public FaultCollectionDao(Context context) {
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            this.collectionDao = databaseHelper.getDao(FaultCollection.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.collectionDao = null;
        }
    }

    /**
     * Returns true only when create completed without a SQLException.
     */
    public boolean addCollection(FaultCollection collection) {
        try {
            this.collectionDao.create(collection);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * ORMLite's createOrUpdate inserts when the id is not yet stored and updates the row
     * otherwise. Errors are ignored.
     */
    public void saveCollection(FaultCollection collection) {
        try {
            this.collectionDao.createOrUpdate(collection);
        } catch (SQLException e) {
           
        }
    }

    public List<FaultCollection> getAllCollections() {
        try {
            // Returns every row, newest dateTime first, with no filter.
            return collectionDao.queryBuilder().orderBy("dateTime", false).query();
        } catch (SQLException e) {
            return null;
        }
    }

    public void deleteById(int collectionId) {
        try {
            this.collectionDao.deleteById(collectionId);
        } catch (SQLException e) {
           
        }
    }
}
