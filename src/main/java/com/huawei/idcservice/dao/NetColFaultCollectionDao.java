/*
 * Stores NetColFaultCollection rows and lists them per device string. The listing also prunes rows
 * whose file no longer exists on disk. addCollection reports failure through a boolean, the
 * listing returns null on failure, and the other writers swallow SQLException.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.NetColFaultCollection;
import com.huawei.idcservice.util.CheckFileUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 故障采集数据DAO
 */
public class NetColFaultCollectionDao {
    private DatabaseHelper databaseHelper;

    private Dao<NetColFaultCollection, Integer> collectionDao;

    public NetColFaultCollectionDao(Context context) {
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            this.collectionDao = databaseHelper.getDao(NetColFaultCollection.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.collectionDao = null;
        }
    }

    /**
     * Returns true only when create completed without a SQLException.
     */
    public boolean addCollection(NetColFaultCollection collection) {
        try {
            this.collectionDao.create(collection);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public void saveCollection(NetColFaultCollection collection) {
        try {
            this.collectionDao.createOrUpdate(collection);
        } catch (SQLException e) {
           
        }
    }

    /**
     * Reads rows whose devices column equals the argument, newest dateTime first. Rows with an
     * existing file are returned, and rows whose file is gone are deleted from the table. So this
     * read also changes stored data.
     */
    public List<NetColFaultCollection> getCollectionsByDevices(String devices) {
        List<NetColFaultCollection> items = new ArrayList<NetColFaultCollection>();
        try {
            List<NetColFaultCollection> fcs = collectionDao.queryBuilder().orderBy("dateTime", false).where().eq("devices", devices).query();
            for(NetColFaultCollection collection : fcs){
                // If validateFile throws FileNotFoundException, the whole call returns null and
                // drops the rows kept so far. Rows deleted before that point stay deleted.
                File file = CheckFileUtils.validateFile(collection.getFilePath());
                if(file.exists()){
                    items.add(collection);
                }else {
                    // A stale row is removed immediately rather than after the loop. This is fine
                    // because fcs is an already fetched list, not a live cursor.
                    deleteById(collection.getNetcolfaultcollectionId());
                }
            }
            return items;
        } catch (SQLException e) {
            // A query or delete-free failure yields null here, which differs from an empty list
            // meaning no rows matched.
            return null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void deleteById(int collectionId) {
        try {
            this.collectionDao.deleteById(collectionId);
        } catch (SQLException e) {
           
        }
    }

    /**
     * Same as getCollectionsByDevices.
     */
    public List<NetColFaultCollection> queryByDevice(String devices) {
        return getCollectionsByDevices(devices);
    }

    /**
     * Same as saveCollection.
     */
    public void update(NetColFaultCollection collection) {
        saveCollection(collection);
    }
}
