/*
 * Stores and reads Device rows through an ORMLite DAO that the constructor gets from
 * DatabaseHelper.getInstance. Each method wraps one DAO call and absorbs SQLException. Writes
 * return quietly on failure, and queries return null, so callers cannot tell a failed query from
 * one that found nothing unless they check for null.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Device;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 设备信息数据DAO
 */
public class DeviceDao {
    private DatabaseHelper databaseHelper;

    private Dao<Device, Integer> deviceDao;

    /**
     * If getDao throws, both fields are set to null and the exception is not passed on, so the
     * object is still built.
     */
    public DeviceDao(Context context) {
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            this.deviceDao = this.databaseHelper.getDao(Device.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.deviceDao = null;
        }
    }
    
    /**
     * A failed insert, for example one with a duplicate id, is dropped with no signal to the
     * caller.
     */
    public void addDevice(Device device) {
        try {
            this.deviceDao.create(device);
        } catch (SQLException e) {
           
        }
    }

    public List<Device> findByBelongSitename(String belongSitename) {
        try {
            // Sorts descending because the ascending flag is false, so the newest factoryTime
            // comes first among rows whose belongSitename matches exactly.
            return deviceDao.queryBuilder().orderBy("factoryTime", false).where().eq("belongSitename", belongSitename).query();
        } catch (SQLException e) {
            return null;
        }
    }

    public List<Device> findBySiteRegionName(String siteRegionName) {
        try {
            // Works like findByBelongSitename, but orders by createTime and filters on
            // siteRegionName.
            return deviceDao.queryBuilder().orderBy("createTime", false).where().eq("siteRegionName", siteRegionName).query();
        } catch (SQLException e) {
            return null;
        }
    }

    public void deleteById(int deviceId) {
        try {
            this.deviceDao.deleteById(deviceId);
        } catch (SQLException e) {
           
        }
    }
}
