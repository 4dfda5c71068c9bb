/*
 * An acceptance task stored in its own table, holding an eagerly loaded collection of acceptance
 * steps and a foreign link to the base Task row it belongs to. Its progress is the integer mean of
 * its steps' progress. Reaching 100 marks both this object and the linked Task as DONE and saves
 * them. It also writes the header block of an .xls acceptance report through Apache POI HSSF:
 * eight label/value rows, a description row and a column-title row. It then returns its steps for
 * the rows below. Executor details are read from the current Site in GlobalStore when the report
 * is built.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.location.Location;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.AcceptanceTaskDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyApplication;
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
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.xml.sax.Attributes;

/**
 * 验收的task
 * 
 * 
 */
@DatabaseTable(tableName = "tbl_acceptancetask")
public class AcceptanceTask extends Task {
    
    /**
     * 项目的命名说明
     */
    @DatabaseField
    private String description;
    
    /**
     * 验收步骤
     */
    @ForeignCollectionField(eager = true)
    private Collection<AcceptanceStep> acceptanceStep = new ArrayList<AcceptanceStep>();
    
    /**
     * 用户名
     */
    private String userName;
    
    /**
     * 公司名称
     */
    private String companyName;
    
    /**
     * 公司类型
     */
    private String companyStyle;
    
    /**
     * 用户账号
     */
    private String personNum;
    

    /**
     * References the base Task's taskId column, and auto-refresh loads that Task when this row is
     * read. changeProgressValue and the report header both dereference it, so it must be set
     * before they are called.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private Task task;
    
    /**
     * 向单元格添加内容和更新样式
     * @param i 行号
     * @param hssfCellStyle 单元格样式
     * @param content 单元格内容
     * @param sheet 表页
     */
    private void setAccptanceStyle(int i, HSSFCellStyle hssfCellStyle, String content,
            Sheet sheet) {
        // Row i and its cell 1 must already exist; setOneStepXlsData creates both just before each
        // call.
        sheet.getRow(i).getCell(1).setCellStyle(hssfCellStyle);
        sheet.getRow(i).getCell(1).setCellValue(content);
        
        // Cells 2 to 7 get the same style and a blank value so the whole merged range 1 to 7 of
        // that row is drawn alike.
        for (int j = 2; j < 8; j++){
            Cell rowCell = sheet.getRow(i).createCell(j);
            rowCell.setCellStyle(hssfCellStyle);
            rowCell.setCellValue(" ");
        }
    }
    
    /**
     * 获取报告的执行人
     * @param context
     * @return 执行人描述
     */
    private String setExecutor(Context context) {
        // Site values overwrite the four fields only when a site is set; otherwise the earlier
        // values stay.
        Site site = GlobalStore.getSite();
        
        if (null != site) {
            userName = site.getUserName();
            companyName = site.getSubContractorCompany();
            companyStyle = site.getSubContractor();
            personNum = site.getUserAccount();
        }
        // Each null becomes an empty string, so the comparison and concatenation below never see
        // null.
        if(null == companyStyle){
            companyStyle = "";
        }
        if(null == companyName){
            companyName = "";
        }
        if(null == personNum){
            personNum = "";
        }
        if(null == userName){
            userName = "";
        }
        
        // When the company style equals that resource string, the account number follows the name;
        // otherwise the company name does. For example, userName "U", personNum "7" and
        // companyName "C" give "U 7" or "U C".
        if (companyStyle.equals(context.getResources().getString(
                R.string.register_company_style_fill_2))) {
            return userName + " " + personNum;
        } else {
            return userName + " " + companyName;
        }
    }
   
    
    /**
     * 向验收任务中添加验收项
     * @param steps 验收项
     */
    public void addAcceptanceStep(AcceptanceStep steps){
        acceptanceStep.add(steps);
    }
    
    /**
     * 更改验收任务的进度值
     */
    public void changeProgressValue(){
        int value = 0;
        // Sums every step's progress value for the mean below.
        for (AcceptanceStep step : acceptanceStep) {
            value = value + step.getProgressValue();
        }
        
        // The divisor is raised to at least 1, so no steps give 0/1 = 0 instead of a division by
        // zero. Steps at 100, 50 and 0 give 150/3 = 50; steps at 100, 100 and 99 give 299/3 = 99,
        // because integer division truncates.
        progressValue = value / Math.max(1, acceptanceStep.size());
        
        // Only an exact 100 marks DONE. The linked Task gets the same state and is saved through
        // TaskDao, with the current activity as context.
        if (100 == progressValue) {
            state = "DONE";
            task.setState("DONE");
            TaskDao taskDao = new TaskDao(GlobalStore.getCurrentActivity());
            taskDao.saveOrUpdateTask(task);
        }

        // Runs on every call, so the new progress is saved whether or not the task reached DONE.
        AcceptanceTaskDao acceptanceTaskDao = new AcceptanceTaskDao(
                GlobalStore.getCurrentActivity());
        acceptanceTaskDao.updateTask(this);
    }

