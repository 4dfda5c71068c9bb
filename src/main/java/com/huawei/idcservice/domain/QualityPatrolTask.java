/*
 * Represents a quality patrol task stored in tbl_qualitypatroltask, linked to a base Task row and
 * owning an eagerly loaded collection of QualityPatrolStep rows. Its progress is the average of
 * the steps' progress; reaching 100 marks both this task and the linked Task done and saves the
 * Task. A separate, non-persisted step list backs position-based copy and delete, which act on the
 * database through QualityPatrolStepDao. writeDataLing fills the top of an Apache POI sheet with
 * merged title, header and basic-information rows, taken from the linked Task and string
 * resources, then returns the step collection to the caller.
 */
package com.huawei.idcservice.domain;

import android.content.Context;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.QualityPatrolStepDao;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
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
 * 质量巡检
 */
@DatabaseTable(tableName = "tbl_qualitypatroltask")
public class QualityPatrolTask extends Task {
    /**
     * Must be set before changeProgressValue reaches 100 or writeDataLing runs, because both call
     * methods on it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private Task task;

    @DatabaseField
    private String description;

    /**
     * Eager, so the steps load together with the task. changeProgressValue averages over this
     * collection.
     */
    @ForeignCollectionField(eager = true)
    private Collection<QualityPatrolStep> qualityPatrolStep = new ArrayList<QualityPatrolStep>();

    /**
     * This field and the three after it have no database column; setExecutor fills them from the
     * current site.
     */
    private String userName;

    private String companyName;

    private String companyStyle;

    private String personNum;

    /**
     * Not persisted. The position arguments of addItemStep and deleteItemStep index this list, not
     * the collection above.
     */
    private List<QualityPatrolStep> qualityPatrolStepList = new ArrayList<QualityPatrolStep>();

    /**
     * Creates row i at height 20 with nine cells, columns 0 to 8, all styled with cellStyle. str1
     * goes in column 0, str2 in 2, str3 in 4 and str4 in 7, and the other cells hold a single
     * space. The value columns line up with the merged spans 2-3, 4-6 and 7-8 set up in
     * writeDataLing.
     */
    private void creatCells(int i, HSSFCellStyle cellStyle, HSSFSheet sheet, String str1, String str2, String str3,
            String str4) {
        HSSFRow row1 = sheet.createRow(i);
        // 设定行高
        row1.setHeightInPoints((float) 20);
        HSSFCell cell11 = row1.createCell(0);
        cell11.setCellValue(str1);
        cell11.setCellStyle(cellStyle);

        HSSFCell cell21 = row1.createCell(1);
        cell21.setCellStyle(cellStyle);
        cell21.setCellValue(" ");

        HSSFCell cell31 = row1.createCell(2);
        cell31.setCellValue(str2);
        cell31.setCellStyle(cellStyle);

        HSSFCell cell41 = row1.createCell(3);
        cell41.setCellStyle(cellStyle);
        cell41.setCellValue(" ");

        HSSFCell cell51 = row1.createCell(4);
        cell51.setCellStyle(cellStyle);
        cell51.setCellValue(str3);

        HSSFCell cell61 = row1.createCell(5);
        cell61.setCellStyle(cellStyle);
        cell61.setCellValue(" ");

        HSSFCell cell62 = row1.createCell(6);
        cell62.setCellStyle(cellStyle);
        cell62.setCellValue(" ");

        HSSFCell cell71 = row1.createCell(7);
        cell71.setCellStyle(cellStyle);
        cell71.setCellValue(str4);

        HSSFCell cell81 = row1.createCell(8);
        cell81.setCellStyle(cellStyle);
        cell81.setCellValue(" ");
    }

    /**
     * Copies user and company details from the GlobalStore site into the fields and turns any null
     * among them into an empty string. It then compares the company style with a string resource:
     * on a match it returns the user name and account, otherwise the user name and company name,
     * separated by a space. When no site is set, values from an earlier call are reused.
     */
    private String setExecutor(Context context) {
        // 根据分包类型返回 用户名+账号 或 用户名+分包商公司名
        Site site = GlobalStore.getSite();
        if (site != null) {
            userName = site.getUserName();
            companyName = site.getSubContractorCompany();
            companyStyle = site.getSubContractor();
            personNum = site.getUserAccount();
        }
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
        String str = context.getResources().getString(R.string.register_company_style_fill_2);
        return companyStyle.equals(str) ? userName + " " + personNum : userName + " " + companyName;
    }

