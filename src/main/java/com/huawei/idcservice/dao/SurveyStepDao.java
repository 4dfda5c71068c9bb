/*
 * Saves survey steps through ORMLite and cascades by hand. A new step is inserted, then its
 * surveys and sub-steps are linked back to it and inserted, recursing through every nesting level.
 * One Dao is fetched from the DatabaseHelper in the constructor and used by both save methods.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyStep;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

/**
 * 
 * 勘察项dao层 <p>
 * 
 * 
 */
public class SurveyStepDao {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 勘察项dao
     */
    private Dao<SurveyStep, Integer> surveyStepDao;

    private DatabaseHelper databaseHelper;
    
    /**
     * If the helper or Dao lookup throws, both fields are set to null and the object is still
     * built.
     */
    public SurveyStepDao(Context context){
        this.context = context;
        try {
            databaseHelper = DatabaseHelper.getInstance(this.context);
            surveyStepDao = databaseHelper.getDao(SurveyStep.class);
        } catch (SQLException e) {
            databaseHelper = null;
            surveyStepDao = null;
        }
    }
    
    /**
     * 新添加一个勘察项，连同其勘察内容和子勘察项
     * @param surveyStep
     *            勘察项
     */
    public void saveStep(SurveyStep surveyStep){
        try {
            // The step is created before its children so that its row exists when each survey and
            // sub-step is given it as parent.
            surveyStepDao.create(surveyStep);
            
            Collection<Survey> surveys = surveyStep.getSurveys();
            if (null != surveys && !surveys.isEmpty()) {
                SurveyDao surveyDao = new SurveyDao(context);
                for (Survey survey : surveys) {
                    survey.setStep(surveyStep);
                    surveyDao.add(survey);
                }
            }
            
            Collection<SurveyStep> subSteps = surveyStep.getSubSteps();
            if (null != subSteps && !subSteps.isEmpty()) {
                for (SurveyStep subStep : subSteps) {
                    subStep.setFatherStep(surveyStep);
                    // The recursive call repeats the same cascade for the sub-step, so a tree
                    // nested n levels deep is written in n nested calls.
                    saveStep(subStep);
                }
            }
        } catch (SQLException e) {

        }
    }
    /**
     * 如果勘察项不存在则添加，如果已经存在，则更新
     * @param surveyStep
     *            勘察项
     */
    public void saveOrUpdateStep(SurveyStep surveyStep){
        try {
            // Writes only this step's own row; its surveys and sub-steps are left untouched.
            surveyStepDao.createOrUpdate(surveyStep);
        } catch (SQLException e) {

        }
    }
}