    /**
     * @return the acceptanceStep
     */
    public Collection<AcceptanceStep> getAcceptanceStep() {
        return acceptanceStep;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        // The stored text goes through StringUtils.getLocalizedString on each read; setDescription
        // stores the raw value.
        return StringUtils.getLocalizedString(description);
    }

    public Task getTask() {
        return task;
    }

    /**
     * @param acceptanceStep the acceptanceStep to set
     */
    public void setAcceptanceStep(Collection<AcceptanceStep> acceptanceStep) {
        this.acceptanceStep = acceptanceStep;
    }

    /**
     * @param attributes
     */
    public void setAcceptanceTaskAttributes(Attributes attributes) {
        // Reads type, device and description from one parsed XML element. A missing attribute
        // makes getIndex return -1, for which SAX getValue returns null.
        fillType(attributes.getValue(attributes.getIndex("type")));

        setDevices(attributes.getValue(attributes.getIndex("device")));

        setDescription(attributes.getValue(attributes.getIndex("description")));
    }
    
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置验收任务xls文档的表头信息
     * @param sheet
     * @param context
     * @param hssfCellStyle1
     * @param hssfCellStyle2
     * @param hssfCellStyle3
     * @param hssfCellStyle5
     * @return 验收项
     */
    public Collection<AcceptanceStep> setOneStepXlsData(
            HSSFSheet sheet, Context context, HSSFCellStyle hssfCellStyle1,
            HSSFCellStyle hssfCellStyle2, HSSFCellStyle hssfCellStyle3, HSSFCellStyle hssfCellStyle5) {
        // Rows 0 to 7 each merge columns 1 to 7, so one value spans the width to the right of its
        // label in column 0.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(2, 2, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(3, 3, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(4, 4, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(5, 5, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(6, 6, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(7, 7, 1, 7));
        
        // Read before the rows are built and written to row 8 below.
        String projectDns = this.getDescription();
        org.apache.poi.ss.usermodel.Row row1 = sheet.createRow(0);
        Cell cell1 = row1.createCell(0);
        cell1.setCellValue(context.getResources().getString(R.string.xls_project_name));
        // Cell 1 is created here because setAccptanceStyle reads it with getCell(1); the same pair
        // of steps repeats for rows 1 to 7.
        row1.createCell(1);
        cell1.setCellStyle(hssfCellStyle1);
        // Only this first value uses style 5; the other seven values use style 2.
        setAccptanceStyle(0, hssfCellStyle5, this.getTask().pullSiteName(), sheet);

        org.apache.poi.ss.usermodel.Row row2 = sheet.createRow(1);
        Cell cell2 = row2.createCell(0);
        cell2.setCellValue(context.getResources().getString(R.string.xls_task_point));
        row2.createCell(1);
        cell2.setCellStyle(hssfCellStyle1);
        setAccptanceStyle(1, hssfCellStyle2, this.getTask().getTaskName(), sheet);

        org.apache.poi.ss.usermodel.Row row3 = sheet.createRow(2);
        Cell cell3 = row3.createCell(0);
        cell3.setCellValue(context.getResources().getString(R.string.xls_device_type));
        row3.createCell(1);
        cell3.setCellStyle(hssfCellStyle1);
        setAccptanceStyle(2, hssfCellStyle2, this.getTask().getDevices(), sheet);

        org.apache.poi.ss.usermodel.Row row4 = sheet.createRow(3);
        Cell cell4 = row4.createCell(0);
        cell4.setCellValue(context.getResources().getString(R.string.xls_device_SN));
        row4.createCell(1);
        cell4.setCellStyle(hssfCellStyle1);
        setAccptanceStyle(3, hssfCellStyle2, this.getTask().getDevSN(), sheet);
        // Coordinates come from the application's last known location and stay 0.0 when none is
        // known, so the report then shows 0.0 for both.
        Location location = MyApplication.getLastLocation();
        double longitude = 0.0;
        double latitude = 0.0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();

        }

