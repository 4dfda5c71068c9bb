/*
 * Runs every guide task type through its template, save and reopen cycle under Robolectric, then
 * edits stored values and exports a survey report. For each type, newTask saves a task row and
 * makes it current with config loading switched on. openGuide resolves that row through
 * GuideActivityControl with the type's DAO, and the save service is run by hand before the same
 * row is resolved again. The survey and health patrol rows are kept so later steps can change a
 * survey item, a step photo and a counter. Reopening must read those values back, and the exported
 * XLS report must contain the survey value. All helpers pass the current task and the load flag
 * through GlobalStore, so a task has to be made current before each resolve.
 */
package com.huawei.idcservice.ui.activityControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;


import com.huawei.idcservice.dao.AcceptanceTaskDao;
import com.huawei.idcservice.dao.BaseDao;
import com.huawei.idcservice.dao.CounterDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.dao.HealthPatrolTaskDao;
import com.huawei.idcservice.dao.MaintainPatrolTaskDao;
import com.huawei.idcservice.dao.QualityPatrolTaskDao;
import com.huawei.idcservice.dao.StartUpPatrolTaskDao;
import com.huawei.idcservice.dao.SurveyDao;
import com.huawei.idcservice.dao.SurveyTaskDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.functiontools.XlsOperateUtil;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.service.DataSaveToDataBaseService;
import com.huawei.idcservice.util.AppConfigUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityControlTest {

    private Context context;

    @Before
    public void setUp() {
        // Before any task is resolved, GlobalStore gets the XML and APA namespaces from the app's
        // domain config; the tests never set them in any other way.
        context = RuntimeEnvironment.getApplication();
        AppConfig.DomainBean d = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setXmlNameSpace(d.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(d.getApaNameSpace());
    }

    /** As TaskNewBuildActivity does on "begin": the task row is saved and marked for config loading. */
    private Task newTask(String type, String device) {
        // The arguments are type, project, device, task name and SN, so the SURVEY row is named
        // "t-SURVEY" with SN "SN-SURVEY" in project "P1".
        Task task = new Task(type, "P1", device, "t-" + type, "SN-" + type);
        task.setCreateTime(System.currentTimeMillis());
        task.setServiceName("");
        task.setState("UNDONE");
        new TaskDao(context).saveTask(task);
        GlobalStore.setCurrentTask(task);
        GlobalStore.setLoadFromConfig(true);
        return task;
    }

    /**
     * Each call builds a new GuideActivityControl, so nothing carries over between resolves except
     * GlobalStore and the database.
     */
    private Task openGuide(Task task, BaseDao dao, String type) {
        GlobalStore.setCurrentTask(task);
        return new GuideActivityControl(context).resolveTask(dao, type);
    }

    @Test
    public void tasksAreBuiltFromTemplatesSavedReopenedAndReported() throws Exception {
        // Each row holds a task type name, the device type its template is chosen for, and the DAO
        // that reads that type's task tree. Quality patrol and maintain patrol use their own
        // device names instead of UPS5000.
        Object[][] kinds = {
            {"SURVEY", "UPS5000", new SurveyTaskDao(context)},
            {"ACCEPTANCE", "UPS5000", new AcceptanceTaskDao(context)},
            {"HEALTHPATROL", "UPS5000", new HealthPatrolTaskDao(context)},
            {"QUALITYPATROL", "FusionModuleTotal", new QualityPatrolTaskDao(context)},
            {"MAINTAINPATROL", "MAINTAINPATROL_EN", new MaintainPatrolTaskDao(context)},
            {"STARTUPDEBUG", "UPS5000", new StartUpPatrolTaskDao(context)}};
        Task surveyRow = null;
        Task healthRow = null;
        for (Object[] kind : kinds) {
            String type = (String) kind[0];
            Task row = newTask(type, (String) kind[1]);
            // This first resolve runs while the load-from-config flag set by newTask is still on,
            // so it must build the task from the template.
            Task parsed = openGuide(row, (BaseDao) kind[2], type);
            assertNotNull(type + " template", parsed);
            // the save service the guide started
            Robolectric.buildIntentService(DataSaveToDataBaseService.class, new Intent()).create().handleIntent();
            // After the save service has handled its intent, the same row must resolve to a task
            // again.
            assertNotNull(type + " reopened", openGuide(row, (BaseDao) kind[2], type));
            if ("SURVEY".equals(type)) {
                surveyRow = row;
            } else if ("HEALTHPATROL".equals(type)) {
                healthRow = row;
            }
        }

        // a survey item of the second-level step gets a value and is saved
        SurveyTask survey = (SurveyTask) openGuide(surveyRow, new SurveyTaskDao(context), "SURVEY");
        // Walks first step, then its first sub-step, then that sub-step's first survey item. If
        // the template has an empty level at any point, next() throws NoSuchElementException.
        SurveyStep first = survey.getSurveyStep().iterator().next();
        SurveyStep room = first.getSubSteps().iterator().next();
        Survey temperature = room.getSurveys().iterator().next();
        // "23" is the value checked again after reopening and searched for in the report.
        temperature.setValue("23");
        new SurveyDao(context).saveOrUpdate(temperature);
        // and a photo taken for the step is stored with it
        File photo = new File(context.getFilesDir(), "room.jpg");
        // A real 8x8 JPEG is written because the later check needs the photo file to exist on
        // disk, not just its path.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SurveyPhotoInfo photoInfo = new SurveyPhotoInfo();
        photoInfo.setPhotoOne(photo.getPath());
        // Linking the photo to the sub-step is what lets the reopened step list it among its photo
        // infos.
        photoInfo.setFatherStep(room);
        new PhotoBaseDao<SurveyPhotoInfo>(context, SurveyPhotoInfo.class).add(photoInfo);

        // a counter of a health patrol step (under its stage) gets a value
        HealthPatrolTask health = (HealthPatrolTask) openGuide(healthRow, new HealthPatrolTaskDao(context), "HEALTHPATROL");
        // Goes down four levels: stage, step, counter group, then the first counter of that group.
        Counter voltage = health.getHealthPatrolStep().iterator().next().getSubSteps().iterator().next()
                .getCounters().iterator().next().getCounterList().iterator().next();
        voltage.setValue("220");
        new CounterDao(context).updateCounter(voltage);
        // The task is resolved fresh so the "220" can only come from the database, not from the
        // object changed above.
        HealthPatrolTask healthAgain = (HealthPatrolTask) openGuide(healthRow, new HealthPatrolTaskDao(context), "HEALTHPATROL");
        assertEquals("220", healthAgain.getHealthPatrolStep().iterator().next().getSubSteps().iterator().next()
                .getCounters().iterator().next().getCounterList().iterator().next().getValue());

        // reopened from the task list, the value is there, and the report carries it
        SurveyTask reopened = (SurveyTask) openGuide(surveyRow, new SurveyTaskDao(context), "SURVEY");
        SurveyStep roomAgain = reopened.getSurveyStep().iterator().next().getSubSteps().iterator().next();
        assertEquals("23", roomAgain.getSurveys().iterator().next().getValue());
        boolean photoSaved = false;
        // The flag becomes true if any photo info of the step has a path whose file still exists.
        for (SurveyPhotoInfo info : roomAgain.getSurveyPhotoInfo()) {
            photoSaved |= info.getPhotoOne() != null && new File(info.getPhotoOne()).exists();
        }
        assertTrue("photo saved with the step", photoSaved);

        // the report is made from the guide screen, which is then the current activity
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // getSurveyFile picks the target file, and the export then writes the reopened task into
        // it.
        XlsOperateUtil xls = new XlsOperateUtil("report1", context);
        File file = xls.getSurveyFile();
        assertNotNull(file);
        xls.exportSurveyTask(reopened, file);
        boolean found = false;
        // Every cell of the first sheet is compared by its POI toString. A numeric cell would read
        // "23.0", so the value only matches if it was written as text.
        try (FileInputStream in = new FileInputStream(file); HSSFWorkbook book = new HSSFWorkbook(in)) {
            for (Row r : book.getSheetAt(0)) {
                for (Cell c : r) {
                    if (c.toString().equals("23")) {
                        found = true;
                    }
                }
            }
        }
        assertTrue("value in report", found);
    }

    /** A first-level survey step without second-level steps keeps its own report row. */
    @Test
    public void surveyStepWithoutSubStepsKeepsItsReportRow() throws Exception {
        // The task is built in memory and never saved. Both first-level steps have no sub-steps.
        SurveyTask task = new SurveyTask();
        for (String name : new String[] {"Site", "Power"}) {
            SurveyStep step = new SurveyStep();
            step.setName(name);
            task.addSurveyStep(step);
        }
        GlobalStore.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        File file = File.createTempFile("survey", ".xls");
        new XlsOperateUtil("report2", context).exportSurveyTask(task, file);
        try (FileInputStream in = new FileInputStream(file); HSSFWorkbook book = new HSSFWorkbook(in)) {
            // The assertions fix where the export puts such steps: column 0 of zero-based rows 10
            // and 11 of the first sheet, in the order the steps were added.
            assertEquals("Site", book.getSheetAt(0).getRow(10).getCell(0).toString());
            assertEquals("Power", book.getSheetAt(0).getRow(11).getCell(0).toString());
        }
    }
}
