/*
 * Persisted patrol task for long-term device maintenance, stored in tbl_maintainpatroltask, that
 * owns its patrol steps, derives its own progress from them and writes an HSSF export header.
 * Steps are collected in the eager persisted collection, and changeProgressValue averages their
 * progress and marks the linked Task DONE at 100. addItemStep and deleteItemStep work on the
 * separate export list and persist the change through MaintainPatrolStepDao. writeDataLing fills
 * sheet rows 0 to 9 and then returns the step collection the caller should write next: the export
 * list for FusionModule2000 devices, otherwise the persisted collection.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.location.Location;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.MaintainPatrolStepDao;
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
 * 巡检任务
 * 
 */
@DatabaseTable(tableName = "tbl_maintainpatroltask")
public class MaintainPatrolTask extends Task {
	/**
	 * These four fields carry no DatabaseField annotation, so they are not stored; setExecutor
	 * fills them each time the sheet is exported.
	 */
	private String companyName;
	private String companyStyle;
	private String personNum;
	private String userName;
	/**
	 * Linked Task joined on its taskId column and loaded automatically when this row is read;
	 * changeProgressValue and writeDataLing dereference it, so it must be set before they run.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
	private Task task;
	@DatabaseField
	private String description;// 巡检任务描述
	/**
	 * Loaded together with the task; changeProgressValue averages over it, and writeDataLing
	 * returns it for every device type except FusionModule2000.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<MaintainPatrolStep> maintainPatrolStep = new ArrayList<MaintainPatrolStep>();// 长期维护设备巡检步骤
	// FusionModule2000 设备导出时使用的步骤列表
	private List<MaintainPatrolStep> maintainPathrolStepList = new ArrayList<MaintainPatrolStep>();

	/**
	 * Builds the executor text from the current Site. Nulls are replaced by "" so the equals check
	 * below cannot throw and the text never shows "null". When companyStyle matches the
	 * register_company_style_fill_2 resource, the result is name plus account (userName "A",
	 * personNum "7" gives "A 7"); otherwise it is name plus company. With no Site, fields keep
	 * whatever an earlier call left in them.
	 */
	private String setExecutor(Context context) {
		Site s = GlobalStore.getSite();
		if (s != null) {
			this.userName = s.getUserName();
			this.companyName = s.getSubContractorCompany();
			this.companyStyle = s.getSubContractor();
			this.personNum = s.getUserAccount();
		}
		if (companyStyle == null) {
			this.companyStyle = "";
		}
		if (companyName == null) {
			this.companyName = "";
		}
		if (personNum == null) {
			this.personNum = "";
		}
		if (userName == null) {
			this.userName = "";
		}
		if (companyStyle.equals(context.getResources().getString(
				R.string.register_company_style_fill_2))) {
			return userName + " " + personNum;
		}
		return userName + " " + companyName;
	}

	// 填写设备基本信息的时候用
	private void setStyle(int i, HSSFCellStyle cellStyle, String strDis,
			Sheet s) {
		s.getRow(i).getCell(1).setCellStyle(cellStyle);
		s.getRow(i).getCell(1).setCellValue(strDis);
		for (int j = 2; j < 8; j++) {
			Cell cell = s.getRow(i).createCell(j);
			cell.setCellStyle(cellStyle);
			cell.setCellValue(" ");
		}
	}

	// 添加子步骤的方法
	public void addItemStep(int item, Context context) {
		// An index past the end of the list is ignored silently; a negative index would still
		// throw from get.
		if (item >= maintainPathrolStepList.size()) {
			return;
		}
		MaintainPatrolStep originalStep = maintainPathrolStepList.get(item);
		// The original step is saved before its clone is added as a new row. Neither in-memory
		// list is changed here, so callers must reload to see the copy.
		MaintainPatrolStep copySteps = originalStep.clone();
		MaintainPatrolStepDao maintainPatrolStepDao = new MaintainPatrolStepDao(
				context.getApplicationContext());
		maintainPatrolStepDao.saveStep(originalStep);
		maintainPatrolStepDao.addStep(copySteps);
	}

	public void addMaintainPatrolStep(MaintainPatrolStep maintainPatrolStep) {
		this.maintainPatrolStep.add(maintainPatrolStep);
	}

