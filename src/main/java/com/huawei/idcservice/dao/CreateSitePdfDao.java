/*
 * Stores and reads CreateSitePdf rows in the local database through an ORMLite Dao that the
 * constructor takes from the shared DatabaseHelper instance. Each write method hands the object
 * straight to that Dao and catches SQLException without any log, so a caller never learns that a
 * write failed. Queries build a single equality filter and return null when the database reports
 * an error. queryByPair only forwards to queryByField.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 录站结束pdf信息本地数据库DAO
 * 
 * 
 */
public class CreateSitePdfDao {
    /**
     * dao
     */
    private Dao<CreateSitePdf, Integer> dao;
    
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
    public CreateSitePdfDao(Context context) {
        super();
        this.context = context;
        // If the helper or Dao lookup throws SQLException, both fields are set to null; the other
        // methods use dao without a check, so they rely on this lookup succeeding.
        try {
            databaseHelper = DatabaseHelper.getInstance(this.context);
            dao = databaseHelper.getDao(CreateSitePdf.class);
        } catch (SQLException e) {
            databaseHelper = null;
            dao = null;
        }
    }
    
    /**
     * 插入数据
     */
    public void insert(CreateSitePdf createSitePdfobj) {
        try {
            // A failed insert leaves the table unchanged and gives the caller no return value or
            // exception.
            dao.create(createSitePdfobj);
        } catch (SQLException e) {
            
        }
    }
    
    /**
     * 删除表中数据 注意：参数直接是对象
     */
    public void delete(CreateSitePdf createSitePdfobj) {
        try {
            // ORMLite deletes by the object's id, so only the id of the argument has to match the
            // stored row.
            dao.delete(createSitePdfobj);
        } catch (SQLException e) {
            
        }
    }
    
    /**
     * 修改表数据，不存在则插入总方法 注意：参数直接是对象
     */
    public void saveOrUpdate(CreateSitePdf createSitePdfobj) {
        try {
            // ORMLite inserts when the id is unset or not yet stored, and updates the existing row
            // otherwise.
            dao.createOrUpdate(createSitePdfobj);
        }
        catch (SQLException se) {
            
        }        
    }
    
    /**
     * 按字段名和字段值查询，出错时返回null
     */
    public List<CreateSitePdf> queryByField(String fieldName, String fieldContent) {
        List<CreateSitePdf> list = null;
        try {
            QueryBuilder<CreateSitePdf, Integer> queryBuilder = dao.queryBuilder();
            Where<CreateSitePdf, Integer> where = queryBuilder.where();
            where.eq(fieldName, fieldContent);
            // Returns every row whose column fieldName equals fieldContent; an empty list means no
            // match, while null means the query threw.
            list = where.query();
            
        } catch (SQLException e) {
            return null;
        }
        return list;
    }

    /**
     * Same as queryByField.
     */
    public List<CreateSitePdf> queryByPair(String fieldName, String fieldContent) {
        return queryByField(fieldName, fieldContent);
    }
}
