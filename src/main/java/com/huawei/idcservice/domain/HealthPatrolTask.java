/*
 * Models a health patrol task that is stored as a row of tbl_healthpatroltask, owns its patrol
 * steps, and writes itself as the header block of an HSSF Excel sheet. Steps live in two places:
 * the eager database collection healthPatrolStep, and the separately set list
 * healthPathrolStepList, which addItemStep and deleteItemStep index by position.
 * changeProgressValue averages the step progress values, marks the task and its linked Task as
 * DONE at 100, and saves through the DAOs. writeDataLing fills rows 0 to 9 with labels, values,
 * the description and the column headers, then hands back the step collection the caller should
 * write below them.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.location.Location;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.HealthPatrolStepDao;
import com.huawei.idcservice.dao.HealthPatrolTaskDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * 此类描述的是：体检巡检任务Bean类
 */
@DatabaseTable(tableName = "tbl_healthpatroltask")
public class HealthPatrolTask extends Task {

    //描述
    @DatabaseField
    private String description;

    //执行者
    private String userName;

    /**
     * These executor fields carry no database annotation, so they are not persisted; setExecutor
     * refills them from the current site and keeps their earlier values when no site is set.
     */
    private String companyName;

    private String companyStyle;

    private String personNum;

    /**
     * Loaded eagerly together with the task row, so changeProgressValue and the export can read
     * the steps without a separate query.
     */
    @ForeignCollectionField(eager = true)
    private Collection<HealthPatrolStep> healthPatrolStep = new ArrayList<>();

    /**
     * Not a database column; it is filled through setHealthPathrolStepList, and the positions
     * given to addItemStep and deleteItemStep index into this list, not into healthPatrolStep.
     */
    private List<HealthPatrolStep> healthPathrolStepList = new ArrayList<>();

    /**
     * Foreign link to the parent Task through its taskId column, refreshed automatically on load;
     * the export and changeProgressValue dereference it, so it must be set before either runs.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private Task task;

    /**
     * 功能描述: 返回执行者信息，用户名加工号或公司名
     */
    private String setExecutor(Context context) {
        // With no current site, the four fields keep whatever an earlier call left in them.
        Site site = GlobalStore.getSite();

        if (site != null) {
            userName = site.getUserName();
            companyName = site.getSubContractorCompany();
            companyStyle = site.getSubContractor();
            personNum = site.getUserAccount();
        }

        // Null values become empty strings so the concatenation below never prints "null".
        if (companyStyle == null) {
            companyStyle = "";
        }

        if (companyName == null) {
            companyName = "";
        }

        if (personNum == null) {
            personNum = "";
        }

        if (userName == null) {
            userName = "";
        }
        // The executor label depends on the company style. When it equals the
        // register_company_style_fill_2 resource, the account is appended; for example, userName
        // "user1" with account "0001" gives "user1 0001". Otherwise the company name is appended
        // instead.
        if (companyStyle.equals(context.getResources().getString(R.string.register_company_style_fill_2))) {
            return userName + " " + personNum;
        } else {
            return userName + " " + companyName;
        }
    }

    /**
     * Expects the row and its cell 1 to exist already, because getRow and getCell are used without
     * null checks; writeDataLing creates both before every call.
     */
    private void setStyle(int row, HSSFCellStyle style, String timeNow, Sheet sheet) {
        sheet.getRow(row).getCell(1).setCellStyle(style);
        sheet.getRow(row).getCell(1).setCellValue(timeNow);
        // Cells 2 to 7 are created with a blank value and the same style so every cell of the
        // merged span 1 to 7 carries the style, not only its first cell.
        for (int i = 2; i < 8; i++) {
            Cell cellTemp = sheet.getRow(row).createCell(i);
            cellTemp.setCellStyle(style);
            cellTemp.setCellValue(" ");
        }

    }

    /**
     * 功能描述: 添加巡检执行情况
     */
    public void addHealthPatrolStep(HealthPatrolStep healthPatrolStep) {
        this.healthPatrolStep.add(healthPatrolStep);
    }

    /**
     * A position at or beyond the end of healthPathrolStepList returns without any change.
     */
    public void addItemStep(int position, Context context) {
        if (position >= healthPathrolStepList.size()) {
            return;
        }
        HealthPatrolStep healthPatrolStep = healthPathrolStepList.get(position);
        // The copy is taken before any save, so it mirrors the step's current state; the original
        // is then saved and the copy is stored as an added step.
        HealthPatrolStep healthPatrolStepCpy = healthPatrolStep.clone();
        // 把原来的状态保存下来
        HealthPatrolStepDao healthPatrolStepDao = new HealthPatrolStepDao(
                context.getApplicationContext());
        healthPatrolStepDao.saveStep(healthPatrolStep);
        // 添加克隆副本
        healthPatrolStepDao.addStep(healthPatrolStepCpy);

    }

