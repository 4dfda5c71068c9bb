/*
 * Persists survey tasks and finds them by the task id they reference. saveTask inserts the task,
 * then hands each of its steps to SurveyStepDao.saveStep, which carries the cascade down to
 * surveys and sub-steps. The context and databaseHelper fields come from BaseDao and are filled by
 * the constructor.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.domain.SurveyTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 
 * 勘察任务dao层 <p>
 * 
 * 提供对勘察任务的保存和查询操作
 * 
 */
public class SurveyTaskDao extends BaseDao {
    /**
     * 勘察任务dao
     */
    protected Dao<SurveyTask, Integer> surveyTaskDao;

    
    public SurveyTaskDao(Context context){
        this.context = context;
        try {
            databaseHelper = DatabaseHelper.getInstance(context);
            surveyTaskDao = databaseHelper.getDao(SurveyTask.class);
        } catch (SQLException e) {
            databaseHelper = null;
            surveyTaskDao = null;
        }
    }
    
    /**
     * 新添加一个勘察任务
     * @param task
     *            勘察任务
     */
    public void saveTask(SurveyTask task){
        try {
            surveyTaskDao.create(task);
            // The collection holds steps despite its local name. Each step is linked to the task
            // before saving so its row points at the new task.
            Collection<SurveyStep> surveyTasks = task.getSurveyStep();
            if (null != surveyTasks && !surveyTasks.isEmpty()) {
                SurveyStepDao surveyStepDao = new SurveyStepDao(context);
                for (SurveyStep step : surveyTasks) {
                    step.setSurveyTask(task);
                    surveyStepDao.saveStep(step);
                }
            }
        } catch (SQLException e) {

        }
    }
    
    
    /**
     * 如果数据不存在则添加，如果已经存在，则更新
     * @param task
     */
    public void saveOrUpdateTask(SurveyTask task){
        try {
            surveyTaskDao.createOrUpdate(task);
        } catch (SQLException e) {
        }
    }
    
    /**
     * 通过taskId查找勘察任务
     * @param taskId 任务id
     * @return 勘察任务
     */
    public SurveyTask findByTaskId(int taskId){
        List<SurveyTask> tasks;
        try {
            // Matches on the task_taskId column. When several rows match, only the first one
            // returned is used; no match and a SQLException both give null.
            tasks = surveyTaskDao.queryBuilder().where().eq("task_taskId", taskId).query();
        } catch (SQLException e) {
            return null;
        }
        if (null != tasks && !tasks.isEmpty()) {
            return tasks.get(0);
        }else{
            return null;
        }
    }
}