    /**
     * Row rowNum and its cell 1 must already exist. Cell 1 gets the style and str, and cells 2 to
     * 8 are created with the style and a space.
     */
    private void setStyle(int rowNum, HSSFCellStyle cellStyle, String str, Sheet sheet) {
        sheet.getRow(rowNum).getCell(1).setCellStyle(cellStyle);
        sheet.getRow(rowNum).getCell(1).setCellValue(str);
        for (int i = 2; i < 9; i++) {
            Cell cell = sheet.getRow(rowNum).createCell(i);
            cell.setCellStyle(cellStyle);
            cell.setCellValue(" ");
        }
    }

    /**
     * Works like setStyle with a chosen start. Cell num of the given row must already exist and
     * receives str; cells num+1 up to num+endnum-1 then get the style and a space. writeDataLing
     * passes num 1 and endnum 8, which fills cells 2 to 8 of row 0.
     */
    private void setStyleNew(int row, HSSFCellStyle cellStyle, String str, Sheet sheet, int num, int endnum) {
        sheet.getRow(row).getCell(num).setCellStyle(cellStyle);
        sheet.getRow(row).getCell(num).setCellValue(str);
        for (int i = num + 1; i < num + endnum; i++) {
            Cell cell = sheet.getRow(row).createCell(i);
            cell.setCellStyle(cellStyle);
            cell.setCellValue(" ");
        }
    }

    /**
     * Copies the step at position: the original is saved or updated first, then the clone is
     * inserted as a new row. Only the database changes, and neither in-memory step collection
     * receives the copy. A position at or past the list size does nothing; position must not be
     * negative.
     */
    public void addItemStep(int position, Context context) {
        if (position >= qualityPatrolStepList.size()) {
            return;
        }
        QualityPatrolStep qualityPatrolStepDel = qualityPatrolStepList.get(position);
        QualityPatrolStep qualityPatrolStepAdd = qualityPatrolStepDel.clone();

        QualityPatrolStepDao dao = new QualityPatrolStepDao(context.getApplicationContext());
        dao.saveOrUpdate(qualityPatrolStepDel);
        dao.add(qualityPatrolStepAdd);
    }

    public void addQualityPatrolStep(QualityPatrolStep qualityPatrolStepItem) {
        this.qualityPatrolStep.add(qualityPatrolStepItem);
    }

    /**
     * Integer average of step progress: 100, 100 and 50 give 250 / 3 = 83. An empty collection
     * gives 0. The state only moves to DONE here, never back, and the linked
     * task is saved with the same state.
     */
    public void changeProgressValue() {
        int total = 0;
        for (QualityPatrolStep QualityStep : qualityPatrolStep) {
            total += QualityStep.getProgressValue();
        }

        // Math.max keeps the divisor at least 1, and integer division truncates the average.
        progressValue = total / Math.max(1, qualityPatrolStep.size());

        if (100 == progressValue) {
            state = "DONE";
            task.setState("DONE");
            // The DAO is built from the current activity in GlobalStore, not from a passed-in
            // Context.
            TaskDao taskDao = new TaskDao(GlobalStore.getCurrentActivity());
            taskDao.saveOrUpdateTask(task);
        }
    }

    /**
     * Removes the step at position from the database only; the in-memory list and collection are
     * left unchanged.
     */
    public void deleteItemStep(int position, Context context) {
        if (position >= qualityPatrolStepList.size()) {
            return;
        }
        QualityPatrolStep qualityPatrolStepDel = qualityPatrolStepList.get(position);
        QualityPatrolStepDao dao = new QualityPatrolStepDao(context.getApplicationContext());
        dao.delete(qualityPatrolStepDel);
    }

    /**
     * setDescription stores the raw text, and this getter returns it passed through
     * StringUtils.getLocalizedString.
     */
    public String getDescription() {
        return StringUtils.getLocalizedString(description);
    }