	// 修改Task的进度参数
	public void changeProgressValue() {
		// Integer average of step progress, truncated: steps at 100, 100 and 99 give 299 / 3 = 99,
		// so the task is not DONE. With no steps the progress is 0.
		int progressValues = 0;
		// Only the linked Task is saved here, not this object; each call that again reaches 100
		// saves it once more.
		for (MaintainPatrolStep step : maintainPatrolStep) {
			progressValues += step.getProgressValue();
		}
		this.progressValue = (progressValues / Math.max(1, maintainPatrolStep.size()));
		if (100 == this.progressValue) {
			state = "DONE";
			task.setState("DONE");
			// The DAO is built on the current activity from GlobalStore, not on a passed Context.
			TaskDao taskDao = new TaskDao(GlobalStore.getCurrentActivity());
			taskDao.saveOrUpdateTask(task);
		}
	}

	// 删除步骤的方法
	public void deleteItemStep(int item, Context context) {
		// Same bounds rule as addItemStep. The step is deleted from the database only, so the list
		// and its indexes stay as they were until reloaded.
		if (item >= maintainPathrolStepList.size()) {
			return;
		}
		MaintainPatrolStep deleteSteps = maintainPathrolStepList.get(item);
		MaintainPatrolStepDao maintainPatrolStepDao = new MaintainPatrolStepDao(
				context.getApplicationContext());
		maintainPatrolStepDao.deleteStep(deleteSteps);
	}

	public String getDescription() {
		// The raw description is stored and localized only when read, so setDescription and
		// getDescription are not symmetric.
		return StringUtils.getLocalizedString(description);
	}

	public List<MaintainPatrolStep> getMaintainPathrolStepList() {
		return maintainPathrolStepList;
	}

	public Collection<MaintainPatrolStep> getMaintainPatrolStep() {
		return maintainPatrolStep;
	}

	public Task getTask() {
		return task;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMaintainPathrolStepList(
			List<MaintainPatrolStep> maintainPathrolStepList) {
		this.maintainPathrolStepList = maintainPathrolStepList;
	}

	public void setMaintainPatrolStep(
			Collection<MaintainPatrolStep> maintainPatrolStep) {
		this.maintainPatrolStep = maintainPatrolStep;
	}

	public void setMaintainPatrolTaskAttributes(Attributes attributes) {
		// A missing SAX attribute gives index -1, and getValue(-1) returns null, which then
		// reaches fillType, setDevices and setDescription.
		this.fillType(attributes.getValue(attributes.getIndex("type")));
		this.setDevices(attributes.getValue(attributes.getIndex("devices")));
		this.setDescription(attributes.getValue(attributes
				.getIndex("description")));
	}

	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Writes the export header. Rows 0 to 7 each hold a label in column 0 (style) and a value
	 * merged across columns 1 to 7: style3 for the site name and style1 for the rest. Row 8 holds
	 * the description, and row 9 holds the column headings in style2.
	 */
	public Collection<MaintainPatrolStep> writeDataLing(Context context,
			HSSFCellStyle style, HSSFCellStyle style1, HSSFCellStyle style2,
			HSSFSheet sheet, HSSFCellStyle style3) {
		// Merged regions can be registered before their rows exist; rows 0 to 7 are created below.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 1, 7));// 长期维护巡检-》1
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 1, 7));// 长期维护巡检-》2
		sheet.addMergedRegion(new CellRangeAddress(2, 2, 1, 7));// 长期维护巡检-》3
		sheet.addMergedRegion(new CellRangeAddress(3, 3, 1, 7));// 长期维护巡检-》4
		sheet.addMergedRegion(new CellRangeAddress(4, 4, 1, 7));// 长期维护巡检-》5
		sheet.addMergedRegion(new CellRangeAddress(5, 5, 1, 7));// 长期维护巡检-》6
		sheet.addMergedRegion(new CellRangeAddress(6, 6, 1, 7));// 长期维护巡检-》7
		sheet.addMergedRegion(new CellRangeAddress(7, 7, 1, 7));// 长期维护巡检-》8
		String strDis = this.getDescription();

		Row referenceRow = sheet.createRow(0);
		Cell referenceCell = referenceRow.createCell(0);
		referenceCell.setCellValue(context.getResources().getString(
				R.string.xls_project_name));
		// Cell 1 must be created before setStyle, which fetches it with getCell(1).
		referenceRow.createCell(1);
		referenceCell.setCellStyle(style);
		setStyle(0, style3, this.getTask().pullSiteName(), sheet);

		Row currentRow = sheet.createRow(1);
		Cell currentCell = currentRow.createCell(0);
		currentCell.setCellValue(context.getResources().getString(
				R.string.xls_task_point));
		currentRow.createCell(1);
		currentCell.setCellStyle(style);
		setStyle(1, style1, this.getTask().getTaskName(), sheet);

