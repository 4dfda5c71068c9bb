/*
 * Keeps Report records and lists them while pruning stale ones. Each list method queries the
 * table, then checks every row's file path on disk: rows whose file exists are returned, and the
 * rest are deleted through deleteById. Listing therefore changes the table, and results hold only
 * reports whose files are present at call time.
 */
package com.huawei.idcservice.dao;

import android.content.Context;

import com.huawei.idcservice.domain.Report;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReportDao
{

    private Dao<Report, Integer> dao;

    private DatabaseHelper databaseHelper;

    public ReportDao(Context context)
    {
        try
        {
            // init DatabaseHelper
            databaseHelper = DatabaseHelper.getInstance(context);

            // init Dao
            dao = databaseHelper.getDao(Report.class);

        }
        catch (SQLException e)
        {
            databaseHelper = null;
            dao = null;
        }
    }

    public void add(Report report)
    {
        try
        {
            dao.create(report);
        }
        catch (SQLException e)
        {
            // ignore it
        }
    }

    public List<Report> listByServiceName(String serviceName)
    {
        List<Report> reportList = new ArrayList<Report>();
        try
        {
            // Sorted by dateTime descending, newest first, and filtered to rows whose serviceName
            // column equals the argument.
            List<Report> reports = dao.queryBuilder().orderBy("dateTime", false).where()
                    .eq("serviceName", serviceName).query();
            // For example, three matching rows where the second one's file was removed give a list
            // of two, and the second row is deleted by its reportId.
            for (Report report : reports)
            {
                // exists
                if (new File(report.getFilePath()).exists())
                {
                    reportList.add(report);
                }
                // delete if not exists
                else
                {
                    // delete this report
                    deleteById(report.getReportId());
                }
            }
        }
        catch (SQLException e)
        {
            // ignore the info
        }
        // An empty list, never null, comes back when nothing matches or the query throws.
        return reportList;
    }

    public List<Report> listAll()
    {
        List<Report> reportList = new ArrayList<Report>();
        try
        {
            // Same pruning as listByServiceName, but over every row, still newest first by
            // dateTime.
            List<Report> reports = dao.queryBuilder().orderBy("dateTime", false).query();
            for (Report report : reports)
            {
                if (new File(report.getFilePath()).exists())
                {
                    reportList.add(report);
                }
                else
                {
                    // delete this report
                    deleteById(report.getReportId());
                }
            }
        }
        catch (SQLException e)
        {
            // ignore the exception
        }
        return reportList;
    }

    public List<Report> listByFileName(String filename)
    {
        List<Report> reportList = new ArrayList<Report>();
        try
        {
            // No ordering is applied here, so rows come back in whatever order the database
            // returns them.
            List<Report> reports = dao.queryBuilder().where().eq("fileName", filename)
                    .query();

            for (Report report : reports)
            {
                if (new File(report.getFilePath()).exists())
                {
                    reportList.add(report);
                }
                else
                {
                    // delete this report
                    deleteById(report.getReportId());
                }
            }
        }
        catch (SQLException e)
        {
            // ignore it
        }
        return reportList;
    }

    public void saveOrUpdate(Report report)
    {
        try
        {
            dao.createOrUpdate(report);
        }
        catch (SQLException e)
        {
            // ignore the info
        }
    }

    /**
     * Removes the row with this primary key; the list methods call it for reports whose file is
     * missing, and errors are dropped.
     */
    public void deleteById(int id)
    {
        try
        {
            dao.deleteById(id);
        }
        catch (SQLException e)
        {
            // or log the info
        }
    }
}
