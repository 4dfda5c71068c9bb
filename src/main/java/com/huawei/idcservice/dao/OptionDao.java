/*
 * Stores an Option and cascades into its subtree: sub-surveys go to SurveyDao, sub-options recurse
 * through addOption, and sub-steps go to SurveyStepDao.saveStep. Each child receives a reference
 * to this option before it is written. The helper DAOs are built on demand from the stored
 * context.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyStep;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

/**
 * 选项DAO
 */
public class OptionDao {
    private DatabaseHelper databaseHelper;

    private Dao<Option, Integer> optionDao;

    private Context context;

    public OptionDao(Context context) {
        this.context = context;        
        try {
            this.databaseHelper = DatabaseHelper.getInstance(this.context);
            this.optionDao = databaseHelper.getDao(Option.class);
        } catch (SQLException e) {
            this.databaseHelper = null;
            this.optionDao = null;
        }
    }    

    public void addOption(Option option) {
        try {
            // The option row is created first so that it exists before any child that refers to it
            // is written.
            this.optionDao.create(option);
            
            Collection<Survey> subSurveys = option.getSubSurveys();
            if (null != subSurveys && !subSurveys.isEmpty()) {
                SurveyDao surveyDao = new SurveyDao(context);
                for (Survey survey : subSurveys) {
                    // The survey's parent link is set before add, so it is stored pointing at this
                    // option.
                    survey.setOption(option);
                    surveyDao.add(survey);
                }
            }

            Collection<Option> subOptions = option.getSubOptions();
            if (null != subOptions && !subOptions.isEmpty()) {
                for (Option subOption : subOptions) {
                    subOption.setFartherOption(option);
                    // Recursion follows the option nesting depth, and each sub-option runs the
                    // same three cascades.
                    addOption(subOption);
                }
            }
            
            Collection<SurveyStep> subSteps = option.getSubSteps();
            if (null != subSteps && !subSteps.isEmpty()) {
                SurveyStepDao stepDao = new SurveyStepDao(context);
                for (SurveyStep subStep : subSteps) {
                    subStep.setFatherOption(option);
                    // Sub-steps are written with saveStep, while options and surveys use plain
                    // adds.
                    stepDao.saveStep(subStep);
                }
            }

        } catch (SQLException e) {
           
        }
    } 
}
