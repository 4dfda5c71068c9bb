/*
 * Keeps CreateSiteTwoStep rows in the local database through an ORMLite Dao that the constructor
 * obtains from the shared DatabaseHelper instance. Insert, delete and save each pass the object
 * straight to that Dao and catch any SQLException. Insert and save pass the exception message to
 * the log helper, while delete drops it silently. Lookups use one column-equals-value filter and
 * yield null on failure, and queryByPair simply delegates to queryByField.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.check.CreateSiteTwoStep;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 录站第二步Dao
 * 
 * 
 */
public class CreateSiteTwoDao {
    /**
     * dao
     */
    private Dao<CreateSiteTwoStep, Integer> dao;
    
    /**
     * context
     */
    private Context context;
    
    /**
     * databaseHelper
     */
    private DatabaseHelper databaseHelper;
    
    /**
     * 构造函数
     */
    public CreateSiteTwoDao(Context context) {
        super();
        this.context = context;
        try {
            // On SQLException the helper and dao are set to null; later methods call dao directly
            // and so depend on this lookup having worked.
            databaseHelper = DatabaseHelper.getInstance(this.context);
            dao = databaseHelper.getDao(CreateSiteTwoStep.class);
        } catch (SQLException e) {
            databaseHelper = null;
            dao = null;
        }
    }
    
    /**
     * 插入数据
     */
    public void insert(CreateSiteTwoStep csid) {
        try {
            // ORMLite adds a new row for the object; an error is only logged and the caller
            // continues.
            dao.create(csid);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }
    }
    
    /**
     * 删除表中数据 
     * 注意：参数直接是对象
     */
    public void delete(CreateSiteTwoStep csid) {
        try {
            // The row is matched by the object's id; unlike insert and save, a failure here is not
            // logged.
            dao.delete(csid);
        } catch (SQLException e) {
            
        }
    }
    
    /**
     * 修改表数据，不存在则插入总方法 注意：参数直接是对象
     */
    public void saveOrUpdate(CreateSiteTwoStep csid) {
        try {
            // Updates the row with the object's id if one exists, otherwise inserts it.
            dao.createOrUpdate(csid);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }        
    }
    
    /**
     * 按字段名和字段值查询，出错时返回null
     */
    public List<CreateSiteTwoStep> queryByField(String fieldName, String fieldContent) {
        List<CreateSiteTwoStep> list = null;
        try {
            QueryBuilder<CreateSiteTwoStep, Integer> queryBuilder = dao.queryBuilder();
            Where<CreateSiteTwoStep, Integer> where = queryBuilder.where();
            where.eq(fieldName, fieldContent);
            // The result holds all rows whose fieldName column equals fieldContent, so an empty
            // list means no match; the catch below turns a database error into null.
            list = where.query();
            
        } catch (SQLException e) {
            return null;
        }
        return list;
    }

    /**
     * Same as queryByField.
     */
    public List<CreateSiteTwoStep> queryByPair(String fieldName, String fieldContent) {
        return queryByField(fieldName, fieldContent);
    }
}