        org.apache.poi.ss.usermodel.Row row5 = sheet.createRow(4);
        Cell cell5 = row5.createCell(0);
        cell5.setCellValue(context.getResources().getString(R.string.xls_longitude));
        row5.createCell(1);
        cell5.setCellStyle(hssfCellStyle1);
        setAccptanceStyle(4, hssfCellStyle2, Double.toString(longitude), sheet);

        Row row6 = sheet.createRow(5);
        Cell cell6 = row6.createCell(0);
        cell6.setCellValue(context.getResources().getString(R.string.xls_latitude));
        row6.createCell(1);
        cell6.setCellStyle(hssfCellStyle1);
        setAccptanceStyle(5, hssfCellStyle2, Double.toString(latitude), sheet);

        Row row7 = sheet.createRow(6);
        Cell cell7 = row7.createCell(0);
        cell7.setCellValue(context.getResources().getString(R.string.xls_executor));
        row7.createCell(1);
        cell7.setCellStyle(hssfCellStyle1);
        // Builds the executor text from the current site, and as a side effect refreshes the
        // userName, companyName, companyStyle and personNum fields.
        setAccptanceStyle(6, hssfCellStyle2, setExecutor(context), sheet);

        Row row8 = sheet.createRow(7);
        Cell cell8 = row8.createCell(0);
        cell8.setCellValue(context.getResources().getString(R.string.xls_execution_time));
        row8.createCell(1);
        cell8.setCellStyle(hssfCellStyle1);
        // The execution time is the linked Task's createTime formatted by DateUtil, not the time
        // of export.
        setAccptanceStyle(7, hssfCellStyle2, DateUtil.formatDate(this.getTask()
                .getCreateTime()), sheet);

        HSSFRow row = sheet.createRow(8);
        // The description row merges columns 0 to 16, wider than the header rows above it.
        sheet.addMergedRegion(new CellRangeAddress(8, 8, 0, 16));
        HSSFCell cell = row.createCell(0);
        cell.setCellValue(projectDns);
        cell.setCellStyle(hssfCellStyle2);
        
        // 第十行为列名
        row = sheet.createRow(9);
        // The eight titles in columns 0 to 7 line up with the label column plus the merged range 1
        // to 7 above.
        HSSFCell cellA = row.createCell(0);
        Cell cellB = row.createCell(1);
        HSSFCell cellC = row.createCell(2);
        HSSFCell cellD = row.createCell(3);
        HSSFCell cellE = row.createCell(4);
        HSSFCell cellF = row.createCell(5);
        HSSFCell cellG = row.createCell(6);
        HSSFCell cellH = row.createCell(7);
        cellA.setCellValue(context.getResources().getString(R.string.xls_acceptance_project));
        cellB.setCellValue(context.getResources().getString(R.string.xls_acceptance_sub));
        cellC.setCellValue(context.getResources().getString(R.string.xls_accept_child));
        cellD.setCellValue(context.getResources().getString(R.string.acceptance_criteria));
        cellE.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_data));
        cellF.setCellValue(context.getResources().getString(R.string.xls_survey_unit));
        cellG.setCellValue(context.getResources().getString(R.string.xls_accept_result));
        cellH.setCellValue(context.getResources().getString(R.string.beizhu));
        //设置列名的样式
        cellA.setCellStyle(hssfCellStyle3);
        cellB.setCellStyle(hssfCellStyle3);
        cellC.setCellStyle(hssfCellStyle3);
        cellD.setCellStyle(hssfCellStyle3);
        cellE.setCellStyle(hssfCellStyle3);
        cellF.setCellStyle(hssfCellStyle3);
        cellG.setCellStyle(hssfCellStyle3);
        cellH.setCellStyle(hssfCellStyle3);
        // Returns the live step collection, not a copy, for the caller to write into the rows
        // after row 9.
        return this.getAcceptanceStep();
    }

    /**
     * @param task the task to set
     */
    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public String toString() {
        // Concatenates each step's toString; the remaining fields are inherited from Task.
        StringBuffer acceptanceStepsToString = new StringBuffer();
        for (AcceptanceStep acceptanceSteps : acceptanceStep) {
            acceptanceStepsToString.append(acceptanceSteps.toString());
        }
        return "AcceptanceTask [description=" + description + ", acceptanceStep=" + acceptanceStepsToString
                + ", taskId=" + taskId + ", type=" + type + ", siteName=" + siteName + ", devices="
                + devices + ", state=" + state + ", createTime=" + createTime + ", progressValue="
                + progressValue +"task=" + task + "]";
    }
    
    

}
