/*
 * Builds .xls reports with the Apache POI HSSF model for start-up, health, quality and maintain
 * patrol tasks, for acceptance and survey tasks, and for one-sheet network-export and
 * device-inventory sheets. It also resolves the report files these go to. Each task export creates
 * a workbook with a main sheet and a photo sheet, lets the task write its heading rows and return
 * its steps, then walks the nested step collections. Every step and counter writer receives the
 * shared rowIndex and columnOffset fields, which are advanced after each write, so the call order
 * fixes the layout, and a second export on the same instance continues from the previous row and
 * offset unless setRowIndex is called. The get*File methods join a directory under the app root
 * with the current project and task names from GlobalStore, create it if needed and append a base
 * name plus .xls. Failures while writing a file are reported through toasts or log entries rather
 * than thrown.
 */
package com.huawei.idcservice.functiontools;

import android.content.Context;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.DateUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public class XlsOperateUtil {
    /**
     * Zero threshold for collection sizes: a collection counts as non-empty only when its size is
     * above this value, so null and empty step or counter sets are both skipped.
     */
    private static final int ACCEPTANCE_ZERO = 0;

    /**
     * Type code handed to writeCounters for start-up patrols; with it each counter is written
     * through writeOneStepDataLing.
     */
    private static final int CHECK_POINT_START_UP = 1;

    // 健康巡检的检查点与开局巡检写法相同
    private static final int CHECK_POINT_HEALTH = CHECK_POINT_START_UP;

    /**
     * Type code that makes writeCounters call writeOneStepDataLingQuality for each counter.
     */
    private static final int CHECK_POINT_QUALITY = 2;

    /**
     * Type code that makes writeCounters call writeOneStepDataLingMaintain for each counter; a
     * code other than 1, 2 or 3 writes nothing but still advances the row and the offset.
     */
    private static final int CHECK_POINT_MAINTAIN = 3;

    /**
     * Appended to the base name by each get*File method, so a fileName of "report1" ends up as
     * report1.xls.
     */
    private static final String XLS_FILE_SUFFIX = ".xls";

    /**
     * Name of the sheet that each task export writes its rows into; createEmptyWorkbook also uses
     * it.
     */
    private static final String SHEET_ONE = "sheet1";

    /**
     * Second sheet name, used only by createEmptyWorkbook.
     */
    private static final String SHEET_TWO = "sheet2";

    /**
     * Name of the second sheet each task export creates; this class only creates it, while the
     * step and counter writers receive the whole workbook.
     */
    private static final String SHEET_PHOTO = "photo";

    /**
     * Base name of the report file; most get*File methods add only the .xls suffix, while
     * getInventoryFile also wraps it with a label prefix and a timestamp.
     */
    private String fileName = null;

    /**
     * Workbook built by createEmptyWorkbook, writeNetworkExport and writeDeviceList, each of which
     * replaces it with a new one; the task exports build their own local workbooks instead.
     */
    private HSSFWorkbook workbook = null;

    /**
     * Starting column passed to every step and counter writer; it stays 0, since no method here
     * assigns it.
     */
    private int startColumn = 0;

    /**
     * Next zero-based sheet row to write, shared by all step and counter writers and reset only
     * through setRowIndex. With the default 10 the first step goes to row 10, which Excel shows as
     * row 11.
     */
    private int rowIndex = 10;

    /**
     * Passed to every step and counter writer and advanced in steps of 26 per written step, unless
     * the relevant no-photo, read-only or hidden flag is set.
     */
    private int columnOffset = 0;

    /**
     * Source of the localized header strings, the quality string array and the toast texts.
     */
    private Context context;

    /**
     * Scratch list rebuilt on each writeCounters call from the counter groups it receives.
     */
    private List<Counter> counterList;

    /**
     * Target of createEmptyWorkbook, writeNetworkExport, writeDeviceList and exportAcceptanceTask;
     * it is assigned only by createEmptyWorkbook and exportSurveyTask, so one of those must run
     * before the other three.
     */
    private File outputFile;

    /**
     * Root put in front of every relative report directory in resolveDirectory; it is read once
     * when the instance is created, so a later reassignment of GlobalConstant.appRootDir does not
     * reach this object.
     */
    private String basePath = GlobalConstant.appRootDir;

    /**
     * Only stores its arguments; no file or workbook exists until one of the create, write or
     * export methods runs.
     */
    public XlsOperateUtil(String fileName, Context context) {
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Builds one of four bordered, wrapped, vertically centered cell styles with a 12-point black
     * font in the given workbook. isBold picks the header look with a coloured fill and centered
     * text, otherwise the fill is white. The font weight is not changed here, so isBold affects
     * only fill and alignment. Each call adds a new style and font to the workbook, so the exports
     * create their styles once per workbook and reuse them.
     */
    public static HSSFCellStyle createCellStyle(HSSFWorkbook workbook, boolean isBold, boolean needBlackBackground) {
        HSSFCellStyle cellStyle = null;
        HSSFFont font = null;
        cellStyle = workbook.createCellStyle();
        font = workbook.createFont();
        if (isBold) {
            font.setFontHeightInPoints((short) 12);
            font.setColor(IndexedColors.BLACK.getIndex());
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyle.setBorderBottom(BorderStyle.THIN);
            cellStyle.setBorderLeft(BorderStyle.THIN);
            cellStyle.setBorderRight(BorderStyle.THIN);
            cellStyle.setBorderTop(BorderStyle.THIN);
            cellStyle.setWrapText(true);
            // needBlackBackground chooses the header fill: GREY_25_PERCENT when true, DARK_RED
            // when false.
            if (needBlackBackground) {
                cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            } else {
                cellStyle.setFillForegroundColor(IndexedColors.DARK_RED.getIndex());
            }
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        } else {
            font.setFontHeightInPoints((short) 12);
            font.setColor(IndexedColors.BLACK.getIndex());
            // For content cells needBlackBackground only centers the text; otherwise it is
            // left-aligned on the same white fill.
            if (needBlackBackground) {
                cellStyle.setAlignment(HorizontalAlignment.CENTER);
            } else {
                cellStyle.setAlignment(HorizontalAlignment.LEFT);
            }
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyle.setBorderBottom(BorderStyle.THIN);
            cellStyle.setBorderLeft(BorderStyle.THIN);
            cellStyle.setBorderRight(BorderStyle.THIN);
            cellStyle.setBorderTop(BorderStyle.THIN);
            cellStyle.setWrapText(true);
            cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        cellStyle.setFont(font);
        return cellStyle;
    }

    /**
     * Writes the nested steps returned by a sub-step in exportStartUpTask. Each step writes itself
     * at the current rowIndex and columnOffset and returns its counter groups; every counter from
     * changeDataType then goes on its own row below the step, and rowIndex ends one past the last
     * row used. Example: a step on row 20 with two counters fills rows 20, 21 and 22 and leaves
     * rowIndex at 23.
     */
    private void writeStartUpSteps(Collection<StartUpPatrolStep> stepSet,
            HSSFCellStyle headStyle, HSSFCellStyle resultStyle, HSSFSheet sheet, HSSFWorkbook workbook,
            HSSFCellStyle linkFontStyle) {
        Collection<Counters> counterData;
        // Null and empty collections both return here, leaving rowIndex and columnOffset
        // unchanged.
        if ((null == stepSet) || (stepSet.size() <= ACCEPTANCE_ZERO)) {
            return;
        }

        Iterator<StartUpPatrolStep> stepIterator = stepSet.iterator();
        while (stepIterator.hasNext()) {
            StartUpPatrolStep step = stepIterator.next();
            // The step is written before columnOffset advances, so it receives the offset left by
            // the preceding sub-step or counter.
            counterData =
                    step.setThreeStepDataLing(columnOffset, startColumn, this.rowIndex,
                            resultStyle, sheet, workbook, linkFontStyle);
            // The offset advances only when the last step written had photos, so steps without
            // photos leave the column offset unchanged.
            if (!GlobalStore.isHealthNoPhoto()) {
                columnOffset = columnOffset + 26;
            }
            // Counter groups are optional: a null or empty result skips straight to the row
            // advance below.
            if (null != counterData && counterData.size() > ACCEPTANCE_ZERO) {
                Iterator<Counters> its = counterData.iterator();
                while (its.hasNext()) {
                    Counters counter = its.next();
                    Iterator<Counter> counterIt = counter.changeDataType();
                    while (counterIt.hasNext()) {
                        Counter counterWrite = counterIt.next();
                        // Pre-incrementing puts each counter on the row after the step or after
                        // the previous counter, never over the step's own row.
                        this.rowIndex = this.rowIndex + 1;
                        counterWrite.setXlsDataForHealthPatrol(
                                startColumn, this.rowIndex, resultStyle, sheet, false);
                    }
                }
            }
            // Moves past the step's block so the next step starts on a fresh row; with no counters
            // this is the only increment, giving one row per step.
            this.rowIndex = this.rowIndex + 1;
        }
    }

    /**
     * Directory for acceptance reports: acceptanceReportDir followed directly by the project name,
     * a separator and the task name, all read from GlobalStore at call time.
     */
    private String buildAcceptanceReportPath() {
        return GlobalConstant.acceptanceReportDir
                + GlobalStore.getProjectName() + File.separator
                + GlobalStore.getTaskName();
    }

    /**
     * Same layout as buildAcceptanceReportPath, under healthCheckReportDir.
     */
    private String buildHealthPath() {
        return GlobalConstant.healthCheckReportDir
                + GlobalStore.getProjectName() + File.separator
                + GlobalStore.getTaskName();
    }

    /**
     * Same layout as buildAcceptanceReportPath, under maintainCheckReportDir.
     */
    private String buildMaintainPath() {
        return GlobalConstant.maintainCheckReportDir
                + GlobalStore.getProjectName() + File.separator
                + GlobalStore.getTaskName();
    }

    /**
     * 只建立含两个空工作表的文件
     * 
     * @param file
     */
    public void createEmptyWorkbook(File file) {
        FileOutputStream os = null;
        try {
            // Remembered as outputFile so that writeNetworkExport, writeDeviceList and
            // exportAcceptanceTask later write to this same file.
            outputFile = file;
            if (outputFile.exists()) {

                // An existing file is deleted and recreated empty; if the delete fails,
                // createNewFile is skipped and the old file is overwritten once the stream opens
                // below.
                if (outputFile.delete()) {
                    outputFile.createNewFile();
                }
            } else {
                outputFile.createNewFile();
            }
            // The workbook gets the two named sheets only; nothing is written into them.
            this.workbook = new HSSFWorkbook();
            this.workbook.createSheet(SHEET_ONE);
            this.workbook.createSheet(SHEET_TWO);

            // Commons IO openOutputStream creates missing parent directories and truncates the
            // file before the workbook is written.
            os = FileUtils.openOutputStream(outputFile);
            this.workbook.write(os);
        } catch (FileNotFoundException e) {
            // Failures are only logged with the exception message; the caller gets no signal.
            Log.d("", e.getMessage());
        } catch (IOException e) {
            Log.d("", e.getMessage());
        } finally {
            // os stays null when opening failed, so the close is guarded.
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }

    /**
     * 获取保存XLS数据的文件
     * 
     * @return File xls文件
     */
    public File getAcceptanceFile() {
        File xlsFile = null;
        // buildAcceptancePath starts from qualityCheckReportDir; getAcceptanceReportFile is the
        // method that uses acceptanceReportDir.
        String path = buildAcceptancePath();
        try {
            String filePath = resolveDirectory(path);
            // Example: with fileName "report1" the result is the resolved directory, a separator
            // and report1.xls.
            String xlsFilePath = filePath + File.separator + fileName + XLS_FILE_SUFFIX;
            xlsFile = CheckFileUtils.validateFile(xlsFilePath);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from resolveDirectory or validateFile makes the method
            // return null, so callers must check for null.
            xlsFile = null;
        }
        return xlsFile;
    }

    public File getInventoryFile() {
        // File name: the localized stock-export label, an underscore, fileName, an underscore and
        // a compact timestamp of the current time, so each call can produce a different name.
        String filename = this.context.getResources().getString(R.string.xls_stock_export) + "_" + fileName + "_"
                + DateUtil.formatDateCompact(System.currentTimeMillis());
        String temp = "07 inventory collect";
        // Relative directory: the fixed inventory folder name followed by the current project's
        // id, so getCurrentProject must return a project here.
        String path = temp + File.separator + GlobalStore.getCurrentProject().getProjectId();
        File xlsFile = null;
        try {
            String filePath = resolveDirectory(path);
            String xlsFilePath = filePath + File.separator + filename + XLS_FILE_SUFFIX;
            xlsFile = CheckFileUtils.validateFile(xlsFilePath);
        } catch (FileNotFoundException e) {
            // Failure to resolve the directory or file yields null.
            xlsFile = null;
        }
        return xlsFile;
    }

    /**
     * 获取保存XLS数据的文件
     * 
     * @return File xls文件
     */
    public File getSurveyFile() {
        File f = null;
        try {
            // Resolves under surveyReportDir through buildSurveyPath, then appends fileName and
            // .xls like the other get*File methods; a FileNotFoundException yields null.
            String path = buildSurveyPath();
            String filePath = resolveDirectory(path);
            String xlsFilePath = filePath + File.separator + fileName + XLS_FILE_SUFFIX;
            f = CheckFileUtils.validateFile(xlsFilePath);
        } catch (FileNotFoundException e) {
            f = null;
        }
        return f;
    }

    /**
     * Survey report directory: surveyReportDir, the project name, a separator and the task name.
     */
    private String buildSurveyPath() {
        return GlobalConstant.surveyReportDir
                + GlobalStore.getProjectName() + File.separator + GlobalStore.getTaskName();
    }

    /**
     * 获取保存XLS数据的文件
     * 
     * @return File xls文件
     */
    public File getMaintainFile() {
        File f = null;
        try {
            // Resolves under maintainCheckReportDir; returns null when resolving fails.
            String path = buildMaintainPath();
            String filePath = resolveDirectory(path);
            String xlsFilePath = filePath + File.separator + fileName + XLS_FILE_SUFFIX;
            f = CheckFileUtils.validateFile(xlsFilePath);
        } catch (FileNotFoundException e) {
            f = null;
        }
        return f;
    }

    /**
     * Same row and offset rules as writeStartUpSteps, except that the offset depends on the
     * maintain no-photo flag.
     */
    private void writeMaintainSteps(Collection<MaintainPatrolStep> stepSet,
            HSSFCellStyle headStyle, HSSFCellStyle resultStyle, HSSFSheet sheet, HSSFWorkbook workbook,
            HSSFCellStyle linkFontStyle) {
        Collection<Counters> counterData;
        if ((null == stepSet) || (stepSet.size() <= ACCEPTANCE_ZERO)) {
            return;
        }

        Iterator<MaintainPatrolStep> stepIterator = stepSet.iterator();
        while (stepIterator.hasNext()) {
            MaintainPatrolStep step = stepIterator.next();
            counterData =
                    step.setThreeStepDataLing(columnOffset, startColumn, this.rowIndex,
                            resultStyle, sheet, workbook, linkFontStyle);
            if (!GlobalStore.isMaintainNoPhoto()) {
                columnOffset = columnOffset + 26;
            }
            if (null != counterData && counterData.size() > ACCEPTANCE_ZERO) {
                Iterator<Counters> its = counterData.iterator();
                while (its.hasNext()) {
                    Counters counter = its.next();
                    Iterator<Counter> counterIt = counter.changeDataType();
                    while (counterIt.hasNext()) {
                        Counter counterWrite = counterIt.next();
                        // Same pre-increment as writeStartUpSteps: a step on row 30 with one
                        // counter uses rows 30 and 31 and leaves rowIndex at 32.
                        this.rowIndex = this.rowIndex + 1;
                        counterWrite.setXlsDataForHealthPatrol(
                                startColumn, this.rowIndex, resultStyle, sheet, false);
                    }
                }
            }
            this.rowIndex = this.rowIndex + 1;
        }
    }

    /**
     * The only way to move rowIndex back; call it before an export to reuse an instance from a
     * chosen start row.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * 检查文件是否存在.不存在则创建
     * 
     * @param file 文件
     * @return File 返回文件
     * @Exception 无
     */
    public File ensureFileExists(File file) {
        // file must have a parent path, because getParentFile is dereferenced directly.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            // If the directories cannot be created the file is returned uncreated, so callers must
            // test exists() themselves.
            if (!parent.mkdirs()) {
                return file;
            }
        }
        if (!file.exists()) {
            try {
                // An IOException from createNewFile is ignored; the same File is returned whether
                // or not it now exists.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * 将网络导出数据写入XLS
     * 
     * @param userName 用户名
     * @param esn ESN号
     * @param bootType 启动方式
     * @param result 启动结果
     * @param operatingTime 操作时间
     */
    public void writeNetworkExport(String userName, String esn, String bootType,
            String result, String serviceEndoint, String operatingTime) {
        try {
            // outputFile must already be set; the file is deleted and recreated before a fresh
            // single-sheet workbook replaces this.workbook.
            if (outputFile.exists()) {
                if (outputFile.delete()) {
                    outputFile.createNewFile();
                }
            } else {
                outputFile.createNewFile();
            }
            this.workbook = new HSSFWorkbook();
            this.workbook.createSheet();
            HSSFSheet sheet = this.workbook.getSheetAt(0);
            // Row 0 holds five bold headers and row 1 the matching values: user name, ESN, boot
            // type, result and operating time, in columns 0 to 4.
            HSSFRow row = sheet.createRow(0);
            HSSFRow dataRow = sheet.createRow(1);
            HSSFCellStyle cellStyle = this.workbook.createCellStyle();
            HSSFFont font = this.workbook.createFont();
            font.setBold(true);
            cellStyle.setFont(font);
            // Data cells use a separate style centered both ways with no font of its own, so only
            // the header row is bold.
            HSSFCellStyle dataRowCellStyle = this.workbook.createCellStyle();
            dataRowCellStyle.setAlignment(HorizontalAlignment.CENTER);
            dataRowCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_netcol_userName));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(1);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_netcol_esn));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(2);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_netcol_boot_type));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(3);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_netcol_result));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(4);
            cell.setCellValue(this.context.getResources().getString(R.string.time));
            cell.setCellStyle(cellStyle);

            HSSFCell cell1 = dataRow.createCell(0);
            cell1.setCellValue(userName);
            cell1.setCellStyle(dataRowCellStyle);
            HSSFCell cell2 = dataRow.createCell(1);
            cell2.setCellValue(esn);
            cell2.setCellStyle(dataRowCellStyle);
            HSSFCell cell3 = dataRow.createCell(2);
            cell3.setCellValue(bootType);
            cell3.setCellStyle(dataRowCellStyle);
            HSSFCell cell4 = dataRow.createCell(3);
            cell4.setCellValue(result);
            cell4.setCellStyle(dataRowCellStyle);
            HSSFCell cell5 = dataRow.createCell(4);
            cell5.setCellValue(operatingTime);
            cell5.setCellStyle(dataRowCellStyle);
            // The file is written only after both rows are filled.
            FileOutputStream os = new FileOutputStream(outputFile);
            this.workbook.write(os);
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
        } catch (RuntimeException e) {
            // Runtime exceptions, such as the one from a null outputFile, are only logged; checked
            // ones such as I/O errors show the write-failed toast instead.
            Log.e("", e.getMessage());
        } catch (Exception e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        }
    }

    public File getHealthFile() {
        File f = null;
        try {
            // Resolves under healthCheckReportDir; returns null when the path cannot be resolved.
            String path = buildHealthPath();
            String filePath = resolveDirectory(path);
            String xlsFilePath = filePath + File.separator + fileName + XLS_FILE_SUFFIX;
            f = CheckFileUtils.validateFile(xlsFilePath);
        } catch (FileNotFoundException e) {
            f = null;
        }
        return f;
    }

    public void writeDeviceList(List<Device> deviceList) {
        try {
            // Like writeNetworkExport, this needs outputFile set, recreates the file and starts a
            // new single-sheet workbook.
            if (this.outputFile.exists()) {
                if (this.outputFile.delete()) {
                    this.outputFile.createNewFile();
                }
            } else {
                this.outputFile.createNewFile();
            }
            this.workbook = new HSSFWorkbook();
            this.workbook.createSheet();
            HSSFSheet sheet = this.workbook.getSheetAt(0);
            // Header row 0 gets five bold columns with the site, code, name, model and creator
            // labels.
            HSSFRow row = sheet.createRow(0);
            HSSFCellStyle cellStyle = this.workbook.createCellStyle();
            HSSFFont font = this.workbook.createFont();
            font.setBold(true);
            cellStyle.setFont(font);
            // Non-bold style shared by every device row.
            HSSFCellStyle dataRowCellStyle = this.workbook.createCellStyle();
            HSSFFont dataRowFont = this.workbook.createFont();
            dataRowFont.setBold(false);
            dataRowCellStyle.setFont(dataRowFont);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_stock_site));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(1);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_stock_code));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(2);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_stock_name));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(3);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_stock_model));
            cell.setCellStyle(cellStyle);
            cell = row.createCell(4);
            cell.setCellValue(this.context.getResources().getString(R.string.xls_stock_creator));
            cell.setCellStyle(cellStyle);
            // Each device writes its own cells given the sheet and its list index; a null or empty
            // list leaves only the header row.
            if (null != deviceList && deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); ++i) {
                    Device device = deviceList.get(i);
                    device.setDeviceData(sheet, i, dataRowCellStyle);
                }
            }
            FileOutputStream os = new FileOutputStream(this.outputFile);
            this.workbook.write(os);
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
        } catch (RuntimeException e) {
            // Runtime exceptions are logged and others show the write-failed toast; no error
            // reaches the caller.
            Log.e("", e.getMessage());
        } catch (Exception e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        }
    }

    /**
     * Writes a start-up patrol task to file. Each top step writes one row and returns sub-steps;
     * each sub-step writes one row, then its counters, then its nested steps through
     * writeStartUpSteps. Example from the default state with the no-photo flag clear: top step on
     * row 10, sub-step on row 11 with offset 0, two counters on rows 12 and 13 with offsets 26 and
     * 52, and rowIndex ends at 14 with the offset at 78.
     */
    public void exportStartUpTask(StartUpPatrolTask task, File file) {
        FileOutputStream os = null;
        try {
            // 创建新的Excel 工作簿
            HSSFWorkbook report = new HSSFWorkbook();
            // 在Excel工作簿中建一工作表
            HSSFSheet sheet = report.createSheet(SHEET_ONE);

            // Created empty here; the step and counter writers receive the whole workbook.
            report.createSheet(SHEET_PHOTO);

            // 设置指定列的宽度
            sheet.setColumnWidth(0, 4800);
            // Widths are in 1/256 of a character, so 4800 is about 18.75 characters and 8000 about
            // 31.25; columns 4 and 7 are the wide ones.
            sheet.setColumnWidth(1, 4800);
            sheet.setColumnWidth(2, 4800);
            sheet.setColumnWidth(3, 4800);
            sheet.setColumnWidth(4, 8000);
            sheet.setColumnWidth(5, 4800);
            sheet.setColumnWidth(6, 4800);
            sheet.setColumnWidth(7, 8000);
            sheet.setColumnWidth(8, 4800);
            sheet.setColumnWidth(9, 4800);

            // 头
            HSSFCellStyle headStyle = createCellStyle(report, true, false);
            // 内容
            HSSFCellStyle resultStyle = createCellStyle(report, false, false);
            // 头
            HSSFCellStyle firstStepStyle = createCellStyle(report, true, true);
            // The four styles cover header and content cells in the two looks createCellStyle
            // offers, and all of them go to the task and step writers.
            HSSFCellStyle firstStepResultStyle = createCellStyle(report, false, true);
            // 设置超链接格式
            HSSFCellStyle linkFontStyle = report.createCellStyle();
            // The hyperlink style gets thin borders, a white fill, left and vertically centered
            // alignment and wrapping, the same frame as the content styles.
            HSSFFont font = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setFont(font);
            HSSFFont subTitleFont = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setAlignment(HorizontalAlignment.LEFT);
            linkFontStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            linkFontStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            linkFontStyle.setBorderBottom(BorderStyle.THIN);
            linkFontStyle.setBorderLeft(BorderStyle.THIN);
            linkFontStyle.setBorderRight(BorderStyle.THIN);
            linkFontStyle.setBorderTop(BorderStyle.THIN);
            linkFontStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            linkFontStyle.setWrapText(true);
            linkFontStyle.setFont(subTitleFont);
            // The task writes its own heading rows with these styles and returns the top steps;
            // rowIndex is not changed by this call.
            Collection<StartUpPatrolStep> stepSet =
                    task.setOneStepXlsData(
                            this.context, sheet, headStyle, resultStyle, firstStepStyle, firstStepResultStyle);
            if (null != stepSet && stepSet.size() > ACCEPTANCE_ZERO) {
                Iterator<StartUpPatrolStep> stepIterator = stepSet.iterator();
                while (stepIterator.hasNext()) {
                    StartUpPatrolStep step = stepIterator.next();
                    // The top step is written with the last flag false at the current rowIndex,
                    // and columnOffset is not advanced for it.
                    Collection<StartUpPatrolStep> stepDataLingSet =
                            step.writeOneStepDataLing(
                                    columnOffset, startColumn, this.rowIndex, report, resultStyle, linkFontStyle, sheet,
                                    false);
                    // The top step takes exactly one row.
                    this.rowIndex = this.rowIndex + 1;
                    if (null != stepDataLingSet && stepDataLingSet.size() > ACCEPTANCE_ZERO) {
                        Iterator<StartUpPatrolStep> smeilStepIts = stepDataLingSet.iterator();
                        while (smeilStepIts.hasNext()) {
                            StartUpPatrolStep smallStep = smeilStepIts.next();
                            // The sub-step is written with the last flag true on the new row,
                            // before the offset moves.
                            Collection<StartUpPatrolStep> stepData =
                                    smallStep.writeOneStepDataLing(
                                            columnOffset, startColumn, this.rowIndex, report, resultStyle, linkFontStyle,
                                            sheet, true);
                            // This test reads the health no-photo flag, the same flag
                            // writeStartUpSteps uses.
                            if (!GlobalStore.isHealthNoPhoto()) {
                                columnOffset = columnOffset + 26;
                            }
                            this.rowIndex = this.rowIndex + 1;
                            // Counters are written after the row advance, so the first counter
                            // lands directly below the sub-step.
                            writeCounters(
                                    CHECK_POINT_START_UP, smallStep.getCounters(), report, resultStyle, linkFontStyle,
                                    sheet, false);
                            // Nested steps follow the counters, continuing from the row
                            // writeCounters left.
                            if (null != stepData && stepData.size() > ACCEPTANCE_ZERO) {
                                writeStartUpSteps(
                                        stepData, headStyle, resultStyle, sheet, report, linkFontStyle);
                            }
                        }
                    }
                }
            }
            // 把它输出到文件
            os = new FileOutputStream(file);
            // Written only after every step is placed; a write failure shows the failed toast and
            // skips the success toast.
            report.write(os);

            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_success));
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } catch (IOException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } finally {
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
        }

    }

    /**
     * Same traversal and row and offset rules as exportStartUpTask, with the task writing its
     * heading through writeDataLing and nested steps going to writeHealthSteps. Counters use the
     * same type code as start-up, so each is written by writeOneStepDataLing.
     */
    public void exportHealthTask(HealthPatrolTask task, File file) {
        FileOutputStream os = null;
        try {
            // 创建新的Excel 工作簿
            HSSFWorkbook report = new HSSFWorkbook();
            // 在Excel工作簿中建一工作表
            HSSFSheet sheet = report.createSheet(SHEET_ONE);
            report.createSheet(SHEET_PHOTO);
            // 设置指定列的宽度
            sheet.setColumnWidth(0, 4800);
            // Same widths as the start-up export: 4800 units each, with columns 4 and 7 at 8000.
            sheet.setColumnWidth(1, 4800);
            sheet.setColumnWidth(2, 4800);
            sheet.setColumnWidth(3, 4800);
            sheet.setColumnWidth(4, 8000);
            sheet.setColumnWidth(5, 4800);
            sheet.setColumnWidth(6, 4800);
            sheet.setColumnWidth(7, 8000);
            sheet.setColumnWidth(8, 4800);
            sheet.setColumnWidth(9, 4800);
            // 表头
            HSSFCellStyle style = createCellStyle(report, true, false);
            HSSFCellStyle stepStyle = createCellStyle(report, false, false);
            HSSFCellStyle cStyle = createCellStyle(report, true, true);
            HSSFCellStyle DataResultstyle = createCellStyle(report, false, true);
            HSSFCellStyle linkFontStyle = report.createCellStyle();
            HSSFFont font = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setFont(font);
            HSSFFont subTitleFont = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setAlignment(HorizontalAlignment.LEFT);
            linkFontStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            linkFontStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            linkFontStyle.setBorderBottom(BorderStyle.THIN);
            linkFontStyle.setBorderLeft(BorderStyle.THIN);
            linkFontStyle.setBorderRight(BorderStyle.THIN);
            linkFontStyle.setBorderTop(BorderStyle.THIN);
            linkFontStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            linkFontStyle.setWrapText(true);
            linkFontStyle.setFont(subTitleFont);
            // The task writes its heading rows with the four styles and returns the top steps.
            Collection<HealthPatrolStep> stepSet =
                    task.writeDataLing(this.context, style, stepStyle, cStyle, sheet, DataResultstyle);
            if (null != stepSet && stepSet.size() > ACCEPTANCE_ZERO) {
                Iterator<HealthPatrolStep> stepIterator = stepSet.iterator();
                while (stepIterator.hasNext()) {
                    HealthPatrolStep step = stepIterator.next();
                    Collection<HealthPatrolStep> stepDataLingSet =
                            step.writeOneStepDataLing(
                                    columnOffset, startColumn, this.rowIndex, report, stepStyle, linkFontStyle, sheet,
                                    false);
                    this.rowIndex = this.rowIndex + 1;
                    if (null != stepDataLingSet && stepDataLingSet.size() > ACCEPTANCE_ZERO) {
                        Iterator<HealthPatrolStep> smeilStepIts = stepDataLingSet.iterator();
                        while (smeilStepIts.hasNext()) {
                            HealthPatrolStep smallStep = smeilStepIts.next();
                            Collection<HealthPatrolStep> stepData =
                                    smallStep.writeOneStepDataLing(
                                            columnOffset, startColumn, this.rowIndex, report, stepStyle, linkFontStyle,
                                            sheet, true);
                            // The sub-step offset follows the health no-photo flag.
                            if (!GlobalStore.isHealthNoPhoto()) {
                                columnOffset = columnOffset + 26;
                            }

                            this.rowIndex = this.rowIndex + 1;
                            writeCounters(
                                    CHECK_POINT_HEALTH, smallStep.getCounters(), report, stepStyle, linkFontStyle,
                                    sheet, false);
                            if (null != stepData && stepData.size() > ACCEPTANCE_ZERO) {
                                writeHealthSteps(stepData, style, stepStyle, sheet, report, linkFontStyle);
                            }
                        }
                    }
                }
            }
            // 把它输出到文件
            os = new FileOutputStream(file);
            report.write(os);

            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_success));
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } catch (IOException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } finally {
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
        }

    }
    
    /**
     * Same traversal as exportStartUpTask, with two differences: the quality check-point string
     * array is fetched once and handed to every step writer, and writeSheetSummary fills in the
     * score after all steps, before the file is saved. Step offsets here follow the quality
     * no-photo flag.
     */
    public void exportQualityTask(QualityPatrolTask task, File file) {
        FileOutputStream os = null;
        try {
            // 创建新的Excel 工作簿
            HSSFWorkbook report = new HSSFWorkbook();
            // 在Excel工作簿中建一工作表
            HSSFSheet sheet = report.createSheet(SHEET_ONE);

            report.createSheet(SHEET_PHOTO);

            // 设置指定列的宽度
            sheet.setColumnWidth(0, 4800);
            // Nine columns are sized: columns 4 and 8 at 8000, the rest at 4800.
            sheet.setColumnWidth(1, 4800);
            sheet.setColumnWidth(2, 4800);
            sheet.setColumnWidth(3, 4800);
            sheet.setColumnWidth(4, 8000);
            sheet.setColumnWidth(5, 4800);
            sheet.setColumnWidth(6, 4800);
            sheet.setColumnWidth(7, 4800);
            sheet.setColumnWidth(8, 8000);

            // 头
            HSSFCellStyle headStyle = createCellStyle(report, true, false);
            // 内容
            HSSFCellStyle resultStyle = createCellStyle(report, false, false);
            // 头
            HSSFCellStyle firstStepStyle = createCellStyle(report, true, true);
            HSSFCellStyle firstStepResultStyle = createCellStyle(report, false, true);
            // 设置超链接格式
            HSSFCellStyle linkFontStyle = report.createCellStyle();
            HSSFFont font = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setFont(font);
            HSSFFont subTitleFont = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setAlignment(HorizontalAlignment.LEFT);
            linkFontStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            linkFontStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            linkFontStyle.setBorderBottom(BorderStyle.THIN);
            linkFontStyle.setBorderLeft(BorderStyle.THIN);
            linkFontStyle.setBorderRight(BorderStyle.THIN);
            linkFontStyle.setBorderTop(BorderStyle.THIN);
            linkFontStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            linkFontStyle.setWrapText(true);
            linkFontStyle.setFont(subTitleFont);
            Collection<QualityPatrolStep> stepSet = task.writeDataLing(context, headStyle, resultStyle, firstStepStyle, sheet, firstStepResultStyle);
            // Loaded once and reused for every step and nested step in this export.
            String[] controlValue = context.getResources().getStringArray(R.array.quality_check_point);
            if (null != stepSet && stepSet.size() > ACCEPTANCE_ZERO) {
                Iterator<QualityPatrolStep> stepIterator = stepSet.iterator();
                while (stepIterator.hasNext()) {
                    QualityPatrolStep step = stepIterator.next();
                    Collection<QualityPatrolStep> stepDataLingSet =
                    		step.writeOneStepDataLing(controlValue,
								columnOffset, startColumn, this.rowIndex, report, resultStyle,
								linkFontStyle, sheet, false);
                    this.rowIndex = this.rowIndex + 1;
                    if (null != stepDataLingSet && stepDataLingSet.size() > ACCEPTANCE_ZERO) {
                        Iterator<QualityPatrolStep> smeilStepIts = stepDataLingSet.iterator();
                        while (smeilStepIts.hasNext()) {
                        	QualityPatrolStep smallStep = smeilStepIts.next();
                            Collection<QualityPatrolStep> stepData =
                            		smallStep.writeOneStepDataLing(controlValue,
											columnOffset, startColumn, this.rowIndex, report,
											resultStyle, linkFontStyle, sheet, true);
                            if (!GlobalStore.isQualityNoPhoto()) {
                                columnOffset = columnOffset + 26;
                            }
                            this.rowIndex = this.rowIndex + 1;
                            writeCounters(
                                    CHECK_POINT_QUALITY, smallStep.getCounters(), report, resultStyle, linkFontStyle,
                                    sheet, false);
                            if (null != stepData && stepData.size() > ACCEPTANCE_ZERO) {
                                writeQualitySteps(controlValue, stepData, headStyle, resultStyle, sheet, report, linkFontStyle);
                            }
                        }
                    }
                }
            }
            // Runs after all steps are written and before the file is saved; it also resets the
            // stored score to 0.
            writeSheetSummary(sheet);
            // 把它输出到文件
            os = new FileOutputStream(file);
            report.write(os);

            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_success));
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } catch (IOException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } finally {
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
        }

    }
    
    /**
     * Writes GlobalStore's quality score text into zero-based row 14, cell 4 (Excel E15), then
     * resets the stored score to 0 so the next quality export starts from zero. The row and the
     * cell are read, not created, so they must already exist in the sheet.
     */
    private void writeSheetSummary(HSSFSheet sheet) {
        HSSFRow row = sheet.getRow(14);
        HSSFCell cell = row.getCell(4);
        String gravity = GlobalStore.getQualityScoreText();
        cell.setCellValue(gravity);
        GlobalStore.setQualityScore(Integer.valueOf(0));
    }

    /**
     * Same structure as exportStartUpTask. The offset depends on the maintain no-photo flag in
     * the step loop, while writeCounters tests the health flag.
     */
    public void exportMaintainTask(MaintainPatrolTask task, File file) {
        FileOutputStream os = null;
        try {
            // 创建新的Excel 工作簿
            HSSFWorkbook report = new HSSFWorkbook();
            // 在Excel工作簿中建一工作表
            HSSFSheet sheet = report.createSheet(SHEET_ONE);

            report.createSheet(SHEET_PHOTO);

            // 设置指定列的宽度
            sheet.setColumnWidth(0, 4800);
            // Same ten column widths as the start-up export.
            sheet.setColumnWidth(1, 4800);
            sheet.setColumnWidth(2, 4800);
            sheet.setColumnWidth(3, 4800);
            sheet.setColumnWidth(4, 8000);
            sheet.setColumnWidth(5, 4800);
            sheet.setColumnWidth(6, 4800);
            sheet.setColumnWidth(7, 8000);
            sheet.setColumnWidth(8, 4800);
            sheet.setColumnWidth(9, 4800);

            // 头
            HSSFCellStyle headStyle = createCellStyle(report, true, false);
            // 内容
            HSSFCellStyle resultStyle = createCellStyle(report, false, false);
            // 头
            HSSFCellStyle firstStepStyle = createCellStyle(report, true, true);
            HSSFCellStyle firstStepResultStyle = createCellStyle(report, false, true);
            // 设置超链接格式
            HSSFCellStyle linkFontStyle = report.createCellStyle();
            HSSFFont font = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setFont(font);
            HSSFFont subTitleFont = report.createFont();
            font.setUnderline(Font.U_SINGLE);
            font.setColor(IndexedColors.BLUE.getIndex());
            linkFontStyle.setAlignment(HorizontalAlignment.LEFT);
            linkFontStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            linkFontStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            linkFontStyle.setBorderBottom(BorderStyle.THIN);
            linkFontStyle.setBorderLeft(BorderStyle.THIN);
            linkFontStyle.setBorderRight(BorderStyle.THIN);
            linkFontStyle.setBorderTop(BorderStyle.THIN);
            linkFontStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            linkFontStyle.setWrapText(true);
            linkFontStyle.setFont(subTitleFont);
            Collection<MaintainPatrolStep> stepSet =
                    task.writeDataLing(this.context, headStyle, resultStyle, firstStepStyle, sheet, firstStepResultStyle);
            if (null != stepSet && stepSet.size() > ACCEPTANCE_ZERO) {
                Iterator<MaintainPatrolStep> stepIterator = stepSet.iterator();
                while (stepIterator.hasNext()) {
                    MaintainPatrolStep step = stepIterator.next();
                    Collection<MaintainPatrolStep> stepDataLingSet =
                            step.writeOneStepDataLing(
                                    columnOffset, startColumn, this.rowIndex, report, resultStyle, linkFontStyle, sheet,
                                    false);
                    this.rowIndex = this.rowIndex + 1;
                    if (null != stepDataLingSet && stepDataLingSet.size() > ACCEPTANCE_ZERO) {
                        Iterator<MaintainPatrolStep> smeilStepIts = stepDataLingSet.iterator();
                        while (smeilStepIts.hasNext()) {
                            MaintainPatrolStep smallStep = smeilStepIts.next();
                            Collection<MaintainPatrolStep> stepData =
                                    smallStep.writeOneStepDataLing(
                                            columnOffset, startColumn, this.rowIndex, report, resultStyle, linkFontStyle,
                                            sheet, true);
                            if (!GlobalStore.isMaintainNoPhoto()) {
                                columnOffset = columnOffset + 26;
                            }
                            this.rowIndex = this.rowIndex + 1;
                            writeCounters(
                                    CHECK_POINT_MAINTAIN, smallStep.getCounters(), report, resultStyle, linkFontStyle,
                                    sheet, false);
                            if (null != stepData && stepData.size() > ACCEPTANCE_ZERO) {
                                // Nested steps go to writeMaintainSteps, whose offset also follows
                                // the maintain flag.
                                writeMaintainSteps(stepData, headStyle, resultStyle, sheet, report, linkFontStyle);
                            }
                        }
                    }
                }
            }
            // 把它输出到文件
            os = new FileOutputStream(file);
            report.write(os);

            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_success));
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } catch (IOException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } finally {
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
        }

    }

    /**
     * Flattens every counter group into counterList, then writes each counter at the current
     * rowIndex and columnOffset with the writer chosen by type. After each write rowIndex advances
     * by one, and the offset by 26 unless the flag tested below is set. Unlike the step writers, a
     * counter is written before the row advances. counterSet must not be null, since it is
     * iterated directly. Example: entering at row 12 with three counters fills rows 12, 13 and 14
     * and leaves rowIndex at 15.
     */
    private void writeCounters(int type, Collection<Counters> counterSet, HSSFWorkbook report, HSSFCellStyle resultStyle,
            HSSFCellStyle linkFontStyle, HSSFSheet sheet, boolean isImageRow) {
        // A new list each call, so counters from an earlier call are never written again.
        this.counterList = new ArrayList<Counter>();
        Iterator<Counters> it = counterSet.iterator();
        while (it.hasNext()) {
            Counters counters = it.next();
            Collection<Counter> counterData = counters.getCounterList();
            for (Counter counter : counterData) {
                this.counterList.add(counter);
            }
        }
        if (this.counterList.size() > ACCEPTANCE_ZERO) {
            for (Counter counter : this.counterList) {
                // Start-up and health both pass 1, so both use this writer.
                if (type == CHECK_POINT_START_UP) {
                    counter.writeOneStepDataLing(
                            columnOffset, startColumn, rowIndex, report, resultStyle, linkFontStyle, sheet);
                }
                if (type == CHECK_POINT_QUALITY) {
                    counter.writeOneStepDataLingQuality(
                            columnOffset, startColumn, rowIndex, report, resultStyle, linkFontStyle, sheet);
                }

                if (type == CHECK_POINT_MAINTAIN) {
                    counter.writeOneStepDataLingMaintain(
                            columnOffset, startColumn, rowIndex, report, resultStyle, linkFontStyle, sheet);
                }

                // Advancing after the write puts the next counter, or the caller's next write, on
                // the following row.
                this.rowIndex = this.rowIndex + 1;
                // The offset test reads the health no-photo flag for every type code, including
                // quality and maintain.
                if (!GlobalStore.isHealthNoPhoto()) {
                    columnOffset = columnOffset + 26;
                }
            }
        }
    }

    /**
     * Same row and offset rules as writeStartUpSteps, using the health no-photo flag.
     */
    private void writeHealthSteps(Collection<HealthPatrolStep> stepSet,
            HSSFCellStyle headStyle, HSSFCellStyle resultStyle, HSSFSheet sheet, HSSFWorkbook report, HSSFCellStyle linkFontStyle) {
        Collection<Counters> counterData;
        if ((null == stepSet) || (stepSet.size() <= ACCEPTANCE_ZERO)) {
            return;
        }

        Iterator<HealthPatrolStep> stepIterator = stepSet.iterator();
        while (stepIterator.hasNext()) {
            HealthPatrolStep step = stepIterator.next();
            // Written before the offset advances, so the step receives the offset left by the
            // preceding sub-step or counter.
            counterData =
                    step.setThreeStepDataLing(columnOffset, startColumn, this.rowIndex,
                            resultStyle, sheet, report, linkFontStyle);
            if (!GlobalStore.isHealthNoPhoto()) {
                columnOffset = columnOffset + 26;
            }
            if (null != counterData && counterData.size() > ACCEPTANCE_ZERO) {
                Iterator<Counters> its = counterData.iterator();
                while (its.hasNext()) {
                    Counters counter = its.next();
                    Iterator<Counter> counterIt = counter.changeDataType();
                    while (counterIt.hasNext()) {
                        Counter counterWrite = counterIt.next();
                        // Same pre-increment as writeStartUpSteps: counters start on the row after
                        // the step.
                        this.rowIndex = this.rowIndex + 1;
                        counterWrite.setXlsDataForHealthPatrol(
                                startColumn, this.rowIndex, resultStyle, sheet, false);
                    }
                }
            }
            this.rowIndex = this.rowIndex + 1;
        }
    }
    
    /**
     * Same row and offset rules as writeStartUpSteps. The quality check-point labels are passed to
     * each step, and the offset depends on the quality no-photo flag.
     */
    private void writeQualitySteps(String[] controlValue, Collection<QualityPatrolStep> stepSet,
            HSSFCellStyle headStyle, HSSFCellStyle resultStyle, HSSFSheet sheet, HSSFWorkbook report, HSSFCellStyle linkFontStyle) {
        Collection<Counters> counterData;
        if ((null == stepSet) || (stepSet.size() <= ACCEPTANCE_ZERO)) {
            return;
        }

        Iterator<QualityPatrolStep> stepIterator = stepSet.iterator();
        while (stepIterator.hasNext()) {
        	QualityPatrolStep step = stepIterator.next();
            // Quality steps also receive the check-point labels as their first argument.
            counterData =
            		step.setThreeStepDataLing(controlValue, columnOffset, startColumn, this.rowIndex,
						resultStyle, sheet, report, linkFontStyle);
            if (!GlobalStore.isQualityNoPhoto()) {
                columnOffset = columnOffset + 26;
            }
            if (null != counterData && counterData.size() > ACCEPTANCE_ZERO) {
                Iterator<Counters> its = counterData.iterator();
                while (its.hasNext()) {
                    Counters counter = its.next();
                    Iterator<Counter> counterIt = counter.changeDataType();
                    while (counterIt.hasNext()) {
                        Counter counterWrite = counterIt.next();
                        this.rowIndex = this.rowIndex + 1;
                        counterWrite.setXlsDataForHealthPatrol(
                                startColumn, this.rowIndex, resultStyle, sheet, false);
                    }
                }
            }
            this.rowIndex = this.rowIndex + 1;
        }
    }

    /**
     * 导出验收任务到XLS表中
     * 
     * @param task 验收任务
     */
    public void exportAcceptanceTask(AcceptanceTask task) {
        FileOutputStream outFile = null;
        // This local workbook hides the workbook field; the field is neither read nor replaced
        // here, and since it is built outside the try, only opening and writing the file turn into
        // toasts.
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(SHEET_ONE);
        workbook.createSheet(SHEET_PHOTO);
        // Acceptance uses nine columns with only column 3 at 8000.
        sheet.setColumnWidth(0, 4800);
        sheet.setColumnWidth(1, 4800);
        sheet.setColumnWidth(2, 4800);
        sheet.setColumnWidth(3, 8000);
        sheet.setColumnWidth(4, 4800);
        sheet.setColumnWidth(5, 4800);
        sheet.setColumnWidth(6, 4800);
        sheet.setColumnWidth(7, 4800);
        sheet.setColumnWidth(8, 4800);
        HSSFCellStyle headStyle = createCellStyle(workbook, true, false);
        HSSFCellStyle resultStyle = createCellStyle(workbook, false, false);
        HSSFCellStyle firstStepStyle = createCellStyle(workbook, true, true);
        HSSFCellStyle firstStepResultStyle = createCellStyle(workbook, false, true);
        // Returns the top acceptance steps after the task has written its heading rows.
        Collection<AcceptanceStep> stepSet =
                task.setOneStepXlsData(
                        sheet, this.context, headStyle, resultStyle, firstStepStyle, firstStepResultStyle);
        headStyle.setWrapText(true);
        if (null != stepSet && stepSet.size() > ACCEPTANCE_ZERO) {
            Iterator<AcceptanceStep> stepIterator = stepSet.iterator();
            while (stepIterator.hasNext()) {
                AcceptanceStep step = stepIterator.next();
                // Each top step writes one row through writeOneStepData and returns its sub-steps;
                // no offset is passed at this level.
                Collection<AcceptanceStep> smeilStepIts =
                        step.writeOneStepData(startColumn, this.rowIndex, sheet, resultStyle);
                this.rowIndex = this.rowIndex + 1;
                if (null != smeilStepIts && smeilStepIts.size() > ACCEPTANCE_ZERO) {
                    Iterator<AcceptanceStep> its = smeilStepIts.iterator();
                    while (its.hasNext()) {
                        AcceptanceStep smallStep = its.next();
                        // writeTwoStepData takes rowIndex before columnOffset, unlike the patrol
                        // step writers, which take the offset first.
                        Collection<AcceptanceStep> stepData =
                                smallStep.writeTwoStepData(
                                        startColumn, this.rowIndex, columnOffset, sheet, resultStyle, workbook);
                        // Read now, but written only after the nested steps.
                        Collection<Counter> counterData = smallStep.getCounterList();
                        // Net change is 26 normally and zero in read-only mode, where the
                        // subtraction cancels the addition; the offset moves before the nested
                        // steps are written, so they start from the advanced offset.
                        columnOffset = columnOffset + 26;
                        if (GlobalStore.isReadOnly()) {
                            columnOffset = columnOffset - 26;
                        }
                        // Nested steps come before the sub-step's counters here, the reverse of
                        // the patrol exports.
                        if (null != stepData && stepData.size() > ACCEPTANCE_ZERO) {
                            writeAcceptanceSteps(stepData, resultStyle, sheet, workbook);
                        }
                        if (null != counterData && counterData.size() > ACCEPTANCE_ZERO) {
                            writeCounterData(counterData, workbook, resultStyle, sheet);
                        }
                        // Moves past the last row used. Example: sub-step on row 11, two nested
                        // steps on rows 12 and 13, one counter on row 14, so rowIndex ends at 15.
                        this.rowIndex = this.rowIndex + 1;
                    }
                }
            }
        }
        try {
            // outputFile must be set by this point; the success toast appears only after the
            // workbook is written.
            outFile = new FileOutputStream(this.outputFile);
            workbook.write(outFile);
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_success));
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } catch (IOException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } finally {
            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(outFile);
        }
    }

    /**
     * Writes each counter on the row after rowIndex and then moves rowIndex onto it, so counters
     * follow the last nested step directly; the final flag passed to setXlsData is always true
     * here.
     */
    private void writeCounterData(Collection<Counter> counterData, HSSFWorkbook workbook, HSSFCellStyle resultStyle,
            HSSFSheet sheet) {
        for (Counter counter : counterData) {
            counter.setXlsData(startColumn, this.rowIndex + 1, resultStyle, sheet, true);
            this.rowIndex = this.rowIndex + 1;
        }
    }

    /**
     * Each nested acceptance step goes on the next row with the current offset, after which the
     * offset grows by 26 unless read-only mode is on. Null or empty input returns with rowIndex
     * and offset unchanged.
     */
    private void writeAcceptanceSteps(Collection<AcceptanceStep> stepSet, HSSFCellStyle resultStyle, HSSFSheet sheet,
            HSSFWorkbook workbook) {
        if ((null == stepSet) || (stepSet.size() <= ACCEPTANCE_ZERO)) {
            return;
        }
        Iterator<AcceptanceStep> stepIterator = stepSet.iterator();
        while (stepIterator.hasNext()) {
            AcceptanceStep acceptanceStep = stepIterator.next();
            this.rowIndex = this.rowIndex + 1;
            acceptanceStep.writeThreeStepData(
                    startColumn, this.rowIndex, resultStyle, sheet, workbook, this.columnOffset);
            columnOffset = columnOffset + 26;
            if (GlobalStore.isReadOnly()) {
                columnOffset = columnOffset - 26;
            }
        }
    }

    /**
     * 导出勘察任务到XLS表中
     * 
     * @param task 导出勘察任务
     * @param f 导出勘察XLS表
     */
    public void exportSurveyTask(SurveyTask task, File f) {
        // Also becomes outputFile, so a later exportAcceptanceTask, writeNetworkExport or
        // writeDeviceList on this instance writes to the same file.
        this.outputFile = f;
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(SHEET_ONE);
        workbook.createSheet(SHEET_PHOTO);
        // Eight columns, with columns 3 and 6 at 8000.
        sheet.setColumnWidth(0, 4800);
        sheet.setColumnWidth(1, 4800);
        sheet.setColumnWidth(2, 4800);
        sheet.setColumnWidth(3, 8000);
        sheet.setColumnWidth(4, 4800);
        sheet.setColumnWidth(5, 4800);
        sheet.setColumnWidth(6, 8000);
        sheet.setColumnWidth(7, 4800);
        HSSFCellStyle headStyle = createCellStyle(workbook, true, false);
        HSSFCellStyle resultStyle = createCellStyle(workbook, false, false);
        HSSFCellStyle firstStepStyle = createCellStyle(workbook, true, true);
        HSSFCellStyle firstStepResultStyle = createCellStyle(workbook, false, true);
        // The task writes its heading rows and returns the top survey steps.
        Collection<SurveyStep> stepSet =
                task.writeOneSteptDataTWO(
                        this.context, sheet, headStyle, resultStyle, firstStepStyle, firstStepResultStyle);
        if (null != stepSet && stepSet.size() > ACCEPTANCE_ZERO) {
            Iterator<SurveyStep> stepIterator = stepSet.iterator();
            while (stepIterator.hasNext()) {
                SurveyStep step = stepIterator.next();
                // Each top step writes its row at rowIndex and returns its sub-steps.
                Collection<SurveyStep> smeilStepIts =
                        step.getSurveyStepDataTWO(this.startColumn, this.rowIndex, sheet, resultStyle);
                // rowIndex then moves past the last row written, also for a step without
                // second-level steps, so the next first-level step starts on a fresh row.
                if (null != smeilStepIts && smeilStepIts.size() > ACCEPTANCE_ZERO) {
                    Iterator<SurveyStep> its = smeilStepIts.iterator();
                    writeSurveySteps(its, sheet, workbook, resultStyle);
                }
                this.rowIndex = this.rowIndex + 1;
            }
        }

        FileOutputStream os = null;
        try {
            // Opening or writing failures show the failed toast; a failure while closing is
            // ignored.
            os = new FileOutputStream(this.outputFile);
            workbook.write(os);
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_success));
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } catch (IOException e) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.write_data_failed));
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Each sub-step goes on the next row with the current offset, which then grows by 26 unless
     * the hidden flag is set. Each survey of that sub-step starts one row lower, and the index
     * writexlsDataTWO returns replaces rowIndex, so the survey writer decides how many rows it
     * takes. Example: sub-step on row 11, then a survey starting at 12 that returns 14 puts the
     * next survey at 15.
     */
    private void writeSurveySteps(Iterator<SurveyStep> smeilStepIts, Sheet sheet, HSSFWorkbook workbook,
            HSSFCellStyle resultStyle) {
        while (smeilStepIts.hasNext()) {
            SurveyStep smallStep = smeilStepIts.next();
            this.rowIndex = this.rowIndex + 1;
            Collection<Survey> stepData =
                    smallStep.writeSmallStepDataTWO(
                            this.startColumn, this.rowIndex, columnOffset, sheet, workbook, resultStyle);
            this.columnOffset = this.columnOffset + 26;
            if (GlobalStore.isHidden()) {
                this.columnOffset = this.columnOffset - 26;
            }
            if (null != stepData && stepData.size() > ACCEPTANCE_ZERO) {
                Iterator<Survey> smeilsurveyIts = stepData.iterator();
                while (smeilsurveyIts.hasNext()) {
                    Survey survey = smeilsurveyIts.next();
                    this.rowIndex = this.rowIndex + 1;
                    this.rowIndex =
                            survey.writexlsDataTWO(
                                    this.startColumn, this.rowIndex, sheet, resultStyle);
                }
            }
        }
    }

    /**
     * 获取保存XLS数据的文件
     * 
     * @return File xls文件
     */
    public File getAcceptanceReportFile() {
        // Resolves under acceptanceReportDir through buildAcceptanceReportPath; returns null when
        // resolving fails.
        File file = null;
        try {
            String filePath = resolveDirectory(buildAcceptanceReportPath());
            String xlsFilePath = filePath + File.separator + fileName + XLS_FILE_SUFFIX;
            file = CheckFileUtils.validateFile(xlsFilePath);
        } catch (FileNotFoundException e) {
            file = null;
        }
        return file;
    }

    /**
     * Built from qualityCheckReportDir and used only by getAcceptanceFile.
     */
    private String buildAcceptancePath() {
        return GlobalConstant.qualityCheckReportDir
                + GlobalStore.getProjectName() + File.separator
                + GlobalStore.getTaskName();
    }

    /**
     * Joins basePath, a separator and the relative path. An existing path is returned as is;
     * otherwise it tries to create the directory with all its parents. A failed mkdirs only shows
     * a toast, and the path string is still returned. A FileNotFoundException can come only from
     * validateFile and is passed up to the get*File callers.
     */
    private String resolveDirectory(String path) throws FileNotFoundException {
        File temporary = CheckFileUtils.validateFile(basePath + File.separator + path);
        if (temporary.exists()) {
            return temporary.toString();
        }
        if (!temporary.mkdirs()) {
            ToastUtil.showShortToastCentered(this.context.getResources().getString(R.string.xls_path_not_exist));
        }
        return temporary.toString();
    }

}
