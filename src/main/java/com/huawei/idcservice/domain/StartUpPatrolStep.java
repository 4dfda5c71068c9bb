/*
 * Represents one step of a power-on patrol inspection as an ORMLite row, organised as a tree
 * through fatherStep and subSteps, with its top step owned by a StartUpPatrolTask. Steps are
 * filled from XML attributes and show their conclusion through Android views. Each step reports
 * completion through changeProgressValue, which saves the step and then recomputes its parent step
 * or task. For export, the step writes its cells into a row of the main sheet and places its photo
 * pairs on a shared "photo" sheet, with hyperlinks between the two. clone copies the step, with
 * renaming, to make an extra instance of a multi-instance step.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.StartUpPatrolStepDao;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.xml.sax.Attributes;

/**
 * 上电巡检领域实体类 StartUpPatrolStep
 * 
 */
@DatabaseTable(tableName = "tbl_startuppatrolstep")
@SuppressWarnings("deprecation")
public class StartUpPatrolStep extends Step implements Cloneable {
    /**
     * The measured result or conclusion text. The display methods compare it with localized
     * resource strings, and an empty value counts as not yet checked in progress and display.
     */
    @DatabaseField
    private String value;

    @DatabaseField
    private String type;

    @DatabaseField
    private String requirement;

    @DatabaseField
    private boolean isMultiInstance;

    @DatabaseField
    private boolean needPhoto;

    @DatabaseField
    private String equipType;

    @DatabaseField
    private String unit;

    /**
     * Owning task, joined through its taskId column; only top-level steps are expected to have it
     * set, and changeProgressValue and clone both branch on it being non-null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private StartUpPatrolTask startUpPatrolTask;

    /**
     * Parent step, joined through its stepId column; when set, changeProgressValue forwards the
     * recomputation to it instead of to the task.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private StartUpPatrolStep fatherStep;

    /**
     * Child steps, loaded eagerly; their progress values are averaged into this step's progress.
     */
    @ForeignCollectionField(eager = true)
    private Collection<StartUpPatrolStep> subSteps = new ArrayList<StartUpPatrolStep>();

    @ForeignCollectionField(eager = true)
    private Collection<Option> optionList = new ArrayList<Option>();

    /**
     * Counter groups, loaded eagerly; every Counter inside them counts toward the counter half of
     * the progress value.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Counters> counters = new ArrayList<Counters>();

    /**
     * PhotoInfo attachments; only add, get, set and clone touch them, and clone gives the copy an
     * empty list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();

    /**
     * Photo pairs exported by writeOneStepDataLing; clone gives the copy an empty list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<StartUpPhotoInfo> healthPhotoInfo = new ArrayList<StartUpPhotoInfo>();

    /**
     * Instance counter used by clone: a top-level clone is numbered with this value minus one and
     * then increments it. Parsed from XML, 0 when missing or not numeric, and set to 1 on every
     * copy.
     */
    @DatabaseField
    private int isAddOrDeleteInstance = 0;

    /**
     * Photo pairs exported by setThreeStepDataLing; clone does not replace this collection, so the
     * copy refers to the source's collection.
     */
    @ForeignCollectionField(eager = true)
    private Collection<StartUpSettingPhotoInfo> healthSettingPhotoInfo = new ArrayList<StartUpSettingPhotoInfo>();

    /**
     * Orientation of the last measured first photo, true for portrait. It is not persisted and
     * carries over between photo pairs until a new path is measured.
     */
    private boolean photoScallA = false;

    /**
     * Orientation of the last measured second photo, true for portrait; same lifetime as
     * photoScallA.
     */
    private boolean photoScallB = false;

    /**
     * Column cursor on the photo sheet; not persisted and reset to 0 at the start of each export
     * call.
     */
    private int columnOffset = 0;

    /**
     * Shared by all instances: it lets one comparison fall back to a second digit once; sortList's
     * comparator sets it back to true before each comparison.
     */
    private static boolean isFirst = true;

    @DatabaseField(columnName = "photoDescribe")
    protected String photoDescribe;