    public List<QualityPatrolStep> getQualityPathrolStepList() {
        return qualityPatrolStepList;
    }

    public Collection<QualityPatrolStep> getQualityPatrolStep() {
        return qualityPatrolStep;
    }

    public Task getTask() {
        return task;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQualityPathrolStepList(List<QualityPatrolStep> qualityPathrolStepList) {
        this.qualityPatrolStepList = qualityPathrolStepList;
    }

    public void setQualityPatrolStep(Collection<QualityPatrolStep> qualityPatrolStep) {
        this.qualityPatrolStep = qualityPatrolStep;
    }

    /**
     * An absent attribute gives index -1 and therefore a null value to the setter.
     */
    public void setQualityPatrolTaskAttributes(Attributes attributes) {
        fillType(attributes.getValue(attributes.getIndex("type")));
        setDevices(attributes.getValue(attributes.getIndex("devices")));
        setDescription(attributes.getValue(attributes.getIndex("description")));
    }

    public void setTask(Task task) {
        this.task = task;

    }

    @Override
    public String toString() {
        return "QualityPatrolTask [task=" + task + ", description=" + description + ", qualityPatrolStep="
                + qualityPatrolStep + ", userName=" + userName + ", companyName=" + companyName + ", companyStyle="
                + companyStyle + ", personNum=" + personNum + ", qualityPatrolStepList=" + qualityPatrolStepList + "]";
    }

    /**
     * Writes rows 0 to 16 of the sheet: a merged title row, a header row, thirteen
     * basic-information rows, a merged description row and a heading row for the patrol items. It
     * then returns the step collection so the caller can write the items below. Merged regions are
     * added before their cells exist, and each value goes in the first column of its span.
     * getTask() must not be null.
     */
    public Collection<QualityPatrolStep> writeDataLing(Context context, HSSFCellStyle dataStyle,
            HSSFCellStyle smallTitleStyle, HSSFCellStyle dataFontStyle, HSSFSheet sheet, HSSFCellStyle centerFontStyle) {
        // 初始化合并单元格的操作
        CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, 8);
        // Row 0 is merged across columns 0 to 8 for the title. Row 1 is split into the spans 0-1,
        // 2-3, 4-6 and 7-8, which the header cells below follow.
        sheet.addMergedRegion(cellRangeAddress);
        // 初始化合并单元格的操作
        CellRangeAddress cellRangeAddressSecond = new CellRangeAddress(1, 1, 0, 1);
        sheet.addMergedRegion(cellRangeAddressSecond);
        CellRangeAddress cellRangeAddressThird = new CellRangeAddress(1, 1, 2, 3);
        sheet.addMergedRegion(cellRangeAddressThird);
        CellRangeAddress cellRangeAddressForth = new CellRangeAddress(1, 1, 4, 6);
        sheet.addMergedRegion(cellRangeAddressForth);
        CellRangeAddress cellRangeAddressFifth = new CellRangeAddress(1, 1, 7, 8);
        sheet.addMergedRegion(cellRangeAddressFifth);

        // Columns 0-1 are merged down rows 2 to 14, so the label written in row 2 covers all
        // thirteen data rows, and each of those rows also gets the spans 2-3, 4-6 and 7-8. The
        // loop bound 15 must match the thirteen rows written by the creatCells loop.
        CellRangeAddress cellRangeAddressSixth = new CellRangeAddress(2, 14, 0, 1);
        sheet.addMergedRegion(cellRangeAddressSixth);
        for (int i = 2; i < 15; i++) {
            CellRangeAddress cellRangeAddressThird2 = new CellRangeAddress(i, i, 2, 3);
            sheet.addMergedRegion(cellRangeAddressThird2);
            CellRangeAddress cellRangeAddressForth2 = new CellRangeAddress(i, i, 4, 6);
            sheet.addMergedRegion(cellRangeAddressForth2);
            CellRangeAddress cellRangeAddressFifth2 = new CellRangeAddress(i, i, 7, 8);
            sheet.addMergedRegion(cellRangeAddressFifth2);
        }

        // 初始化行，尾部合并行不计入这里

        String qualityPatrolDescription = getDescription();
        Row row = sheet.createRow(0);
        row.setHeightInPoints((float) 30); // 设定行高
        Cell cell1 = row.createCell(0);
        // 框架头部合并单元格
        String qualityReportTitle = context.getResources().getString(R.string.quality_repoter_title);
        cell1.setCellValue(qualityReportTitle);
        // Cell 1 is created here because setStyleNew styles an existing cell at num and only
        // creates the cells after it.
        row.createCell(1);
        cell1.setCellStyle(dataStyle);

        String str0 = " ";
        setStyleNew(0, dataStyle, str0, sheet, 1, 8);

        Row rowHead = sheet.createRow(1);
        rowHead.setHeightInPoints((float) 20);

        // Header labels sit at columns 0, 2, 4 and 7, the first cell of each span merged for row
        // 1. The other cells hold a space in the same style.
        Cell qualityHeadCell1 = rowHead.createCell(0);
        qualityHeadCell1.setCellValue(context.getResources().getString(R.string.quality_type));
        qualityHeadCell1.setCellStyle(smallTitleStyle);

        Cell qualityHeadCell2 = rowHead.createCell(1);
        qualityHeadCell2.setCellStyle(smallTitleStyle);
        qualityHeadCell2.setCellValue(" ");

        Cell qualityHeadCell3 = rowHead.createCell(2);
        qualityHeadCell3.setCellValue(context.getResources().getString(R.string.quality_item));
        qualityHeadCell3.setCellStyle(smallTitleStyle);

        Cell qualityHeadCell4 = rowHead.createCell(3);
        qualityHeadCell4.setCellStyle(smallTitleStyle);
        qualityHeadCell4.setCellValue(" ");

        Cell qualityHeadCell5 = rowHead.createCell(4);
        qualityHeadCell5.setCellValue(context.getResources().getString(R.string.content));
        qualityHeadCell5.setCellStyle(smallTitleStyle);

        Cell qualityHeadCell6 = rowHead.createCell(5);
        qualityHeadCell6.setCellStyle(smallTitleStyle);
        qualityHeadCell6.setCellValue(" ");

        Cell qualityHeadCell7 = rowHead.createCell(6);
        qualityHeadCell7.setCellStyle(smallTitleStyle);
        qualityHeadCell7.setCellValue(" ");

        Cell qualityHeadCell8 = rowHead.createCell(7);
        qualityHeadCell8.setCellValue(context.getResources().getString(R.string.beizhu));
        qualityHeadCell8.setCellStyle(smallTitleStyle);

        Cell qualityHeadCell9 = rowHead.createCell(8);
        qualityHeadCell9.setCellStyle(smallTitleStyle);
        qualityHeadCell9.setCellValue(" ");

        String str2 = context.getResources().getString(R.string.basic_information);

        String muset = context.getResources().getString(R.string.quality_muse_fill);

        String ids1RequirementAts = context.getResources().getString(R.string.ids1_requirement_ats);

        String cellStr0 = context.getResources().getString(R.string.fm800_contract_number);
        String cellStr1 = context.getResources().getString(R.string.xls_project_name);
        String cellStr2 = context.getResources().getString(R.string.quality_sit_base);
        String cellStr3 = context.getResources().getString(R.string.quality_project_location);
        String cellStr5 = context.getResources().getString(R.string.quality_consign_time_base);
        String cellStr6 = context.getResources().getString(R.string.quality_agent_name);
        String cellStr7 = context.getResources().getString(R.string.quality_agent_level);
        String cellStr8 = context.getResources().getString(R.string.quality_agent_contact_name_base);
        String cellStr9 = context.getResources().getString(R.string.quality_consign_modem);
        String cellStr10 = context.getResources().getString(R.string.quality_company_base);
        String cellStr11 = context.getResources().getString(R.string.quality_councilor_name_base);
        String cellStr12 = context.getResources().getString(R.string.quality_councilor_aptitude_base);
        String cellStr13 = context.getResources().getString(R.string.quality_check_point);

        String str3 = getTask().getCompactNum();
        String str4 = getTask().getProjectNameReport();
        String str5 = getTask().getBelongPart();
        String str6 = getTask().getProjectLocation();
        String str8 = getTask().getConsignTime();
        String str9 = getTask().getAgentName();
        String str10 = getTask().getAgentLevel();
        // The contact name and contact are joined with an underscore into one cell, and the
        // councilor name and contact below are joined the same way.
        String str11 = getTask().getAgentContactName() + "_" + getTask().getAgentContact();
        String str12 = getTask().getConsignModem();
        String str13 = getTask().getCompany();
        String str14 = getTask().getCouncilorName() + "_" + getTask().getCouncilorContact();
        String str15 = getTask().getCouncilorAptitude();
        // The check point row has no task value.
        String str16 = "";

        // Both arrays are paired by index and hold thirteen entries, one for each of rows 2 to 14.
        // For row i + 2, the label at index i goes to column 2 and the task value to column 4.
        String str[] = {cellStr0, cellStr1, cellStr2, cellStr3, cellStr5, cellStr6, cellStr7, cellStr8, cellStr9,
                cellStr10, cellStr11, cellStr12, cellStr13};
        String str2Data[] = {str3, str4, str5, str6, str8, str9, str10, str11, str12, str13, str14, str15, str16};

        // Index 0 (row 2) also puts the basic-information label in column 0. Indexes 5 and 6 (rows
        // 7 and 8, agent name and agent level) take the ids1RequirementAts remark in column 7, and
        // every other row takes the muset remark.
        for (int i = 0; i < 13; i++) {
            if (i == 0) {
                creatCells(i + 2, dataFontStyle, sheet, str2, str[i], str2Data[i], muset);
            } else {
                if (i == 5 || i == 6) {
                    creatCells(i + 2, dataFontStyle, sheet, " ", str[i], str2Data[i], ids1RequirementAts);
                } else {
                    creatCells(i + 2, dataFontStyle, sheet, " ", str[i], str2Data[i], muset);
                }
            }

        }

        // 第三块内容，巡检内容
        // 初始化合并单元格的操作
        HSSFRow row4 = sheet.createRow(15);
        // Row 15 is merged across columns 0 to 16, wider than the nine columns used above, and
        // holds the task description at height 40.
        CellRangeAddress cellRangeAddressNinth = new CellRangeAddress(15, 15, 0, 16);
        sheet.addMergedRegion(cellRangeAddressNinth);
        row4.setHeightInPoints((float) 40); // 设定行高

        HSSFCell cell41 = row4.createCell(0);
        cell41.setCellValue(qualityPatrolDescription);

        // Row 16 holds nine unmerged column headings for the patrol items. Their styles are
        // applied after all values are set.
        HSSFRow row5 = sheet.createRow(16);
        HSSFCell cell51 = row5.createCell(0);
        cell51.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_project));

        HSSFCell cell52 = row5.createCell(1);
        cell52.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_sub));

        HSSFCell cell53 = row5.createCell(2);
        cell53.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_child));

        HSSFCell cell54 = row5.createCell(3);
        cell54.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_content));

        HSSFCell cell55 = row5.createCell(4);
        cell55.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_data));

        HSSFCell cell56 = row5.createCell(5);
        cell56.setCellValue(context.getResources().getString(R.string.xls_survey_unit));

        HSSFCell cell57 = row5.createCell(6);
        cell57.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_result));

        HSSFCell cell58 = row5.createCell(7);
        cell58.setCellValue(context.getResources().getString(R.string.xls_healthPatrol_point));

        HSSFCell cell59 = row5.createCell(8);
        cell59.setCellValue(context.getResources().getString(R.string.beizhu));

        cell41.setCellStyle(dataFontStyle);
        cell51.setCellStyle(smallTitleStyle);
        cell52.setCellStyle(smallTitleStyle);
        cell53.setCellStyle(smallTitleStyle);
        cell54.setCellStyle(smallTitleStyle);
        cell55.setCellStyle(smallTitleStyle);
        cell56.setCellStyle(smallTitleStyle);
        cell57.setCellStyle(smallTitleStyle);
        cell58.setCellStyle(smallTitleStyle);
        cell59.setCellStyle(smallTitleStyle);
        // Returns the eager collection itself rather than a copy.
        return getQualityPatrolStep();

    }

}
