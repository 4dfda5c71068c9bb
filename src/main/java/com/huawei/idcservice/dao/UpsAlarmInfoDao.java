/*
 * Stores and clears DeviceAlarmInfo records in one ORMLite table. Saving inserts one alarm,
 * finding returns every row, and deleting empties the table. deleteAll and getAlarmInfoList only
 * forward to the longer-named methods, so both names behave the same.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * ups上报的告警信息处理
 * 
 * 
 */
public class UpsAlarmInfoDao {
  
    /**
     * 上下文
     */
    private Context context;
    
    /**
     * 数据库
     */
    private DatabaseHelper databaseHelper;
    
    private Dao<DeviceAlarmInfo, Integer> deviceAlarmInfoDao;
    
    public UpsAlarmInfoDao(Context context) {
        this.context = context;

        try {
            databaseHelper = DatabaseHelper.getInstance(this.context);
            deviceAlarmInfoDao = databaseHelper.getDao(DeviceAlarmInfo.class);

        } catch (SQLException e) {

        }
    }
    
    /**
     * 保存一条告警信息
     * @param alarm
     */
    public void saveAlarmInfo(DeviceAlarmInfo alarm){
        try {
            // A failed insert is logged with its exception, and the alarm is not stored.
            deviceAlarmInfoDao.create(alarm);
        } catch (SQLException e) {
            Log.e("UpsAlarmInfoDao", "saveAlarmInfo failed", e);
        }
    }
    
    
    /**
     * 获取所有的告警信息
     * @return 告警列表，查询失败时为null
     */
    public List<DeviceAlarmInfo> findAllAlarmInfos(){
        try {
            // Returns null, not an empty list, when the query throws.
            return deviceAlarmInfoDao.queryForAll();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * 清空所有的告警
     */
    public void deleteAllAlarmInfos() {
        try {
            // A DeleteBuilder with no where clause deletes every row in the table.
            DeleteBuilder<DeviceAlarmInfo, Integer> deleteBuilder = deviceAlarmInfoDao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
        }
    }
   
    
    

    /**
     * Same as deleteAllAlarmInfos.
     */
    public void deleteAll() {
        deleteAllAlarmInfos();
    }

    /**
     * Same as findAllAlarmInfos.
     */
    public List<DeviceAlarmInfo> getAlarmInfoList() {
        return findAllAlarmInfos();
    }
}