    /**
     * 数字大小比较
     * 
     * @param strA
     *            第一个字符串
     * @param strB
     *            第二个字符串
     * @param start
     *            子字符串开始位置
     * @param end
     *            子字符串结束位置
     * @return 0:相同 1:a大; -1:b大
     */
    private static int customCompare(String strA, String strB, int start, int end) {
        // Compares one substring by its integer value; an empty name, or a substring that is not a
        // number, makes the pair compare as equal. On a tie in the first call the digit at index 2
        // decides. Example: "3.1 Fan" vs "3.4 Fan": '3' equals '3', then '1' < '4' gives -1. Only
        // single characters are compared, so "10" vs "9" gives -1 from '1' < '9'.
        if (StringUtils.isEmpty(strA) || StringUtils.isEmpty(strB)) {
            return 0;
        }
        String subStrA = strA.substring(start, end);
        String subStrB = strB.substring(start, end);
        try {
            int intA = Integer.parseInt(subStrA);
            int intB = Integer.parseInt(subStrB);
            if (intA == intB) {
                if (isFirst) {
                    isFirst = false;
                    return customCompare(strA, strB, 2, 3);
                } else {
                    return 0;
                }
            } else if (intA > intB) {
                return 1;
            } else {
                return -1;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 排序
     * 
     * @param startUpPatroStep
     *            领域实体类
     */
    public static void sortList(List<StartUpPatrolStep> startUpPatroStep) {
        // Sorts in place by the leading digit of the name, then by the digit at index 2.
        // Collections.sort is stable, so steps that compare equal keep their input order.
        Collections.sort(startUpPatroStep, new Comparator<StartUpPatrolStep>() {

            @Override
            public int compare(StartUpPatrolStep startUpPatrolstepA, StartUpPatrolStep startUpPatrolstepB) {
                // Resetting the shared flag here is what lets each comparison use its one fallback
                // to the second digit; without it, only the first comparison of the whole sort
                // could ever look past the first digit.
                isFirst = true;
                String strA = startUpPatrolstepA.getName();
                String strB = startUpPatrolstepB.getName();
                return customCompare(strA, strB, 0, 1);
            }

        });
    }

    public String getEquipType() {
        return equipType;
    }

    /**
     * Advances the photo-sheet column cursor past the first photo's area plus a spare column: 6
     * for portrait, 11 for landscape.
     */
    private void checkphotoScallA(boolean isphotoScallA) {
        if (isphotoScallA) {
            columnOffset = columnOffset + 6;
        } else {
            columnOffset = columnOffset + 11;
        }
    }

    /**
     * Same cursor advance for the second photo of the pair; both calls run before the pair's
     * anchors are built in the next loop iteration.
     */
    private void checkphotoScallB(boolean isphotoScallB) {
        if (isphotoScallB) {
            columnOffset = columnOffset + 6;
        } else {
            columnOffset = columnOffset + 11;
        }
    }

    /**
     * @param row
     *            当前行
     * @param style
     *            当前单元格样式
     */
    private void makeCellStyle(HSSFRow row, HSSFCellStyle style) {
        // Creates and styles only cells 0–7 that do not exist yet; cells already present keep
        // their content and style.
        for (int i = 0; i <= 7; i++) {
            if (row.getCell(i) == null) {
                Cell createCell = row.createCell(i);
                createCell.setCellStyle(style);
            }
        }
    }

    /**
     * 写入三级步骤数据及照片
     * 
     * @param row
     *            照片页中的行
     * @param listNamecolumn
     *            模版列
     * @param currentLine
     *            当前写入的行
     * @param cellStyle
     *            cell 样式
     * @param hssfSheet
     *            写入的 sheet
     * @param hssfWorkbook
     *            hssfWorkbook 对象
     * @param mayhemArr
     *            验收意见类型样式
     * @return 计数器集合
     */
    public Collection<Counters> setThreeStepDataLing(int row, int listNamecolumn, int currentLine,
            HSSFCellStyle cellStyle, HSSFSheet hssfSheet, HSSFWorkbook hssfWorkbook, HSSFCellStyle mayhemArr) {
        // Writes this step's name, description, value and note into the main sheet row
        // currentLine, starting from listNamecolumn. It then adds the link cell and, for each
        // healthSettingPhotoInfo pair, places the images on the "photo" sheet starting at row row.
        // It returns the counter groups so the caller can write them next.
        String name = getName();
        String des = getDescription();
        String value = getValue();
        String std = getPhotoDescribe();
        // Reuses an existing row when one is there, so several steps can write to the same sheet
        // row without erasing each other's cells.
        HSSFRow row2 = getRow(currentLine, hssfSheet);
        // 给单元格设置样式
        for (int i = 0; i <= 7; i++) {
            if (row2.getCell(i) == null) {
                HSSFCell createCell = row2.createCell(i);
                createCell.setCellStyle(cellStyle);
            }
        }
        row2.setHeightInPoints(40);
        // 名称 行 树形结构 列
        HSSFCell row_name = row2.createCell(listNamecolumn + 2);
        // 描述
        HSSFCell row_des = row2.createCell(listNamecolumn + 3);
        // 单元格 实测值
        HSSFCell createCell = row2.getCell(listNamecolumn + 6);
        // 注 解释
        HSSFCell row_std = row2.createCell(listNamecolumn + 7);
        // The value cell comes from getCell, not createCell, so it depends on the loop above
        // having made it; that loop only covers columns 0–7, which matches listNamecolumn + 6 only
        // while listNamecolumn is 0 or 1.
        row_name.setCellStyle(cellStyle);
        row_des.setCellStyle(cellStyle);
        createCell.setCellStyle(cellStyle);
        row_std.setCellStyle(cellStyle);

        row_name.setCellValue(name);
        row_des.setCellValue(des);
        createCell.setCellValue(value);
        row_std.setCellValue(std);

        // A new style per call, turned into the blue underlined hyperlink look by setStyle, which
        // also returns the CreationHelper used to build the links.
        HSSFCellStyle hlinkStyle = hssfWorkbook.createCellStyle();
        CreationHelper createHelper = setStyle(hssfWorkbook, hlinkStyle);

        // 一步下的照片
        Collection<StartUpSettingPhotoInfo> photos = getHealthSettingPhotoInfo();

        HSSFSheet sheet = getSheet(hssfWorkbook, "photo");
        // 获得集合长度
        int photoLength = photos.size();
        // Sets the global no-photo flag from this step alone, so after an export it reflects the
        // last step written; with photos it merges columns A–G of the photo row.
        setHealthNoPhoto(photoLength, sheet, row);

        // 在设备名称的旁边添加超链接，通过超链接跳转到照片页
        checkHyperlink(photoLength, row, listNamecolumn + 1, row2, mayhemArr, hlinkStyle, createHelper);
        
        // columnOffset is the column cursor on the photo sheet and restarts for every step. It
        // advances after each pair's anchors are built: 6 per portrait photo, 11 per landscape one.
        // For example, landscape plus portrait is placed at columns 0–10 and 11–16, then
        // columnOffset becomes 17 for the next pair on the same rows.
        columnOffset = 0;
        // Every pair writes its images at the same photo-sheet rows (row+1 to row+26), so pairs
        // are laid out side by side and only columnOffset separates them.
        for (StartUpSettingPhotoInfo photoBean : photos) {
            // 获取name对应的photo
            String photoPath = photoBean.getPhotoOne();
            String photoPath2 = photoBean.getPhotoTwo();
            // 创建超链接
            HSSFHyperlink createHyperlink = (HSSFHyperlink)createHelper.createHyperlink(HyperlinkType.DOCUMENT);

            // Column A of the photo row gets the step name linked back to the main sheet,
            // rewritten once per pair with the same content.
            HSSFRow fromRow = getRow(row, sheet);
            Cell createCell2 = fromRow.createCell(0);
            createCell2.setCellValue(getName());
            // POI rows are 0-based and sheet references are 1-based, so currentLine 4 links to H5
            // on the sheet named sheet1.
            createHyperlink.setAddress("'sheet1'!H" + (currentLine + 1));
            createCell2.setHyperlink(createHyperlink);
            createCell2.setCellStyle(hlinkStyle);

            // Fetches the photo sheet's drawing for the anchors built below.
            HSSFPatriarch createDrawingPatriarch = sheet.createDrawingPatriarch();

            // 两张照片在不同横竖组合下的位置
            HSSFClientAnchor coircle2 = new HSSFClientAnchor(0, 0, 0, 0, (short)columnOffset, row + 1, (short)(columnOffset + 10), row + 26);
            // Every anchor is offset from columnOffset and spans rows row+1 to row+26. A portrait
            // photo takes 5 columns and a landscape one 10, with a spare column after each. Choose
            // anchors by their coordinates: the same variable names hold other layouts in
            // writeOneStepDataLing. HSSF sheets end at column 255, so columnOffset + 21 has to stay
            // within it.
            HSSFClientAnchor his = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 11), row + 1, (short)(columnOffset + 21), row + 26);
            HSSFClientAnchor segFISH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 0), row + 1, (short)(columnOffset + 5), row + 26);
            HSSFClientAnchor segYell = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 6), row + 1, (short)(columnOffset + 11),
                row + 26);

            HSSFClientAnchor segFISHH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 0), row + 1, (short)(columnOffset + 5), row + 26);
            HSSFClientAnchor segYellM = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 6), row + 1, (short)(columnOffset + 16), row + 26);

            HSSFClientAnchor isPH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 0), row + 1, (short)(columnOffset + 10), row + 26);
            HSSFClientAnchor isTH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 11), row + 1, (short)(columnOffset + 16), row + 26);

            // A picture index of 0 means "not added"; getPicture only draws indexes above 0.
            FileInputStream picinput = null;
            FileInputStream histogramInput = null;
            int segmapPicture = 0;
            int histogPInteger = 0;
            try {
                // Opening the first file comes before measuring it, so a missing first file jumps
                // to the catch before either photo is added. The second file is measured before it
                // is opened, so the cursor can advance even when that file then fails to open.
                if (null != photoPath) {
                    picinput = new FileInputStream(photoPath);
                    photoScallA = measurePhoto(photoPath);
                    checkphotoScallA(photoScallA);
                    segmapPicture = hssfWorkbook.addPicture(IOUtils.toByteArray(picinput), 6);
                }

                // A null path skips measuring, so photoScallB keeps the orientation from the
                // previous pair (false on a new or cloned step) and the anchor choice below still
                // uses it.
                if (null != photoPath2) {
                    photoScallB = measurePhoto(photoPath2);
                    checkphotoScallB(photoScallB);
                    histogramInput = new FileInputStream(photoPath2);
                    histogPInteger = hssfWorkbook.addPicture(IOUtils.toByteArray(histogramInput), 6);
                }

            } catch (FileNotFoundException e1) {
                // 读取失败时不插入该照片
            } catch (IOException e) {
                // 读取失败时不插入该照片
            } finally {
                // Streams are closed in finally so a failed read does not leave a file handle
                // open; a stream that was never opened is still null and skipped.
                if (picinput != null) {
                    FileUtils.closeQuietly(picinput);
                }
                if (histogramInput != null) {
                    FileUtils.closeQuietly(histogramInput);
                }
            }

            // Anchor layout here (from columnOffset): portrait+portrait 0–5 and 6–11;
            // portrait+landscape 0–5 and 6–16; landscape+landscape 0–10 and 11–21;
            // landscape+portrait 0–10 and 11–16. writeOneStepDataLing picks the same layouts
            // through differently named anchors.
            if ((photoScallA) && (photoScallB)) {
                getPicture(segmapPicture, histogPInteger, segFISH, segYell, createDrawingPatriarch);
            } else if ((photoScallA) && (!photoScallB)) {
                getPicture(segmapPicture, histogPInteger, segFISHH, segYellM, createDrawingPatriarch);
            } else if ((!photoScallA) && (!photoScallB)) {
                getPicture(segmapPicture, histogPInteger, coircle2, his, createDrawingPatriarch);
            } else {
                getPicture(segmapPicture, histogPInteger, isPH, isTH, createDrawingPatriarch);
            }

        }
        // Returns the live counters collection, not a copy.
        return getCounters();
    }

    /**
     * Get-or-create by name, so every step's export shares one "photo" sheet in the workbook.
     */
    private HSSFSheet getSheet(HSSFWorkbook hssfWorkbook, String name) {
        HSSFSheet sheet = hssfWorkbook.getSheet(name);
        if (sheet == null) {
            sheet = hssfWorkbook.createSheet(name);
        }
        return sheet;
    }

    /**
     * Draws each picture at its anchor only when its index is positive; a photo whose read failed
     * or whose path was null leaves its anchor unused.
     */
    private void getPicture(int segmapPicture, int histogPInteger, HSSFClientAnchor segYell, HSSFClientAnchor segYellM,
        Drawing createDrawingPatriarch) {
        if (segmapPicture > 0) {
            createDrawingPatriarch.createPicture(segYell, segmapPicture);
        }
        if (histogPInteger > 0) {
            createDrawingPatriarch.createPicture(segYellM, histogPInteger);
        }
    }

    /**
     * Mutates the passed style: thin borders, white solid fill, left and centered alignment,
     * wrapping, and a new blue underlined font. It returns the workbook's CreationHelper so
     * callers can build hyperlinks with the same call.
     */
    private CreationHelper setStyle(HSSFWorkbook wb, HSSFCellStyle cellStyle2) {
        HSSFFont hlinkFont = wb.createFont();
        hlinkFont.setUnderline(HSSFFont.U_SINGLE);
        hlinkFont.setColor(IndexedColors.BLUE.index);

        cellStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle2.setAlignment(HorizontalAlignment.LEFT);
        cellStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle2.setBorderRight(BorderStyle.THIN);
        cellStyle2.setBorderTop(BorderStyle.THIN);
        cellStyle2.setBorderBottom(BorderStyle.THIN);
        cellStyle2.setFillForegroundColor(IndexedColors.WHITE.index);
        cellStyle2.setBorderLeft(BorderStyle.THIN);
        cellStyle2.setWrapText(true);
        cellStyle2.setFont(hlinkFont);
        return wb.getCreationHelper();
    }

    /**
     * Also merges columns A to G of the photo-sheet row for the link cell, but only when there is
     * at least one photo; with none, nothing is written to the photo sheet.
     */
    private void setHealthNoPhoto(int photoLength, HSSFSheet sheet, int row) {
        if (photoLength == 0) {
            GlobalStore.setHealthNoPhoto(true);
        } else {
            GlobalStore.setHealthNoPhoto(false);
            sheet.addMergedRegion(new CellRangeAddress(row, row, 0, 6));
        }
    }

    /**
     * Writes the photo description at column listNamecolumn + 6 of the main row with the opinion
     * style. With photos it becomes a link to column A of the photo row (row 10 links to A11),
     * showing a localized default text when the description is empty.
     */
    private void checkHyperlink(int photoLength, int row, int listNamecolumn, HSSFRow row2, HSSFCellStyle mayhemArr,
        HSSFCellStyle hlinkStyle, CreationHelper createHelper) {
        String imgLinkName = getPhotoDescribe();

        HSSFCell createCell3 = row2.createCell(listNamecolumn + 6);
        HSSFHyperlink link = (HSSFHyperlink)createHelper.createHyperlink(HyperlinkType.DOCUMENT);

        // 注 解释
        createCell3.setCellValue(imgLinkName);
        createCell3.setCellStyle(mayhemArr);
        if (photoLength > 0) {
            // 描述为空时显示默认的照片提示
            if (StringUtils.isEmpty(imgLinkName)) {
                // The default text comes from the current activity held in GlobalStore, so this
                // path needs one to be set during export.
                String message = GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo);
                createCell3.setCellValue(message);
            }
            // 链接地址
            link.setAddress("'photo'!A" + (row + 1));
            createCell3.setHyperlink(link);
            createCell3.setCellStyle(hlinkStyle);
        }
    }

    public void addCounters(Counters counter) {
        counters.add(counter);
    }

    public void addOption(Option option) {
        optionList.add(option);
    }

    /**
     * 添加照片
     * 
     * @param photoInfo
     *            照片
     */
    public void addPhotoInfos(PhotoInfo photoInfo) {
        photoInfos.add(photoInfo);
    }

    public void addSubSteps(StartUpPatrolStep subStartUpPatroStep) {

        subSteps.add(subStartUpPatroStep);
    }

    /**
     * 更新进度值
     */
    public void changeProgressValue() {
        // Progress is the average over the sources present: the mean of child progress and the
        // percentage of filled counters. Example: children at 100 and 50 give 75, and 3 of 4
        // counters filled give 75.0, so (75 + 75) / 2 = 75. With neither present, an empty value
        // gives 0 and any value gives 100.
        int conditionCount = 0;
        double subStepTotalProgress = 0;
        double counterTotalProgress = 0;
        if (!subSteps.isEmpty()) {
            conditionCount++;
            subStepTotalProgress = getSubStepTotalProgress();
        }
        if (!counters.isEmpty()) {
            conditionCount++;
            counterTotalProgress = getCounterTotalProgress();
        }
        if (conditionCount == 0) {
            if (CheckEmpty.isEmpty(value)) {
                progressValue = 0;
            } else {
                progressValue = 100;
            }
        } else {
            // The cast truncates toward zero, so 74.9 becomes 74.
            progressValue = (int)((subStepTotalProgress + counterTotalProgress) / conditionCount);
        }
        // Saves this step before notifying the parent, because the parent reads this step's
        // progressValue in getSubStepTotalProgress.
        StartUpPatrolStepDao startUpPatrolStepDao = new StartUpPatrolStepDao(GlobalStore.getCurrentActivity());
        startUpPatrolStepDao.saveOrUpdate(this);
        // Moves up one level per call: to the parent step if there is one, else to the task; the
        // chain ends at the top step's task.
        if (fatherStep != null) {
            fatherStep.changeProgressValue();
        } else if (startUpPatrolTask != null) {
            startUpPatrolTask.changeProgressValue();
        }

    }

    @Override
    public int getColorByValue(Context context) {
        int colorId = R.color.color_guide_he_ge_green;
        if (CheckEmpty.isEmpty(value)) {
            colorId = R.color.color_white;
        } else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            colorId = R.color.color_guide_bu_he_ge_red;
        } else if (!context.getResources().getString(R.string.qualified).equals(value)
            && !context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            // 其他结论不显示颜色
            colorId = 0;
        }
        return colorId;
    }

    /**
     * 获取一组计数器的进度值
     * 
     * @return 进度值
     */
    private double getCounterTotalProgress() {
        // Counts every Counter across all groups, and a counter with a non-empty value as audited;
        // 3 filled of 4 give 75.0. With no counters at all the result is 0.
        double progress = 0;
        int sumCount = 0;
        int auditedCount = 0;
        for (Counters counter : counters) {
            Collection<Counter> list = counter.getCounterList();
            for (Counter subCounter : list) {
                if (!CheckEmpty.isEmpty(subCounter.getValue()))
                    auditedCount++;
                sumCount++;
            }
        }
        if (sumCount != 0) {
            progress = ((double)auditedCount / sumCount) * 100;
        }
        return progress;
    }

    /**
     * 图片类型
     * 
     * @param file
     *            图片文件
     * @return 是否竖状图片
     */
    public boolean measurePhoto(String file) {
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and does not
        // build a bitmap, so measuring a large photo stays cheap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        boolean isPortrait = false;

        // Portrait only when height is strictly greater than width; a square 1000x1000 photo gives
        // 1.0 and counts as landscape.
        float scallA = ((float)options.outHeight) / ((float)options.outWidth);
        if (scallA > 1) {
            isPortrait = true;
        }
        return isPortrait;
    }

    public Collection<Counters> getCounters() {
        return counters;
    }

    public StartUpPatrolStep getFatherStep() {
        return fatherStep;
    }

    public Collection<StartUpPhotoInfo> getHealthPhotoInfo() {
        return healthPhotoInfo;
    }

    public Collection<StartUpSettingPhotoInfo> getHealthSettingPhotoInfo() {
        return healthSettingPhotoInfo;
    }

    public int getIsAddOrDeleteInstance() {
        return isAddOrDeleteInstance;
    }

    public Collection<Option> getOptionList() {
        return optionList;
    }

    public String getPhotoDescribe() {
        return photoDescribe;
    }

    /**
     * 获取照片集
     * 
     * @return 照片集
     */
    public Collection<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    /**
     * Returns the localized form; the field itself keeps the raw text given to the setter or read
     * from XML.
     */
    public String getRequirement() {
        return StringUtils.getLocalizedString(requirement);
    }

    public StartUpPatrolTask getStartUpPatrolTask() {
        return startUpPatrolTask;
    }

    /**
     * 获取一组子步骤的进度值
     * 
     * @return 进度值
     */
    private int getSubStepTotalProgress() {
        // Integer mean of the children's progress values: 100 and 55 give 155 / 2 = 77. The only
        // caller checks subSteps is not empty first, so there is no division by zero.
        int progress = 0;
        for (StartUpPatrolStep step : subSteps) {
            progress += step.getProgressValue();
        }
        progress = progress / subSteps.size();
        return progress;
    }

    public Collection<StartUpPatrolStep> getSubSteps() {
        return subSteps;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    public boolean isNeedPhoto() {
        return needPhoto;
    }

    /**
     * Picks the icon from value: empty shows the unchecked circle, the disqualified text the
     * failed circle, and the qualified or not-relevant text the passed circle. Any other text
     * leaves the ImageView's current image as it is.
     */
    public void setCircleImg(ImageView imageView, Context context) {
        if (CheckEmpty.isEmpty(value)) {
            imageView.setImageResource(R.drawable.circle_no_check);
        } else {
            String conclusion = context.getResources().getString(R.string.conclusion_disqualification);
            String qualified = context.getResources().getString(R.string.qualified);
            String charged_check_Irrelevant = context.getResources().getString(R.string.charged_check_Irrelevant);
            if (conclusion.equals(value)) {
                imageView.setImageResource(R.drawable.circle_bu_he_ge);
            } else if (qualified.equals(value)) {
                imageView.setImageResource(R.drawable.circle_he_ge);
            } else if (charged_check_Irrelevant.equals(value)) {
                imageView.setImageResource(R.drawable.circle_he_ge);
            }
        }
    }

    public void setCounters(Collection<Counters> counters) {
        this.counters = counters;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public void setFatherStep(StartUpPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }

    public void setHealthPhotoInfo(Collection<StartUpPhotoInfo> healthPhotoInfo) {
        this.healthPhotoInfo = healthPhotoInfo;
    }

    public void setHealthSettingPhotoInfo(Collection<StartUpSettingPhotoInfo> healthSettingPhotoInfo) {
        this.healthSettingPhotoInfo = healthSettingPhotoInfo;
    }

    public void setIsAddOrDeleteInstance(int isAddOrDeleteInstance) {
        this.isAddOrDeleteInstance = isAddOrDeleteInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    public void setNeedPhoto(boolean needPhoto) {
        this.needPhoto = needPhoto;
    }

    public void setOptionList(Collection<Option> optionList) {
        this.optionList = optionList;
    }

    public void setPhotoDescribe(String photoDescribe) {
        this.photoDescribe = photoDescribe;
    }

    public void setPhotoInfos(Collection<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    /**
     * Fills the step from a SAX element's attributes. A missing attribute gives getIndex -1 and
     * getValue null. Boolean.parseBoolean gives false for null or anything other than "true" in
     * any case. Integer.parseInt(null) throws NumberFormatException, which sets the instance
     * counter to 0.
     */
    public void setStartUpPatroStepAttributes(Attributes attributes) {

        String name = attributes.getValue(attributes.getIndex("name"));
        setName(name);
        String unit = attributes.getValue(attributes.getIndex("unit"));
        setUnit(unit);
        String type = attributes.getValue(attributes.getIndex("type"));
        setType(type);
        String description = attributes.getValue(attributes.getIndex("description"));
        setDescription(description);
        String requirement = attributes.getValue(attributes.getIndex("requirement"));
        setRequirement(requirement);
        String equipType = attributes.getValue(attributes.getIndex("equipType"));
        setEquipType(equipType);
        String isMultiInstance = attributes.getValue(attributes.getIndex("isMultiInstance"));
        setMultiInstance(Boolean.parseBoolean(isMultiInstance));
        String isAddOrDeleteInstance = attributes.getValue(attributes.getIndex("isAddOrDeleteInstance"));
        try {
            setIsAddOrDeleteInstance(Integer.parseInt(isAddOrDeleteInstance));
        } catch (NumberFormatException e) {
            setIsAddOrDeleteInstance(0);
        }
        String needPhoto = attributes.getValue(attributes.getIndex("needPhoto"));
        setNeedPhoto(Boolean.parseBoolean(needPhoto));

    }

    public void setStartUpPatrolTask(StartUpPatrolTask startUpPatrolTask) {
        this.startUpPatrolTask = startUpPatrolTask;
    }

    public void setSubSteps(Collection<StartUpPatrolStep> subSteps) {
        this.subSteps = subSteps;
    }

    /**
     * Same value mapping as setCircleImg, shown as text and color: empty shows the not-checked
     * text in yellow. An unrecognised value leaves the TextView's text and color as they were.
     */
    public void setTextView(TextView textView, Context context) {
        if (CheckEmpty.isEmpty(value)) {
            textView.setText(context.getResources().getString(R.string.jie_guo_wei_jian_ce));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_no_check_yellow));
        } else {
            String conclusion = context.getResources().getString(R.string.conclusion_disqualification);
            String qualified = context.getResources().getString(R.string.qualified);
            String charged_check_Irrelevant = context.getResources().getString(R.string.charged_check_Irrelevant);
            if (conclusion.equals(value)) {
                textView.setText(context.getResources().getString(R.string.conclusion_disqualification));
                textView.setTextColor(context.getResources().getColor(R.color.color_guide_bu_he_ge_red));
            } else if (qualified.equals(value)) {
                textView.setText(context.getResources().getString(R.string.qualified));
                textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
            } else if (charged_check_Irrelevant.equals(value)) {
                textView.setText(context.getResources().getString(R.string.charged_check_Irrelevant));
                textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Includes fatherStep, so printing a child also prints each ancestor through its own toString;
     * columnOffset appears under the label z.
     */
    @Override
    public String toString() {
        return "StartUpPatrolStep [value=" + value + ", type=" + type + ", requirement=" + requirement
            + ", isMultiInstance=" + isMultiInstance + ", needPhoto=" + needPhoto + ", equipType=" + equipType
            + ", unit=" + unit + ", fatherStep=" + fatherStep + ", isAddOrDeleteInstance=" + isAddOrDeleteInstance
            + ", photoScallA=" + photoScallA + ", photoScallB=" + photoScallB + ", z=" + columnOffset + ", photoDescribe="
            + photoDescribe + "]";
    }

    /**
     * 写入单步骤数据，需要时写入照片
     * 
     * @param row
     *            照片页中的行
     * @param columnName
     *            模版列
     * @param currentLine
     *            当前写入的行
     * @param hssfWorkbook
     *            hssfWorkbook 对象
     * @param cellStyle
     *            cell 样式
     * @param mayhemArr
     *            验收意见类型样式
     * @param hssfSheet
     *            写入的 sheet
     * @param isHaveD
     *            是否写入实测值和照片
     * @return 子步骤集合
     */
    public Collection<StartUpPatrolStep> writeOneStepDataLing(int row, int columnName, int currentLine,
        HSSFWorkbook hssfWorkbook, HSSFCellStyle cellStyle, HSSFCellStyle mayhemArr, HSSFSheet hssfSheet, boolean isHaveD) {
        // Writes the step name into row currentLine. When isHaveD is true, the name goes one
        // column to the right, the value goes at columnName + 6, and the link cell and the
        // healthPhotoInfo pairs are exported. When isHaveD is false, only the name is written at
        // columnName. It returns the children so the caller can write the next level.
        String stepName = getName();
        int listNamecolumn;
        int isHaveValue;
        // Example with columnName 0: true writes the name at 1, the value at 6 and the link at 7;
        // false writes the name at 0 only.
        if (isHaveD) {
            listNamecolumn = columnName + 6;
            isHaveValue = columnName + 1;
        } else {
            listNamecolumn = columnName;
            isHaveValue = columnName;
        }
        // 获取行值
        HSSFRow row2 = getRow(currentLine, hssfSheet);
        row2.setHeightInPoints(40);
        // 给单元格设置样式
        makeCellStyle(row2, mayhemArr);
        // 名称
        HSSFCell createCell2 = row2.createCell(isHaveValue);
        // The two columns differ exactly when isHaveD is true, so this writes the value cell only
        // in that case.
        if (listNamecolumn != columnName) {
            // 实测值
            HSSFCell row_std = row2.createCell(listNamecolumn);
            row_std.setCellValue(getValue());
            row_std.setCellStyle(cellStyle);
        }
        createCell2.setCellValue(stepName);
        createCell2.setCellStyle(cellStyle);

        // A hyperlink style is built even when isHaveD is false and no link is written.
        HSSFCellStyle hlinkStyle2 = hssfWorkbook.createCellStyle();
        CreationHelper createHelper2 = setStyle(hssfWorkbook, hlinkStyle2);

        if (isHaveD) {
            // 照片集
            Collection<StartUpPhotoInfo> photos = getHealthPhotoInfo();

            // Same get-or-create sheet as setThreeStepDataLing, so both methods add to one shared
            // photo sheet.
            HSSFSheet sheet2 = getSheet(hssfWorkbook, "photo");
            // 获得集合长度
            int photoLength = photos.size();
            setHealthNoPhoto(photoLength, sheet2, row);
            // 在设备名称的旁边添加超链接，通过超链接跳转到照片页
            checkHyperlink(photoLength, row, isHaveValue, row2, mayhemArr, hlinkStyle2, createHelper2);
            // 初始化columnOffset开始位置
            columnOffset = 0;
            // Same per-pair flow as in setThreeStepDataLing: link cell in column A, a drawing,
            // eight candidate anchors, then read, measure and place the two photos. Only the
            // anchor names for each layout differ.
            for (StartUpPhotoInfo photoBean : photos) {
                // 获取设备对应的photo
                String photoPath = photoBean.getPhotoOne();
                // 获取设备对应的photo
                String photoPath2 = photoBean.getPhotoTwo();
                // 创建超链接
                HSSFHyperlink createHyperlink = (HSSFHyperlink)createHelper2.createHyperlink(HyperlinkType.DOCUMENT);

                HSSFRow fromRow = getRow(row, sheet2);
                Cell createCell = fromRow.createCell(0);
                createCell.setCellValue(getName());
                // 添加链接地址
                createHyperlink.setAddress("'sheet1'!H" + (currentLine + 1));
                // Same 1-based reference as above: currentLine 4 links to H5 on the sheet named
                // sheet1.
                createCell.setHyperlink(createHyperlink);
                createCell.setCellStyle(hlinkStyle2);

                HSSFPatriarch patriarch = sheet2.createDrawingPatriarch();

                // 两张照片在不同横竖组合下的位置
                HSSFClientAnchor coircle2 = new HSSFClientAnchor(0, 0, 0, 0, (short)columnOffset, row + 1, (short)(columnOffset + 5), row + 26);
                // coircle2 and his hold the portrait+portrait layout here, while in
                // setThreeStepDataLing those names hold landscape+landscape.
                HSSFClientAnchor his = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 6), row + 1, (short)(columnOffset + 11), row + 26);
                HSSFClientAnchor segFISH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 0), row + 1, (short)(columnOffset + 10),
                    row + 26);
                HSSFClientAnchor segYell = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 11), row + 1, (short)(columnOffset + 21),
                    row + 26);

                HSSFClientAnchor segFISHH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 0), row + 1, (short)(columnOffset + 10),
                    row + 26);
                HSSFClientAnchor segYellM = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 11), row + 1, (short)(columnOffset + 16),
                    row + 26);

                HSSFClientAnchor isPH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 0), row + 1, (short)(columnOffset + 5), row + 26);
                HSSFClientAnchor isTH = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset + 6), row + 1, (short)(columnOffset + 16), row + 26);

                // 照片
                FileInputStream picinput = null;
                FileInputStream histogramInput = null;
                int segmapPicture = 0;
                int histogPInteger = 0;

                try {
                    // As in the other method, a missing first file skips both photos of the pair,
                    // and a null path leaves that photo's orientation flag from the previous pair.
                    if (null != photoPath) {
                        picinput = new FileInputStream(photoPath);
                        photoScallA = measurePhoto(photoPath);
                        checkphotoScallA(photoScallA);
                        segmapPicture = hssfWorkbook.addPicture(IOUtils.toByteArray(picinput), 6);
                    }

                    if (null != photoPath2) {
                        photoScallB = measurePhoto(photoPath2);
                        checkphotoScallB(photoScallB);
                        histogramInput = new FileInputStream(photoPath2);
                        histogPInteger = hssfWorkbook.addPicture(IOUtils.toByteArray(histogramInput), 6);
                    }
                } catch (FileNotFoundException e1) {
                    // 读取失败时不插入该照片
                } catch (IOException e) {
                    // 读取失败时不插入该照片
                } finally {
                    if (picinput != null) {
                        FileUtils.closeQuietly(picinput);
                    }
                    if (histogramInput != null) {
                        FileUtils.closeQuietly(histogramInput);
                    }
                }

                // 按照片横竖选择位置
                if ((!photoScallA) && (!photoScallB)) {
                    // Branches are ordered differently from setThreeStepDataLing but produce the
                    // same layouts: landscape pair at 0–10 and 11–21; portrait pair at 0–5 and
                    // 6–11; portrait then landscape at 0–5 and 6–16; landscape then portrait at
                    // 0–10 and 11–16.
                    getPicture(segmapPicture, histogPInteger, segFISH, segYell, patriarch);
                } else if ((photoScallA) && (photoScallB)) {
                    getPicture(segmapPicture, histogPInteger, coircle2, his, patriarch);
                } else if ((photoScallA) && (!(photoScallB))) {
                    getPicture(segmapPicture, histogPInteger, isPH, isTH, patriarch);
                } else {
                    getPicture(segmapPicture, histogPInteger, segFISHH, segYellM, patriarch);
                }
            }
        }
        // Returns the live subSteps collection.
        return getSubSteps();
    }

    /**
     * Get-or-create, so a row already holding other cells keeps them.
     */
    private HSSFRow getRow(int currentLine, HSSFSheet hssfSheet) {
        HSSFRow row2 = hssfSheet.getRow(currentLine);
        if (row2 == null) {
            row2 = hssfSheet.createRow(currentLine);
        }
        return row2;
    }

    @Override
    public StartUpPatrolStep clone() {
        StartUpPatrolStep obj = null;
        try {
            obj = (StartUpPatrolStep)super.clone();
            // For a top-level step, inserts "-n" after the first character of the localized name,
            // with n = counter - 1. It then increments the source's counter. Example: "Rack" with
            // counter 3 becomes "R-2ack", and the source's counter becomes 4.
            if (startUpPatrolTask != null) {
                String name = StringUtils.getLocalizedString(this.name);
                String fristWord = name.substring(0, 1);
                String late = name.substring(1);
                obj.name = fristWord + "-" + (isAddOrDeleteInstance - 1) + late;
                isAddOrDeleteInstance++;
            }
            // A child of a top-level step is numbered from its father's counter minus 2. It is
            // cloned from inside the father's clone after that counter was incremented, so with
            // the father at 4 the child also gets "-2", matching its father.
            if ((fatherStep != null) && (fatherStep.startUpPatrolTask != null)) {
                String name = StringUtils.getLocalizedString(this.name);
                String fristWord = name.substring(0, 1);
                String late = name.substring(1);
                obj.name = fristWord + "-" + (fatherStep.isAddOrDeleteInstance - 2) + late;
            }

            obj.value = "";
            obj.healthPhotoInfo = new ArrayList<StartUpPhotoInfo>();
            obj.photoDescribe = "";
            obj.photoInfos = new ArrayList<PhotoInfo>();

            // Resets stepId to 0 so the copy does not carry the source's id, and sets the counter
            // to 1 so a later clone of the copy starts its numbering at 0.
            obj.stepId = 0;
            obj.isAddOrDeleteInstance = 1;
            obj.photoScallA = false;
            obj.photoScallB = false;
            obj.progressValue = 0;

            // Counter groups are cloned one by one so filling in the copy's counters does not
            // change the source's.
            if (this.counters != null) {
                obj.counters = new ArrayList<Counters>(this.counters.size());
                for (Counters counters : this.counters) {
                    obj.counters.add(counters.clone());
                }
            }
            if (this.optionList != null) {
                obj.optionList = new ArrayList<Option>(this.optionList.size());
                for (Option option : this.optionList) {
                    obj.optionList.add(option.clone());
                }
            }
            // Children are cloned recursively. Each child clone's fatherStep is moved to the copy,
            // so its progress updates reach the copy and not the source.
            if (this.subSteps != null) {
                obj.subSteps = new ArrayList<StartUpPatrolStep>(this.subSteps.size());
                for (StartUpPatrolStep subStep : this.subSteps) {
                    StartUpPatrolStep subClone = subStep.clone();
                    // Set only after subStep.clone() returns, because during that call the child
                    // still sees the source parent and needs its incremented counter for its own
                    // name.
                    subClone.fatherStep = obj;
                    obj.subSteps.add(subClone);
                }
            }

        } catch (CloneNotSupportedException e) {
        }
        // Returns null only when super.clone threw.
        return obj;
    }
}