    /**
     * 功能描述: 通过巡检状态改变巡检任务进度值
     */
    public void changeProgressValue() {
        // Integer average of the step progress values; for example, 100, 100 and 50 give 250 / 3 =
        // 83. An empty collection divides by 1 and yields 0.
        int sum = 0;
        for (HealthPatrolStep ps : healthPatrolStep) {
            sum += ps.getProgressValue();
        }
        this.progressValue = sum / Math.max(1, healthPatrolStep.size());

        // Only an exact average of 100 completes the task, and then both this row and the linked
        // Task are set to DONE and saved.
        if (100 == progressValue) {
            state = "DONE";
            task.setState("DONE");
            TaskDao taskDao = new TaskDao(GlobalStore.getCurrentActivity());
            taskDao.saveOrUpdateTask(task);
        }
        // The task row is saved on every call, whether or not the state changed.
        HealthPatrolTaskDao healthPatrolTaskDao = new HealthPatrolTaskDao(
                GlobalStore.getCurrentActivity());

        healthPatrolTaskDao.saveTask(this);
    }

    /**
     * Removes the step at the given position of healthPathrolStepList from storage; out-of-range
     * positions at or past the end are ignored.
     */
    public void deleteItemStep(int position, Context context) {
        if (position >= healthPathrolStepList.size()) {
            return;
        }
        HealthPatrolStep healthPatrolStep = healthPathrolStepList.get(position);
        HealthPatrolStepDao healthPatrolStepDao = new HealthPatrolStepDao(
                context.getApplicationContext());
        healthPatrolStepDao.deleteStep(healthPatrolStep);
    }

    public String getDescription() {
        // The export writes this localized result, not the raw stored field.
        return StringUtils.getLocalizedString(description);
    }

    public List<HealthPatrolStep> getHealthPathrolStepList() {
        return healthPathrolStepList;
    }

    public Collection<HealthPatrolStep> getHealthPatrolStep() {
        return healthPatrolStep;
    }

