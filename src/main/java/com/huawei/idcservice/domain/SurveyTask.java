/*
 * Survey task row whose first-level steps load eagerly with it and whose optional foreign Task is
 * refreshed on read. Config parsing fills type, devices and description from XML attributes.
 * changeProgressValue averages the steps, marks this task and its Task DONE at 100 and saves both
 * through the DAOs. writeOneSteptDataTWO writes the header block of the survey xls sheet and
 * returns the steps, which the caller writes from row 10.
 */
package com.huawei.idcservice.domain;

import android.content.Context;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SurveyTaskDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.util.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.xml.sax.Attributes;

/**
 * 勘察的task
 */
@DatabaseTable(tableName = "tbl_surveytask")
public class SurveyTask extends Task {

    /**
     * 勘察任务的说明
     */
    @DatabaseField
    private String description;

    /**
     * 勘察步骤（第一级）
     */
    @ForeignCollectionField(eager = true)
    private Collection<SurveyStep> surveyStep = new ArrayList<SurveyStep>();

    /**
     * Joins on Task's taskId column. foreignAutoRefresh loads the Task when this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private Task task;

    /**
     * 向勘察任务中添加第一级勘察步骤
     * @param step 勘察步骤
     */
    public void addSurveyStep(SurveyStep step) {
        // Adds only to the in-memory collection; nothing is saved here.
        surveyStep.add(step);
    }

    /**
     * 按各步骤进度的平均值（取整）更新任务进度，平均值为100时任务和关联的Task都置为DONE
     */
    public void changeProgressValue() {
        // With no steps, returning early avoids dividing by zero and leaves progress, state and
        // the database untouched.
        if (surveyStep.isEmpty()) {
            return;
        }
        int value = 0;
        for (SurveyStep step : surveyStep) {
            value = value + step.getProgressValue();
        }
        // Integer division truncates: steps at 100, 100 and 99 sum to 299 and give 99, so the task
        // is not DONE until the average reaches exactly 100.
        progressValue = value / surveyStep.size();

        // State only moves to DONE here; an average below 100 never resets it.
        if (100 == progressValue) {
            state = "DONE";
            // With no linked Task, only this row is updated.
            if (task != null) {
                task.setState("DONE");
                // Both DAOs are built on the activity GlobalStore currently reports.
                TaskDao taskDao = new TaskDao(GlobalStore.getCurrentActivity());
                taskDao.saveOrUpdateTask(task);
            }
        }

        // Saved on every call that gets past the empty check, whether or not the progress changed.
        SurveyTaskDao surveyTaskDao = new SurveyTaskDao(GlobalStore.getCurrentActivity());
        surveyTaskDao.saveOrUpdateTask(this);
    }

    public Collection<SurveyStep> getSurveyStep() {
        return surveyStep;
    }

    public String getDescription() {
        return StringUtils.getLocalizedString(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * 读取配置文件中surveyTask元素的type、devices和description属性。
     * 缺少的属性getIndex为-1，getValue(-1)返回null。
     */
    public void setSurveyTaskAttributes(Attributes attributes) {
        fillType(attributes.getValue(attributes.getIndex("type")));
        setDevices(attributes.getValue(attributes.getIndex("devices")));
        setDescription(attributes.getValue(attributes.getIndex("description")));
    }

    /**
     * 写勘察xls表头（第0~7行为任务信息，第8行为任务说明，第9行为列名），返回第一级勘察步骤，
     * 步骤内容由调用者从第10行起写入
     * @param context 上下文
     * @param sheet 表单
     * @param headStyle 表头名称样式
     * @param resultStyle 表头内容样式
     * @param firstStepStyle 列名样式
     * @param firstStepResultStyle 任务说明样式
     * @return 第一级勘察步骤
     */
    public Collection<SurveyStep> writeOneSteptDataTWO(Context context, HSSFSheet sheet,
            HSSFCellStyle headStyle, HSSFCellStyle resultStyle, HSSFCellStyle firstStepStyle,
            HSSFCellStyle firstStepResultStyle) {
        // Header values come from the linked Task when there is one, otherwise from this task's
        // own inherited fields.
        Task info = task != null ? task : this;
        String[] names = new String[] {
            context.getResources().getString(R.string.xls_project_name),
            context.getResources().getString(R.string.xls_task_point),
            context.getResources().getString(R.string.xls_device_type),
            context.getResources().getString(R.string.xls_device_SN),
            context.getResources().getString(R.string.xls_execution_time)};
        // Indexes match names: five rows, 0 to 4, are written, and rows 5 to 7 are never created.
        String[] values = new String[] {info.pullSiteName(), info.getTaskName(), info.getDevices(),
            info.getDevSN(), DateUtil.formatDate(info.getCreateTime())};
        for (int i = 0; i < names.length; i++) {
            // Each value spans columns 1 to 6, the width of the step columns below.
            sheet.addMergedRegion(new CellRangeAddress(i, i, 1, 6));
            HSSFRow row = sheet.createRow(i);
            HSSFCell nameCell = row.createCell(0);
            nameCell.setCellValue(names[i]);
            nameCell.setCellStyle(headStyle);
            // Every cell of the merged span gets resultStyle; column 1 holds the value and the
            // others a single space.
            for (int j = 1; j <= 6; j++) {
                HSSFCell cell = row.createCell(j);
                cell.setCellStyle(resultStyle);
                cell.setCellValue(j == 1 ? values[i] : " ");
            }
        }

        HSSFRow descRow = sheet.createRow(8);
        // The description spans all seven columns, 0 to 6.
        sheet.addMergedRegion(new CellRangeAddress(8, 8, 0, 6));
        HSSFCell descCell = descRow.createCell(0);
        // Written translated, through getDescription.
        descCell.setCellValue(getDescription());
        descCell.setCellStyle(firstStepResultStyle);

        // Seven headings fill columns 0 to 6, the same width as the merged rows above.
        int[] heads = new int[] {R.string.xls_survey_project, R.string.xls_survey_sub,
            R.string.xls_survey_content, R.string.xls_healthPatrol_data, R.string.xls_survey_unit,
            R.string.xls_survey_result, R.string.beizhu};
        HSSFRow headRow = sheet.createRow(9);
        for (int i = 0; i < heads.length; i++) {
            HSSFCell cell = headRow.createCell(i);
            cell.setCellValue(context.getResources().getString(heads[i]));
            cell.setCellStyle(firstStepStyle);
        }
        // Returns the live collection, not a copy.
        return getSurveyStep();
    }
}
