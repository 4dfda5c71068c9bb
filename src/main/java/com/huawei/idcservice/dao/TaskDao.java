/*
 * Wraps an ORMLite Dao for Task rows with insert, upsert, delete and several filtered queries.
 * Every query method returns null when ORMLite throws a SQLException, so callers must tell null
 * (failure) apart from an empty list (no match). Write methods return nothing in either case.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Task;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * 任务体dao层 <p>
 * 
 * 提供对任务的基本CRUD操作
 * 
 */
public class TaskDao {
   
    /**
     * Stays null when the constructor's lookup throws.
     */
    private Dao<Task, Integer> taskDao;
    
    private DatabaseHelper databaseHelper;
    
    /**
     * Fetches the shared DatabaseHelper and its Task Dao; unlike the survey DAOs, no context is
     * kept.
     */
    public TaskDao(Context context){
        try {
            databaseHelper = DatabaseHelper.getInstance(context);
            taskDao = databaseHelper.getDao(Task.class);
        } catch (SQLException e) {
            
        }
    }
    
    /**
     * 新添加一个任务
     * @param task
     *            任务
     */
    public void saveTask(Task task){
        try {
            taskDao.create(task);
        } catch (SQLException e) {
       
        }
    }
    
    /**
     * 如果数据不存在则添加，如果已经存在，则更新
     * @param task
     */
    public void saveOrUpdateTask(Task task){
        try {
            taskDao.createOrUpdate(task);
        } catch (SQLException e) {
        }
    }
    
    /**
     * 根据任务类型、任务所属站点、任务名称、任务设备以及设备sn码查询任务
     * @param type
     *            任务类型
     * @param siteName
     *            任务所属站点名称
     * @param devices
     *            任务设备
     * @param taskName
     *            任务名称
     * @param devSN
     *            设备sn码
     * @return 任务列表，查询失败时为null
     */
    public List<Task> findTasksByDetails(String type, String siteName,
            String devices, String taskName, String devSN){
        try {
            // All five columns must equal the given values, joined with AND.
            List<Task> tasks = taskDao.queryBuilder().where().eq("type", type).and()
                    .eq("siteName", siteName).and().eq("taskName", taskName).and().eq("devices", devices)
                    .and().eq("devSN", devSN).query();
            return tasks;
        } catch (SQLException e) {
            return null;
        }
    }
    
    /**
     * 根据任务类型、任务所属站点以及任务名称查询任务
     * @param type 任务类型
     * @param siteName 任务所属站点名称
     * @param taskName 任务名称
     * @return 任务
     */
    public List<Task> findTasksByTypeSiteAndTaskName(String type,
            String siteName, String taskName){
        try {
            // Same filter as findTasksByDetails without devices and devSN, so it can return tasks
            // for several devices.
            List<Task> tasks = taskDao.queryBuilder().where().eq("type", type).and()
                    .eq("siteName", siteName).and().eq("taskName", taskName).query();
            return tasks;
        } catch (SQLException e) {
            return null;
        }
    }
    
    /**
     * 根据站点和服务名称按创建时间降序查询任务，isLimit为true时最多返回5个
     * @param siteName
     * @param serviceName
     * @param isLimit
     * @return 任务列表，查询失败时为null
     */
    public List<Task> findRecentTasksBySite(String siteName, String serviceName, boolean isLimit) {
        // Both branches sort by createTime descending so the newest tasks come first. The limited
        // branch keeps only the first 5 rows, so 12 matches give the 5 newest.
        if (isLimit) {
            try {
                List<Task> tasks = taskDao.queryBuilder().orderBy("createTime", false).limit(5L).where()
                        .eq("siteName", siteName).and().eq("serviceName", serviceName).query();
                return tasks;
            } catch (SQLException e) {
                return null;
            }
        } else {
            try {
                List<Task> tasks = taskDao.queryBuilder().orderBy("createTime", false).where()
                        .eq("siteName", siteName).and().eq("serviceName", serviceName).query();
                return tasks;
            } catch (SQLException e) {
                return null;
            }
        }
        
    }
    
    /**
     * 根据id删除相应任务
     * @param id
     */
    public void deleteTask(int id){
        try {
            // Deletes by primary key; an id that matches no row is not an error.
            taskDao.deleteById(id);
        } catch (SQLException e) {
        }
    }
    
    /**
     * 降序获取所有任务
     * @return 任务列表，查询失败时为null
     */
    public List<Task> findAllTasks() {
        try {
            // No filter: every task, newest createTime first.
            return taskDao.queryBuilder().orderBy("createTime", false).query();
        } catch (SQLException e) {
            return null;
        }
    }
}
