/*
 * ORMLite entity for tbl_startuppatroltask: a power-on acceptance task that extends Task and also
 * links to a separate Task row through taskId, together with a description and an eagerly loaded
 * collection of StartUpPatrolStep. Steps are added through the add methods, and
 * changeProgressValue averages their progress, marks this task and the linked Task DONE at 100,
 * and saves both through DAOs bound to GlobalStore's current activity. setOneStepXlsData writes
 * the export header block into an HSSF sheet and returns the steps so they can be written below
 * it. setStartUpTaskAttributes fills type, devices and description from SAX attributes. Both
 * changeProgressValue at 100 and the export read the linked Task, so that Task must be set first.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.location.Location;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.StartUpPatrolTaskDao;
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
 * If:开机加电任务和验收对象 注意：StartUpPatrolTask 用或者不用其父类对象
 */
@DatabaseTable(tableName = "tbl_startuppatroltask")
public class StartUpPatrolTask
    extends Task
{

    /**
     * Stored raw; getDescription localizes it on read, while toString prints the raw value.
     */
    @DatabaseField
    private String description;

    /**
     * Eager, so querying the task loads all its steps at once; an object built in code starts with
     * an empty ArrayList.
     */
    @ForeignCollectionField(eager = true)
    private Collection<StartUpPatrolStep> startUpPatrolSteps = new ArrayList<StartUpPatrolStep>();

    @DatabaseField(foreign = true, foreignColumnName = "taskId", foreignAutoRefresh = true)
    private Task task;

    /**
     * Not persisted and separate from startUpPatrolSteps; neither add method touches this list, so
     * the two are never kept in step.
     */
    private List<StartUpPatrolStep> startUpPatrolStepsList = new ArrayList<StartUpPatrolStep>();

    /**
     * This field and the three below are not persisted; setExecutor fills them from the global
     * Site during export.
     */
    private String userName;// 用户姓名

    private String companyName;// 薪酬关系所在公司名称

    private String personNum;// 员工号

    private String companyStyle;// 薪酬关系所在公司类型

    /**
     * Row index and its cell 1 must already exist, because POI's getRow and getCell return null
     * for missing ones. Cells 2 to 7 receive the same style, so the style covers the whole merged
     * range of columns 1 to 7.
     */
    private void setAccptanceStyle(int index, HSSFCellStyle style, String cellValue, Sheet sheet)
    {
        sheet.getRow(index).getCell(1).setCellStyle(style);
        sheet.getRow(index).getCell(1).setCellValue(cellValue);

        for (int j = 2; j < 8; j++)
        {
            Cell cell = sheet.getRow(index).createCell(j);
            cell.setCellStyle(style);
            cell.setCellValue(" "); // 注意：为没数据的列填充空格
        }
    }

    /**
     * Builds the executor text. When GlobalStore has no Site, the fields keep their earlier
     * values, which start as null, and any null becomes "". If the company type matches the
     * resource string register_company_style_fill_2, the text is name plus employee number;
     * otherwise it is name plus company. For example, user "U", number "0001" and company "C" give
     * "U 0001" for a matching type and "U C" for any other.
     */
    private String setExecutor(final Context context)
    {

        String executorStr;
        Site site = GlobalStore.getSite();

        if (site != null)
        {
            userName = site.getUserName();
            companyName = site.getSubContractorCompany();
            companyStyle = site.getSubContractor();
            personNum = site.getUserAccount();
        }

        if (companyStyle == null)
        {
            companyStyle = "";
        }
        if (companyName == null)
        {
            companyName = "";
        }
        if (personNum == null)
        {
            personNum = "";
        }
        if (userName == null)
        {
            userName = "";
        }

        // 用户注册公司类型，根据不同的类型取不同的参数
        if (companyStyle.equals(context.getResources().getString(R.string.register_company_style_fill_2)))
        {
            executorStr = userName + " " + personNum;
        }
        else
        {
            executorStr = userName + " " + companyName;
        }

        return executorStr;
    }

    /**
     * Same effect as addStartUpStep below: both append to the persisted step collection only.
     */
    public void addStartUpPatrolStep(StartUpPatrolStep startUpPatrolStep)
    {
        startUpPatrolSteps.add(startUpPatrolStep);

    }

    public void addStartUpStep(StartUpPatrolStep startUpPatrolStep)
    {
        startUpPatrolSteps.add(startUpPatrolStep);

    }

    /**
     * Integer average of step progress. For example, steps at 100, 100 and 50 give 250 / 3 = 83.
     * An empty step collection gives 0.
     */
    public void changeProgressValue()
    {

        int sum = 0;

        for (StartUpPatrolStep startUpPatrolStep : startUpPatrolSteps)
        {
            sum += startUpPatrolStep.getProgressValue();
        }
        progressValue = sum / Math.max(1, startUpPatrolSteps.size());

        // The average must reach exactly 100. With integer division, steps at 100, 100 and 99 give
        // 299 / 3 = 99, so the task stays not DONE.
        if (100 == progressValue)
        {
            state = "DONE";
            // Also marks the linked Task and saves it first, so the linked Task must be non-null
            // at this point.
            task.setState("DONE");

            // 更新数据库中的taskState字段
            TaskDao taskDao = new TaskDao(GlobalStore.getCurrentActivity());
            taskDao.saveOrUpdateTask(task);
        }

        // 保存数据库
        StartUpPatrolTaskDao startUpPatrolStepDao = new StartUpPatrolTaskDao(GlobalStore.getCurrentActivity());
        startUpPatrolStepDao.saveOrUpdate(this);

    }

    public String getDescription()
    {
        // Localization runs on every call, so the export reads it once into a local variable.
        return StringUtils.getLocalizedString(description);
    }

    public Collection<StartUpPatrolStep> getStartUpPatrolSteps()
    {
        return startUpPatrolSteps;
    }

    public List<StartUpPatrolStep> getStartUpPatrolStepsList()
    {
        return startUpPatrolStepsList;
    }

    public Task getTask()
    {
        return task;
    }

    /**
     * If: 填充startuppatrol数据
     * 
     * @param description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    // 导出开机加电验收
    public Collection<StartUpPatrolStep> setOneStepXlsData(final Context context, HSSFSheet sheet,
        HSSFCellStyle labelStyle, HSSFCellStyle valueStyle, HSSFCellStyle headerStyle, HSSFCellStyle siteNameStyle)
    {

        // 数据合并
        CellRangeAddress cellAddress1 = new CellRangeAddress(0, 0, 1, 7);
        sheet.addMergedRegion(cellAddress1);

        CellRangeAddress cellAddress2 = new CellRangeAddress(1, 1, 1, 7);
        sheet.addMergedRegion(cellAddress2);

        CellRangeAddress cellAddress3 = new CellRangeAddress(2, 2, 1, 7);
        sheet.addMergedRegion(cellAddress3);

        CellRangeAddress cellAddress4 = new CellRangeAddress(3, 3, 1, 7);
        sheet.addMergedRegion(cellAddress4);

        CellRangeAddress cellAddress5 = new CellRangeAddress(4, 4, 1, 7);
        sheet.addMergedRegion(cellAddress5);

        CellRangeAddress cellAddress6 = new CellRangeAddress(5, 5, 1, 7);
        sheet.addMergedRegion(cellAddress6);

        CellRangeAddress cellAddress7 = new CellRangeAddress(6, 6, 1, 7);
        sheet.addMergedRegion(cellAddress7);

        CellRangeAddress cellAddress8 = new CellRangeAddress(7, 7, 1, 7);
        sheet.addMergedRegion(cellAddress8);

        String description = getDescription();
        // Row indices of the header block. The names do not match the content everywhere: row 4
        // (acceptionSite) holds longitude and row 5 (longLat) holds latitude.
        final int acceptanceTask = 0;
        final int taskType = 1;
        final int deviceType = 2;
        final int deviceSN = 3;
        final int acceptionSite = 4;
        final int longLat = 5;
        final int executor = 6;
        final int executiveTime = 7;
        // 创建excell第一行项目名称
        Row row0 = sheet.createRow(acceptanceTask);
        org.apache.poi.ss.usermodel.Cell cell0_0 = row0.createCell(0);
        cell0_0.setCellValue(context.getResources().getString(R.string.xls_project_name)); // 项目名称
        row0.createCell(1);
        cell0_0.setCellStyle(labelStyle);
        // getTask() must be non-null here, as in every header row below.
        setAccptanceStyle(acceptanceTask, siteNameStyle, getTask().pullSiteName(), sheet);

        // 创建excell第二行开机加电任务点
        Row row1 = sheet.createRow(taskType);
        org.apache.poi.ss.usermodel.Cell cell1_0 = row1.createCell(0);
        cell1_0.setCellValue(context.getResources().getString(R.string.xls_task_point)); // 开机加电任务点
        row1.createCell(1);
        cell1_0.setCellStyle(labelStyle);
        setAccptanceStyle(taskType, valueStyle, getTask().getTaskName(), sheet);

        // 创建excell第三行设备类型
        Row row2 = sheet.createRow(deviceType);
        org.apache.poi.ss.usermodel.Cell cell2_0 = row2.createCell(0);
        cell2_0.setCellValue(context.getResources().getString(R.string.xls_device_type)); // 验收设备
        row2.createCell(1);
        cell2_0.setCellStyle(labelStyle);
        setAccptanceStyle(deviceType, valueStyle, getTask().getDevices(), sheet);

        // 创建excell第四行设备编号
        Row row3 = sheet.createRow(deviceSN);
        org.apache.poi.ss.usermodel.Cell cell3_0 = row3.createCell(0);
        cell3_0.setCellValue(context.getResources().getString(R.string.xls_device_SN)); // 设备编号
        row3.createCell(1);
        cell3_0.setCellStyle(labelStyle);
        setAccptanceStyle(deviceSN, valueStyle, getTask().getDevSN(), sheet);

        // 创建excell第五、六行地理经纬度
        Location location = MyApplication.getLastLocation();
        double Longitude = 0;
        double Latitude = 0;

        if (location != null)
        {
            Longitude = location.getLongitude(); // 经度
            Latitude = location.getLatitude(); // 纬度
        }

        Row row4 = sheet.createRow(acceptionSite);
        org.apache.poi.ss.usermodel.Cell cell4_0 = row4.createCell(0);
        cell4_0.setCellValue(context.getResources().getString(R.string.xls_longitude)); // 经度
        row4.createCell(1);
        cell4_0.setCellStyle(labelStyle);
        setAccptanceStyle(acceptionSite, valueStyle, Double.toString(Longitude), sheet);

        Row row5 = sheet.createRow(longLat);
        org.apache.poi.ss.usermodel.Cell cell5_0 = row5.createCell(0);
        cell5_0.setCellValue(context.getResources().getString(R.string.xls_latitude)); // 纬度
        row5.createCell(1);
        cell5_0.setCellStyle(labelStyle);
        setAccptanceStyle(longLat, valueStyle, Double.toString(Latitude), sheet);

        // 创建excell第七行执行人
        Row row6 = sheet.createRow(executor);
        org.apache.poi.ss.usermodel.Cell cell6_0 = row6.createCell(0);
        cell6_0.setCellValue(context.getResources().getString(R.string.xls_executor)); // 执行人
        row6.createCell(1);
        cell6_0.setCellStyle(labelStyle);
        // Calling setExecutor here also overwrites the four executor fields from the current Site.
        setAccptanceStyle(executor, valueStyle, setExecutor(context), sheet);

        // 创建excell第八行执行时间
        Row row7 = sheet.createRow(executiveTime);
        org.apache.poi.ss.usermodel.Cell cell7_0 = row7.createCell(0);
        cell7_0.setCellValue(context.getResources().getString(R.string.xls_execution_time)); // 执行时间
        row7.createCell(1);
        cell7_0.setCellStyle(labelStyle);
        // Uses the linked Task's createTime, not the time of export.
        setAccptanceStyle(executiveTime, valueStyle, DateUtil.formatDate(getTask().getCreateTime()), sheet);

        // The description row merges columns 0 to 16, wider than the 1 to 7 span of the rows
        // above.
        HSSFRow rowDescriptionContant = sheet.createRow(8);
        // 数据合并
        CellRangeAddress cellAddressDescriptionContant = new CellRangeAddress(8, 8, 0, 16);
        sheet.addMergedRegion(cellAddressDescriptionContant);
        HSSFCell cellDescriptionContant = rowDescriptionContant.createCell(0);
        cellDescriptionContant.setCellValue(description);
        cellDescriptionContant.setCellStyle(valueStyle);

        // 加电报告
        HSSFRow row = sheet.createRow(9);
        HSSFCell cell0 = row.createCell(0);
        HSSFCell cell1 = row.createCell(1);
        HSSFCell cell2 = row.createCell(2);
        HSSFCell cell3 = row.createCell(3);
        HSSFCell cell4 = row.createCell(4);
        HSSFCell cell5 = row.createCell(5);
        HSSFCell cell6 = row.createCell(6);
        HSSFCell cell7 = row.createCell(7);

        cell0.setCellValue(context.getResources().getString(R.string.xls_acceptance_project)); // 验收项目
        cell1.setCellValue(context.getResources().getString(R.string.xls_acceptance_sub)); // 验收子项
        cell2.setCellValue(context.getResources().getString(R.string.xls_accept_child)); // 准入子项
        cell3.setCellValue(context.getResources().getString(R.string.acceptance_criteria)); // 验收标准
        cell4.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_data)); // 量值
        cell5.setCellValue(context.getResources().getString(R.string.xls_survey_unit)); // 计量单位
        cell6.setCellValue(context.getResources().getString(R.string.xls_accept_result)); // 检查结果
        cell7.setCellValue(context.getResources().getString(R.string.beizhu)); // 备注
        cell0.setCellStyle(headerStyle);
        cell1.setCellStyle(headerStyle);
        cell2.setCellStyle(headerStyle);
        cell3.setCellStyle(headerStyle);
        cell4.setCellStyle(headerStyle);
        cell5.setCellStyle(headerStyle);
        cell6.setCellStyle(headerStyle);
        cell7.setCellStyle(headerStyle);

        return getStartUpPatrolSteps();

    }

    public void setStartUpPatrolStepsList(List<StartUpPatrolStep> startUpPatrolStepsList)
    {
        // Keeps the caller's list reference, so later changes to that list show through here.
        this.startUpPatrolStepsList = startUpPatrolStepsList;
    }

    public void setStartUpStep(Collection<StartUpPatrolStep> startUpPatrolSteps)
    {
        // Replaces the persisted collection reference outright instead of adding to it.
        this.startUpPatrolSteps = startUpPatrolSteps;
    }

    public void setStartUpTaskAttributes(Attributes attributes)
    {
        // SAX getIndex returns -1 for a missing attribute, and getValue(-1) returns null, so an
        // absent attribute sets that field to null instead of throwing.
        int typeIndex = attributes.getIndex("type");
        String type = attributes.getValue(typeIndex);
        fillType(type);

        int devicesIndex = attributes.getIndex("devices");
        String devices = attributes.getValue(devicesIndex);
        setDevices(devices);

        int descriptionIndex = attributes.getIndex("description");
        String description = attributes.getValue(descriptionIndex);
        setDescription(description);

    }

    public void setTask(Task task)
    {
        this.task = task;
    }

    @Override
    public String toString()
    {
        // Step strings are appended back to back with no separator.
        StringBuffer startUpPatrolTaskStr = new StringBuffer();
        for (StartUpPatrolStep startUpPatrolStep : startUpPatrolSteps)
        {

            startUpPatrolTaskStr.append(startUpPatrolStep.toString());
        }

        return "StartUpPatrolTask [description=" + description + ", acceptanceStep="
            + startUpPatrolTaskStr + ", taskId=" + taskId + ", type=" + type + ", siteName=" + siteName
            + ", devices=" + devices + ", state=" + state + ", createTime=" + createTime
            + ", progressValue=" + progressValue + "task=" + task + "]";
    }
}
