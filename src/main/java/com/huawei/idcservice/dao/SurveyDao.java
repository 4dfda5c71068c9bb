/*
 * Saves Survey objects, and on first insert their options too. add creates the survey row, then
 * links each option to it with setSurvey and stores it through OptionDao; saveOrUpdate writes the
 * survey row only.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Survey;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

public class SurveyDao

{

    private DatabaseHelper databaseHelper;
    private Dao<Survey, Integer> dao;
    private Context context;

    public SurveyDao(Context context)
    {
        this.context = context;
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(this.context);

            // init Dao
            dao = databaseHelper.getDao(Survey.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }

    public void add(Survey information)
    {
        try
        {
            // The survey is created before its options so they can store a reference to its id; a
            // failure here skips the options.
            dao.create(information);
            // add the options
            Collection<Option> list = information.getOptions();
            // A null or empty option collection skips the OptionDao entirely.
            if ((null != list) && !list.isEmpty())
            {
                OptionDao optionDao = new OptionDao(context);
                for (Option option : list)
                {
                    option.setSurvey(information);
                    optionDao.addOption(option);
                }
            }
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    /**
     * if exist, update it or save it
     * 
     * @param information the survey to save
     */
    public void saveOrUpdate(Survey information)
    {
        try
        {
            // Options are not revisited here, even if the survey's collection has changed.
            dao.createOrUpdate(information);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }

}
