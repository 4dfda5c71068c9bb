/*
 * Persists CreateSiteInfoOne rows in the local database through an ORMLite Dao that the
 * constructor fetches from the shared DatabaseHelper instance. Every operation passes its argument
 * straight to that Dao. Each one catches SQLException and passes the exception message to the log
 * helper. Writes give no result, so callers cannot tell whether they took effect. The field query
 * returns matching rows, or null after a logged error. queryByPair is a plain alias for
 * queryByField.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.check.CreateSiteInfoOne;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 录站第二步站点信息Dao
 * 
 * 
 */
public class CreateSiteTwoStepOneDao {
    /**
     * dao
     */
    private Dao<CreateSiteInfoOne, Integer> dao;
    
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
    public CreateSiteTwoStepOneDao(Context context) {
        super();
        this.context = context;
        try {
            // When this lookup throws SQLException, both fields stay null; the methods below use
            // dao without checking it, so they need this step to have succeeded.
            databaseHelper = DatabaseHelper.getInstance(this.context);
            dao = databaseHelper.getDao(CreateSiteInfoOne.class);
        } catch (SQLException e) {
            databaseHelper = null;
            dao = null;
        }
    }
    
    /**
     * 插入数据
     */
    public void insert(CreateSiteInfoOne csio) {
        try {
            // The error is logged and swallowed, so a failed insert is invisible to the caller.
            dao.create(csio);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }
    }
    
    /**
     * 删除表中数据 
     * 注意：参数直接是对象
     */
    public void delete(CreateSiteInfoOne csio) {
        try {
            // ORMLite removes the stored row carrying this object's id.
            dao.delete(csio);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }
    }
    
    /**
     * 修改表数据，不存在则插入总方法 注意：参数直接是对象
     */
    public void saveOrUpdate(CreateSiteInfoOne csio) {
        try {
            // Inserts the object if its id is new or unset, otherwise overwrites the stored row
            // with the same id.
            dao.createOrUpdate(csio);
        } catch (SQLException e) {
            Log.d("", e.getMessage());
        }        
    }
    
    /**
     * 按字段名和字段值查询，出错时返回null
     */
    public List<CreateSiteInfoOne> queryByField(String fieldName, String fieldContent) {
        List<CreateSiteInfoOne> list = null;
        try {
            QueryBuilder<CreateSiteInfoOne, Integer> queryBuilder = dao.queryBuilder();
            Where<CreateSiteInfoOne, Integer> where = queryBuilder.where();
            where.eq(fieldName, fieldContent);
            // Yields each row whose fieldName column equals fieldContent; an empty list means
            // nothing matched.
            list = where.query();
            
        } catch (SQLException e) {
            // Logs the failure and returns null, so callers must separate this null from an empty
            // result.
            Log.d("", e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Same as queryByField.
     */
    public List<CreateSiteInfoOne> queryByPair(String fieldName, String fieldContent) {
        return queryByField(fieldName, fieldContent);
    }
}
