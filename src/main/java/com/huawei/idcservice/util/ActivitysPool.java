/*
 * Keeps one shared, unsynchronized list of live activities and finishes chosen groups of them.
 * addActivity also applies the saved language to each activity as it is registered. The finish
 * methods only call finish() and do not take entries out of the list; entries leave it through
 * removeActivity or clear. The site-creation groups differ: backToSummaryPage finishes only the
 * step and test pages, finishSiteActivities also finishes CreateSiteActivity and
 * HistorySiteActivity, and finishSelectedActivities adds the PDF, offline password and startup
 * debug pages.
 */
package com.huawei.idcservice.util;

import android.app.Activity;

import com.huawei.idcservice.ui.activity.OfflinePowerPasswordGenerateActivity;
import com.huawei.idcservice.ui.activity.StartupDebugActivity;
import com.huawei.idcservice.ui.activity.check.CreatePdfActivity;
import com.huawei.idcservice.ui.activity.check.CreateSiteActivity;
import com.huawei.idcservice.ui.activity.check.CreateSiteFiveActivity;
import com.huawei.idcservice.ui.activity.check.CreateSiteFourActivity;
import com.huawei.idcservice.ui.activity.check.CreateSiteTestActivity;
import com.huawei.idcservice.ui.activity.check.CreateSiteThreeStepActivity;
import com.huawei.idcservice.ui.activity.check.HistorySiteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有 运行的activity的栈，对其进行管理，终止
 */
public class ActivitysPool {
    /**
     * activity的对象
     */
    public static final List<Activity> activities = new ArrayList<>();

    /**
     * 向栈中添加activity的对象
     *
     * @param activity activity输下
     */
    public static void addActivity(Activity activity) {
        // The preferences must be initialised with this activity before the stored "language"
        // value is read; an absent value is passed on as an empty string.
        SPUtils.init(activity);
        LanguageUtils.applyLocale(activity, SPUtils.getString("language", ""));
        // Removing first keeps each activity in the list at most once and moves a re-added one to
        // the end.
        removeActivity(activity);
        activities.add(activity);
    }

    /**
     * 从栈中移除activity的对象
     *
     * @param activity activity输下
     */
    public static void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 结束 指定类名的 activity
     */
    public static void finishSelectedActivities() {
        // Finishing an activity does not shrink the list here, so the index loop visits every
        // entry exactly once.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i) instanceof CreatePdfActivity ||
                    activities.get(i) instanceof CreateSiteFourActivity ||
                    activities.get(i) instanceof OfflinePowerPasswordGenerateActivity ||
                    activities.get(i) instanceof CreateSiteThreeStepActivity ||
                    activities.get(i) instanceof CreateSiteFiveActivity ||
                    activities.get(i) instanceof CreateSiteActivity  ||
                    activities.get(i) instanceof HistorySiteActivity ||
                    activities.get(i) instanceof StartupDebugActivity ||
                    activities.get(i) instanceof CreateSiteTestActivity) {
                // Only finish() is requested; the entry stays in the list until it is removed.
                activities.get(i).finish();
            }        }
    }

    /**
     * 站点创建各个页面全部结束
     */
    public static void finishSiteActivities() {
        // Ends the whole site-creation flow, including its entry page and the history page.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i) instanceof CreateSiteThreeStepActivity ||
                    activities.get(i) instanceof CreateSiteFourActivity ||
                    activities.get(i) instanceof CreateSiteTestActivity ||
                    activities.get(i) instanceof CreateSiteActivity ||
                    activities.get(i) instanceof HistorySiteActivity ||
                    activities.get(i) instanceof CreateSiteFiveActivity) {
                activities.get(i).finish();
            }
        }
    }

    /**
     * 移除 栈中所有的activity
     */
    public static void clear() {
        // Every activity is asked to finish before the list is emptied, so none is left running
        // without a reference here.
        finishAll();
        activities.clear();
    }

    /**
     * 结束 所有的activity
     */
    public static void finishAll() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                activities.get(i).finish();
            }
        }
    }

    /**
     * 结束 站点创建的步骤页面, 回到概览页
     */
    public static void backToSummaryPage() {
        // CreateSiteActivity and HistorySiteActivity are left running, so the user lands back on
        // that page.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i) instanceof CreateSiteThreeStepActivity ||
                    activities.get(i) instanceof CreateSiteFourActivity ||
                    activities.get(i) instanceof CreateSiteFiveActivity ||
                    activities.get(i) instanceof CreateSiteTestActivity) {
                activities.get(i).finish();
            }
        }
    }

    /**
     * Same as finishAll.
     */
    public static void finishAllActivities() {
        finishAll();
    }
}
