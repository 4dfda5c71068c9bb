/*
 * Static helpers for saved reports: deleting one by id through ReportDao, and filtering a list by
 * the site name, type and devices of each report's task.
 */
package com.huawei.idcservice.functiontools;

import android.content.Context;

import com.huawei.idcservice.dao.ReportDao;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.Task;

import java.util.ArrayList;
import java.util.List;

public class ReportUtil {

    public static void deleteReport(Context context, int reportId){
        new ReportDao(context).deleteById(reportId);
    }

    /**
     * Reports without a task are dropped whatever the criteria are. The kept reports stay in their
     * input order.
     */
    public static List<Report> filterReports(List<Report> reports, String siteName, String type, String devices){
        List<Report> filteredReports = new ArrayList<Report>();
        for (int i = 0; i < reports.size() ; i++) {
            Report itReport = reports.get(i);
            Task itTask = itReport.getTask();
            if (itTask == null){
                continue;
            }
            if (matchesTask(itTask, siteName, type, devices)){
                filteredReports.add(itReport);
            }
        }
        return filteredReports;
    }

    /**
     * All three criteria must hold, and a null criterion matches anything. Comparisons are exact
     * equals, so with siteName "A" and the other two criteria null, only tasks whose site name is
     * exactly "A" match.
     */
    public static boolean matchesTask(Task task, String siteName, String type, String devices){
        String checkSiteName = task.pullSiteName();
        String checkDevices = task.getDevices();
        String checkType = task.pullType();
        return (siteName == null || siteName.equals(checkSiteName))
                && (type == null || type.equals(checkType))
                && (devices == null || devices.equals(checkDevices));
    }
}