    public Task getTask() {
        return task;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHealthPathrolStepList(List<HealthPatrolStep> healthPathrolStepList) {
        this.healthPathrolStepList = healthPathrolStepList;
    }

    public void setHealthPatrolStep(Collection<HealthPatrolStep> healthPatrolStep) {
        this.healthPatrolStep = healthPatrolStep;
    }

    /**
     * Reads the type, devices and description attributes of a SAX element; an attribute that is
     * missing gives index -1, and getValue(-1) returns null.
     */
    public void setHealthPatrolTaskAttributes(Attributes attributes) {

        // type
        fillType(attributes.getValue(attributes.getIndex("type")));
        setDevices(attributes.getValue(attributes.getIndex("devices")));

        // description
        setDescription(attributes.getValue(attributes.getIndex("description")));

    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * 功能描述:
     * 将巡检任务的信息填进EXCEL中
     */
    public Collection<HealthPatrolStep> writeDataLing(Context context,
                                                      HSSFCellStyle cellStyle,
                                                      HSSFCellStyle cellStyle2,
                                                      HSSFCellStyle centerStaticHeadCellStyle,
                                                      HSSFSheet sheet,
                                                      HSSFCellStyle cellStyleTemp) {
        //单元格合并
        //四个参数分别是，起始行，截至行，起始列，截至列
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 1, 7));
        // Rows 0 to 7 each merge columns 1 to 7, so one value spans the width beside the label in
        // column 0; the header row 9 uses the same eight columns.
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(2, 2, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(3, 3, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(4, 4, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(5, 5, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(6, 6, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(7, 7, 1, 7));

        String description = getDescription();

        Row projectRow = sheet.createRow(0);
        Cell projectNameCell = projectRow.createCell(0);
        projectNameCell.setCellValue(context.getResources().getString(R.string.xls_project_name));
        // Cell 1 must exist before setStyle, which fetches it with getCell(1).
        projectRow.createCell(1);
        projectNameCell.setCellStyle(cellStyle);
        // Only the project row uses cellStyleTemp; rows 1 to 7 use cellStyle2.
        setStyle(0, cellStyleTemp, getTask().pullSiteName(), sheet);

        Row recordRow = sheet.createRow((short) 1);
        Cell recordCell = recordRow.createCell(0);
        recordCell.setCellValue(context.getResources().getString(R.string.xls_task_point));
        recordRow.createCell(1);
        recordCell.setCellStyle(cellStyle);
        setStyle(1, cellStyle2, getTask().getTaskName(), sheet);

        Row deviceRow = sheet.createRow((short) 2);
        Cell deviceTypeCell = deviceRow.createCell(0);
        deviceTypeCell.setCellValue(context.getResources().getString(R.string.xls_device_type));
        deviceRow.createCell(1);
        deviceTypeCell.setCellStyle(cellStyle);
        setStyle(2, cellStyle2, getTask().getDevices(), sheet);

        Row snRow = sheet.createRow((short) 3);
        Cell snCell = snRow.createCell(0);
        snCell.setCellValue(context.getResources().getString(R.string.xls_device_SN));
        snRow.createCell(1);
        snCell.setCellStyle(cellStyle);
        setStyle(3, cellStyle2, getTask().getDevSN(), sheet);

        // When no location has been recorded, both coordinates are written as 0.0.
        Location lastLocation = MyApplication.getLastLocation();
        double longitude = 0;
        double latitude = 0;
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }

        Row siteRow = sheet.createRow((short) 4);
        Cell siteCodeCell = siteRow.createCell(0);
        siteCodeCell.setCellValue(context.getResources().getString(R.string.xls_longitude));
        siteRow.createCell(1);
        siteCodeCell.setCellStyle(cellStyle);
        setStyle(4, cellStyle2, Double.toString(longitude), sheet);

        Row sTimeRow = sheet.createRow((short) 5);
        Cell sTimeCell = sTimeRow.createCell(0);
        sTimeCell.setCellValue(context.getResources().getString(R.string.xls_latitude));
        sTimeRow.createCell(1);
        sTimeCell.setCellStyle(cellStyle);
        setStyle(5, cellStyle2, Double.toString(latitude), sheet);

        Row operatorRow = sheet.createRow((short) 6);
        Cell operatorCell = operatorRow.createCell(0);
        operatorCell.setCellValue(context.getResources().getString(R.string.xls_executor));
        operatorRow.createCell(1);
        operatorCell.setCellStyle(cellStyle);
        // Calls setExecutor, which also refreshes the executor fields from the current site.
        setStyle(6, cellStyle2, setExecutor(context), sheet);

        Row createdTimeRow = sheet.createRow((short) 7);
        Cell createdTimeCell = createdTimeRow.createCell(0);
        createdTimeCell.setCellValue(context.getResources().getString(R.string.xls_execution_time));
        createdTimeRow.createCell(1);
        createdTimeCell.setCellStyle(cellStyle);
        setStyle(7, cellStyle2, DateUtil.formatDate(getTask().getCreateTime()), sheet);

        // 写任务描述
        HSSFRow descRow = sheet.createRow((short) 8);
        // The description row spans columns 0 to 16 and is given a 40-point height to hold longer
        // text.
        sheet.addMergedRegion(new CellRangeAddress(8, 8, 0, 16));
        descRow.setHeightInPoints(40);
        HSSFCell descCell = descRow.createCell(0);
        descCell.setCellValue(description);

        //创建表头
        HSSFRow headRow = sheet.createRow(9);
        HSSFCell headCell1 = headRow.createCell(0);
        headCell1.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_project));
        HSSFCell headCell2 = headRow.createCell(1);
        headCell2.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_sub));
        HSSFCell headCell3 = headRow.createCell(2);
        headCell3.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_child));
        HSSFCell headCell4 = headRow.createCell(3);
        headCell4.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_content));
        HSSFCell headCell5 = headRow.createCell(4);
        headCell5.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_data));
        HSSFCell headCell6 = headRow.createCell(5);
        headCell6.setCellValue(context.getResources().getString(R.string.xls_survey_unit));
        HSSFCell headCell7 = headRow.createCell(6);
        headCell7.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_result));
        HSSFCell headCell8 = headRow.createCell(7);
        headCell8.setCellValue(context.getResources().getString(R.string.beizhu));

        // Styles are applied only after every header cell has been created.
        descCell.setCellStyle(cellStyle2);
        headCell1.setCellStyle(centerStaticHeadCellStyle);
        headCell2.setCellStyle(centerStaticHeadCellStyle);
        headCell3.setCellStyle(centerStaticHeadCellStyle);
        headCell4.setCellStyle(centerStaticHeadCellStyle);
        headCell5.setCellStyle(centerStaticHeadCellStyle);
        headCell6.setCellStyle(centerStaticHeadCellStyle);
        headCell7.setCellStyle(centerStaticHeadCellStyle);
        headCell8.setCellStyle(centerStaticHeadCellStyle);

        // For one device type the caller gets the separately set list; for every other type it
        // gets the collection loaded from the database.
        if (GlobalEnum.DeviceType.FusionModule2000.name().equals(devices)) {
            return getHealthPathrolStepList();
        } else {
            return getHealthPatrolStep();
        }
    }

}