		Row proRow = sheet.createRow(2);
		Cell proCell = proRow.createCell(0);
		proCell.setCellValue(context.getResources().getString(
				R.string.xls_device_type));
		proRow.createCell(1);
		proCell.setCellStyle(style);
		setStyle(2, style1, this.getTask().getDevices(), sheet);

		Row deviceRow = sheet.createRow(3);
		Cell deviceCell = deviceRow.createCell(0);
		deviceCell.setCellValue(context.getResources().getString(
				R.string.xls_device_SN));
		deviceRow.createCell(1);
		deviceCell.setCellStyle(style);
		setStyle(3, style1, this.getTask().getDevSN(), sheet);

		// Without a last known location, both coordinates are written as "0.0".
		double latitude = 0;
		double longitude = 0;
		Location currentLocation = MyApplication.getLastLocation();
		if (null != currentLocation) {
			latitude = currentLocation.getLatitude();
			longitude = currentLocation.getLongitude();
		}
		Row longRow = sheet.createRow(4);
		Cell longCell = longRow.createCell(0);
		longCell.setCellValue(context.getResources().getString(
				R.string.xls_longitude));
		longRow.createCell(1);
		longCell.setCellStyle(style);
		setStyle(4, style1, Double.toString(longitude), sheet);

		Row laRow = sheet.createRow(5);
		Cell laCell = laRow.createCell(0);
		laCell.setCellValue(context.getResources().getString(
				R.string.xls_latitude));
		laRow.createCell(1);
		laCell.setCellStyle(style);
		setStyle(5, style1, Double.toString(latitude), sheet);

		Row exeRow = sheet.createRow(6);
		Cell exeCell = exeRow.createCell(0);
		exeCell.setCellValue(context.getResources().getString(
				R.string.xls_executor));
		exeRow.createCell(1);
		exeCell.setCellStyle(style);
		// Besides returning the text, setExecutor refreshes the four unsaved executor fields.
		setStyle(6, style1, setExecutor(context), sheet);

		Row timeRow = sheet.createRow(7);
		Cell timeCell = timeRow.createCell(0);
		timeCell.setCellValue(context.getResources().getString(
				R.string.xls_execution_time));
		timeRow.createCell(1);
		timeCell.setCellStyle(style);
		setStyle(7, style1, DateUtil.formatDate(this.getTask().getCreateTime()),
				sheet);

		HSSFRow row = sheet.createRow(8);
		// The description row spans columns 0 to 16, wider than the 1 to 7 value cells above it.
		sheet.addMergedRegion(new CellRangeAddress(8, 8, 0, 16));
		row.setHeightInPoints(40);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue(strDis);

		HSSFRow row1 = sheet.createRow(9);
		HSSFCell cell1 = row1.createCell(0);
		cell1.setCellValue(context.getResources().getString(
				R.string.xls_healthPatrol_project));
		HSSFCell cell2 = row1.createCell(1);
		cell2.setCellValue(context.getResources().getString(
				R.string.xls_healthPatrol_sub));
		HSSFCell cell3 = row1.createCell(2);
		cell3.setCellValue(context.getResources().getString(
				R.string.xls_healthPatrol_child));
		HSSFCell cell4 = row1.createCell(3);
		cell4.setCellValue(context.getResources().getString(
				R.string.xls_healthPatrol_content));
		HSSFCell cell5 = row1.createCell(4);
		cell5.setCellValue(context.getResources().getString(
				R.string.xls_healthPatrol_data));
		HSSFCell cell6 = row1.createCell(5);
		cell6.setCellValue(context.getResources().getString(
				R.string.xls_survey_unit));
		HSSFCell cell7 = row1.createCell(6);
		cell7.setCellValue(context.getResources().getString(
				R.string.xls_healthPatrol_result));
		HSSFCell cell8 = row1.createCell(7);
		cell8.setCellValue(context.getResources().getString(R.string.beizhu));

		cell.setCellStyle(style1);
		cell1.setCellStyle(style2);
		cell2.setCellStyle(style2);
		cell3.setCellStyle(style2);
		cell4.setCellStyle(style2);
		cell5.setCellStyle(style2);
		cell6.setCellStyle(style2);
		cell7.setCellStyle(style2);
		cell8.setCellStyle(style2);
		// This checks this object's inherited devices field, while row 2 shows the linked task's
		// devices. A null devices value fails the equals and falls to the persisted collection.
		if (GlobalEnum.DeviceType.FusionModule2000.name().equals(
				devices)) {
			return getMaintainPathrolStepList();

		} else {
			return getMaintainPatrolStep();
		}
	}
}
