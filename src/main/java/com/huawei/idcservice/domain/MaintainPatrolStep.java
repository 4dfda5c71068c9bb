/*
 * Persists one patrol step through ORMLite, with a parent link, child steps, options, counter
 * groups and photo sets, and writes the step into an HSSF workbook for export. The two export
 * methods each fill one row of the main sheet, copy every photo pair to a shared sheet named
 * photo, and join the two sheets with document hyperlinks. The fields columnOffset, photoScallA
 * and photoScallB carry layout state from one pair to the next, so columnOffset is reset before
 * each photo loop. changeProgressValue recomputes progress from children and counters, passes the
 * step to the DAO, then climbs to the parent step or, at the top, to the task. XML attribute
 * parsing, name sorting through a shared static flag, instance cloning and mapping value to
 * images, text and colors complete the class.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.MaintainPatrolStepDao;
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
import java.util.Iterator;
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
 * Rows live in tbl_maintainpatrolstep. Only fields marked DatabaseField or ForeignCollectionField
 * are stored, so photoScallA, photoScallB and columnOffset exist only in memory as scratch state
 * for the Excel export. Steps form a tree: fatherStep points up by stepId, and subSteps is filled
 * from the rows whose fatherStep points here.
 */
@DatabaseTable(tableName = "tbl_maintainpatrolstep")
public class MaintainPatrolStep extends Step implements Cloneable {

    /**
     * 具体工作项值
     */
    @DatabaseField
    private String value;

    /**
     * 指令项类型
     */
    @DatabaseField
    private String type;

    /**
     * 巡检指导要求项
     */
    @DatabaseField
    private String requirement;

    /**
     * 是否多实例
     */
    @DatabaseField
    private boolean isMultiInstance;

    /**
     * 是否需要照片
     */
    @DatabaseField
    private boolean needPhoto;

    /**
     * 对应的设备型号
     */
    @DatabaseField
    private String equipType;

    /**
     * 单位
     */
    @DatabaseField
    private String unit;

    /**
     * 上级指令
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private MaintainPatrolStep fatherStep;

    /**
     * 是否存在多实例/ 克隆对象实例数
     */
    @DatabaseField
    private int isAddOrDeleteInstance = 0;

    /**
     * 第一张照片是否为竖图
     */
    private boolean photoScallA = false;

    /**
     * 第二张照片是否为竖图
     */
    private boolean photoScallB = false;

    /**
     * excel写入照片时的列偏移值
     */
    private int columnOffset = 0;

    /**
     * 巡检指令所属任务
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private MaintainPatrolTask maintainPatrolTask;

    /**
     * Eager, so children are loaded together with the step. The empty ArrayList lets addSubSteps,
     * changeProgressValue and clone work on a step built in memory before it is ever read from the
     * table.
     */
    @ForeignCollectionField(eager = true)
    private Collection<MaintainPatrolStep> subSteps = new ArrayList<MaintainPatrolStep>();

    /**
     * Options and counter groups are copied item by item in clone, so a cloned step never shares
     * these lists with its source.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Option> optionList = new ArrayList<Option>();

    /**
     * Each Counters element holds a list of Counter entries, and getCounterTotalProgress counts
     * every entry, not every group.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Counters> counters = new ArrayList<Counters>();

    /**
     * clone replaces this with an empty list. The Excel export does not read it; it uses
     * maintainPhotoInfo and maintainSettingPhotoInfo instead.
     */
    @ForeignCollectionField(eager = true)
    private Collection<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();

    /**
     * 计刻的巡检照片
     */
    @ForeignCollectionField(eager = true)
    private Collection<MaintainPhotoInfo> maintainPhotoInfo = new ArrayList<MaintainPhotoInfo>();

    /**
     * 照片描述
     */
    @DatabaseField(columnName = "photoDescribe")
    protected String photoDescribe;

    /**
     * 设置中的巡检照片
     */
    @ForeignCollectionField(eager = true)
    private Collection<MaintainSettingPhotoInfo> maintainSettingPhotoInfo = new ArrayList<MaintainSettingPhotoInfo>();

    /**
     * <默认构造函数>
     */
    public MaintainPatrolStep() {
        // ORMLite builds rows read from the table through this no-argument constructor, so the
        // field initializers above run before any column is set.
        super();
    }

    /**
     * 添加检查照片
     * 
     * @param photoInfo 照片信息
     */
    public void addPhotoInfos(PhotoInfo photoInfo) {
        photoInfos.add(photoInfo);
    }

    /**
     * 添加计刻信息
     * 
     * @param counter 计刻信息
     */
    public void addCounters(Counters counter) {
        counters.add(counter);
    }

    /**
     * 添加指令选项
     * 
     * @param option 选项
     */
    public void addOption(Option option) {
        this.optionList.add(option);
    }

    /**
     * 添加子指令
     * 
     * @param step 子指令
     */
    public void addSubSteps(MaintainPatrolStep step) {
        // Only adds to this collection and leaves the child's fatherStep unset, so the child's
        // changeProgressValue climbs to this step only if setFatherStep is also called.
        subSteps.add(step);
    }

    /**
     * Fills columns 0 to 7 of the row with styled empty cells, but only where no cell exists yet,
     * so values already written keep their own style. Later getCell calls on these columns rely on
     * this having run.
     */
    private void makeCellStyle(HSSFRow row, HSSFCellStyle style) {
        // 内容行边框样式
        int beginRow = 0;
        int endRow = 7;
        for (int c = beginRow; c <= endRow; c++) {
            HSSFCell cell = null;
            if (row.getCell(c) == null) {
                cell = row.createCell(c);
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * Returns the existing row or creates it, so two writers aimed at the same index share one row
     * instead of the second replacing the first.
     */
    private HSSFRow getRow(int index, HSSFSheet sheet) {
        HSSFRow row = sheet.getRow(index);
        if (null == row) {
            row = sheet.createRow(index);
        }
        return row;
    }

    /**
     * Looks the sheet up by name before creating it, so every step exported into one workbook
     * appends to the same photo sheet.
     */
    private HSSFSheet getSheet(HSSFWorkbook wb, String sheetName) {
        HSSFSheet sheet = wb.getSheet(sheetName);
        if (null == sheet) {
            sheet = wb.createSheet(sheetName);
        }
        return sheet;
    }

    /**
     * 导出EXCEL时写入指令数据
     */
    @SuppressWarnings("resource")
    public Collection<Counters> setThreeStepDataLing(int maintainphotoRow, int rowId, int mainRow,
            HSSFCellStyle style, HSSFSheet sheet, HSSFWorkbook wb, HSSFCellStyle maintainphotoStyle) {

        // Writes this step as one row of the main sheet and its setting photos to the photo sheet,
        // then returns the live counters collection so the caller can write them next. Columns are
        // relative to rowId: name at rowId + 2, description at rowId + 3, value at rowId + 6 and
        // photo description at rowId + 7. With rowId 0 that is C, D, G and H, and H is the fixed
        // column that the photo sheet links back to.
        String stepNameText = getName();
        String descriptionText = getDescription();
        String stepValueText = getValue();
        String photoDescribe = this.getPhotoDescribe();

        HSSFRow row = getRow(mainRow, sheet);

        makeCellStyle(row, style);
        row.setHeightInPoints(40);

        HSSFCell noCell = row.createCell(rowId + 2);
        HSSFCell nameCell = row.createCell(rowId + 3);
        // getCell, not createCell: the value cell must already exist. That holds when rowId + 6 is
        // at most 7, because makeCellStyle has just filled columns 0 to 7.
        HSSFCell valueCell = row.getCell(rowId + 6);
        HSSFCell photoNameCell = row.createCell(rowId + 7);

        noCell.setCellStyle(style);
        nameCell.setCellStyle(style);
        valueCell.setCellStyle(style);
        photoNameCell.setCellStyle(style);

        noCell.setCellValue(stepNameText);
        nameCell.setCellValue(descriptionText);
        valueCell.setCellValue(stepValueText);
        photoNameCell.setCellValue(photoDescribe);

        // 超链接样式
        HSSFCellStyle hlinkStyle = wb.createCellStyle();
        // hlinkStyle becomes underlined blue with thin borders, and the returned helper creates
        // every hyperlink below.
        CreationHelper createHelper = setStyle(wb, hlinkStyle);

        // 巡检照片
        Collection<MaintainSettingPhotoInfo> maintianphotoInfos = this.getMaintainSettingPhotoInfo();

        // excel 照片页
        HSSFSheet photoSheet = getSheet(wb, "photo");
        int maintainphotoListSize = maintianphotoInfos.size();
        // Runs for an empty list too, so GlobalStore's no-photo flag is set for every step
        // exported and ends up holding the value of the last step written.
        setMaintainNoPhoto(maintainphotoListSize, photoSheet, maintainphotoRow);
        // Passing rowId + 1 makes checkHyperlink create column rowId + 7, the same column as
        // photoNameCell. That cell is rebuilt there, and it gets the link style and a link when
        // photos exist.
        this.checkHyperlink(maintainphotoListSize, maintainphotoRow, rowId + 1, row, maintainphotoStyle,
                hlinkStyle, createHelper);
        // Each step starts its photo band at column A. The checkphotoScall calls then add 6 for
        // each portrait photo and 11 for each landscape photo as the pairs go by.
        this.columnOffset = 0;
        Iterator<MaintainSettingPhotoInfo> maintianphotoInfosIt = maintianphotoInfos.iterator();
        while (maintianphotoInfosIt.hasNext()) {
            MaintainSettingPhotoInfo maintainphotoInfo = maintianphotoInfosIt.next();
            // 巡检第一张图片
            String maintainphotoUrl1 = maintainphotoInfo.getPhotoOne();
            // 巡检第二张图片
            String maintainphotoUrl2 = maintainphotoInfo.getPhotoTwo();

            // A new link object for each pair. Each photo-sheet title cell points back to column H
            // of this step's row on the sheet named sheet1.
            HSSFHyperlink link2 = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);

            HSSFRow photoRow = getRow(maintainphotoRow, photoSheet);

            // Column A of maintainphotoRow is the title row that setMaintainNoPhoto merged. Every
            // pair rewrites it with the same name and link, since the row does not move.
            HSSFCell photoCell = photoRow.createCell(0);
            photoCell.setCellValue(this.getName());
            // mainRow is the row on the main sheet. Adding 1 turns the 0-based row into an A1
            // reference, so row 4 links to H5.
            int photoMainRow = mainRow + 1;
            link2.setAddress("'sheet1'!H" + photoMainRow);
            photoCell.setHyperlink(link2);
            photoCell.setCellStyle(hlinkStyle);

            HSSFPatriarch patriarchA = photoSheet.createDrawingPatriarch();
            // The anchors are built from this.columnOffset before the try block advances it. Each
            // pair is therefore placed at the offset left by the previous pair, and maintainphotoRow
            // never changes inside the loop, so all pairs of this step sit side by side in one
            // 25-row band.
            HSSFClientAnchor maintainanchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset, maintainphotoRow + 1,
                    (short) (10 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor maintainanchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (this.columnOffset + 11),
                    maintainphotoRow + 1, (short) (21 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor maintainscallAAnchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset,
                    maintainphotoRow + 1, (short) (5 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor maintainscallAAnchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (6 + this.columnOffset),
                    maintainphotoRow + 1, (short) (11 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor maintainscallBAnchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset,
                    maintainphotoRow + 1, (short) (5 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor maintainscallBAnchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (6 + this.columnOffset),
                    maintainphotoRow + 1, (short) (16 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor scallAScallBAnchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset,
                    maintainphotoRow + 1, (short) (10 + this.columnOffset), maintainphotoRow + 26);

            HSSFClientAnchor scallAScallBAnchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (11 + this.columnOffset),
                    maintainphotoRow + 1, (short) (16 + this.columnOffset), maintainphotoRow + 26);

            // 0 stays when a photo is absent or failed to load. getPicture reads 0 as nothing to
            // draw, because the workbook numbers added pictures from 1.
            int photoIndex1 = 0;
            int photoIndex2 = 0;
            FileInputStream maintainimgIn = null;
            FileInputStream maintainimgIn2 = null;
            // For the first photo the stream is opened before measuring, so a missing file throws
            // at once: columnOffset does not move and the second photo is not tried. For the
            // second photo measuring comes first, so a missing second file still moves
            // columnOffset by 6 or 11 although nothing is drawn.
            try {
                if (null != maintainphotoUrl1) {
                    maintainimgIn = new FileInputStream(maintainphotoUrl1);
                    // Each flag changes only when its URL is non-null. A pair with no first photo
                    // therefore reuses photoScallA from the previous pair, or from an earlier
                    // export of this step, when the anchors are chosen.
                    photoScallA = measurePhoto(maintainphotoUrl1);
                    checkphotoScallA(photoScallA);
                    byte[] bytesA = IOUtils.toByteArray(maintainimgIn);
                    photoIndex1 = wb.addPicture(bytesA, HSSFWorkbook.PICTURE_TYPE_PNG);
                }
                if (null != maintainphotoUrl2) {
                    photoScallB = measurePhoto(maintainphotoUrl2);
                    checkphotoScallB(photoScallB);
                    maintainimgIn2 = new FileInputStream(maintainphotoUrl2);
                    byte[] bytesB = IOUtils.toByteArray(maintainimgIn2);
                    photoIndex2 = wb.addPicture(bytesB, HSSFWorkbook.PICTURE_TYPE_PNG);
                }
            } catch (FileNotFoundException e) {
                // 照片读取失败时跳过该照片
            } catch (IOException e) {
                // 照片读取失败时跳过该照片
            } finally {
                if (maintainimgIn != null) {
                    FileUtils.closeQuietly(maintainimgIn);
                }
                if (maintainimgIn2 != null) {
                    FileUtils.closeQuietly(maintainimgIn2);
                }
            }

            // Picks the anchor pair by orientation, all based on the columnOffset from before this
            // pair. Both portrait gives columns 0-5 and 6-11, portrait then landscape 0-5 and
            // 6-16, both landscape 0-10 and 11-21, landscape then portrait 0-10 and 11-16. Each
            // span ends where the added 6 or 11 points, so from offset 0 two landscape photos
            // leave the next pair starting at column 22.
            if (photoScallA && photoScallB) {
                getPicture(photoIndex1, photoIndex2, maintainscallAAnchor1, maintainscallAAnchor2, patriarchA);
            } else if (photoScallA && !photoScallB)
            {
                getPicture(photoIndex1, photoIndex2, maintainscallBAnchor1, maintainscallBAnchor2, patriarchA);
            } else if (!photoScallA && !photoScallB)
            {
                getPicture(photoIndex1, photoIndex2, maintainanchor1, maintainanchor2, patriarchA);
            } else {
                getPicture(photoIndex1, photoIndex2, scallAScallBAnchor1, scallAScallBAnchor2, patriarchA);
            }

        }
        // Returns the field itself, so the caller walks the same counter groups this step holds.
        return this.getCounters();

    }

    /**
     * Builds the main-sheet photo cell at rowId + 6 and writes the description into it. When
     * photos exist, an empty description is replaced by the xls_survey_photo string, and the cell
     * links to column A of the photo-sheet title row. For maintainphotoRow 10 the target is
     * 'photo'!A11, one more than the 0-based row.
     */
    private void checkHyperlink(int maintainphotoListSize, int maintainphotoRow, int rowId, HSSFRow row,
            HSSFCellStyle style, HSSFCellStyle hlink_style, CreationHelper createHelper) {

        String photoDescribe = this.getPhotoDescribe();
        HSSFCell photoCell = row.createCell(rowId + 6);
        HSSFHyperlink link = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
        photoCell.setCellValue(photoDescribe);
        photoCell.setCellStyle(style);

        // 有巡检照片时设置指向照片页的超链接
        if (maintainphotoListSize > 0) {
            if (StringUtils.isEmpty(photoDescribe)) {
                // Reading the fallback label needs a current activity in GlobalStore.
                photoCell.setCellValue(GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo));
            }
            link.setAddress("'photo'!A" + (maintainphotoRow + 1));
            photoCell.setHyperlink(link);
            photoCell.setCellStyle(hlink_style);
        }

    }

    /**
     * Draws each picture on its own, so a pair with one missing photo still places the other photo
     * at its anchor.
     */
    private void getPicture(int index, int index2, HSSFClientAnchor positionA, HSSFClientAnchor positionB,
            Drawing drawing) {
        if (index > 0) {
            drawing.createPicture(positionA, index);
        }

        if (index2 > 0) {
            drawing.createPicture(positionB, index2);
        }
    }

    /**
     * 导出EXCEL时写入子指令数据
     */
    public Collection<MaintainPatrolStep> writeOneStepDataLing(int photoRow, int rowId, int mainRow,
            HSSFWorkbook wb, HSSFCellStyle contentStyle, HSSFCellStyle maintainphotoStyle, HSSFSheet sheet,
            boolean hasPhoto) {

        // 「子指令项」和「结果」分两列来写
        int rowIndex = rowId;
        // Writes one child step's row. Without a photo, only the name goes to column rowId. With a
        // photo, the name moves to rowId + 1 and the value goes to rowId + 6; for example, rowId 1
        // puts the name in C and the value in H. Only the photo branch touches the photo sheet,
        // and it reads maintainPhotoInfo. The live subSteps collection is returned so the caller
        // can write it next.
        int maintainphotoRow = photoRow;// 计刻巡检照片在excel中起始行数
        String stepNameText = this.getName();
        if (hasPhoto) {// 如果带有照片
            rowIndex += 6;
            rowId++;
        }
        HSSFRow row = getRow(mainRow, sheet);
        row.setHeightInPoints(40);

        // 内容行边框样式
        HSSFCellStyle style = maintainphotoStyle;

        // maintainphotoStyle is used for the blank filler cells, while contentStyle styles the
        // name and the value.
        makeCellStyle(row, style);

        HSSFCell stepNameCell = row.createCell(rowId);
        // The two indexes differ only after hasPhoto has shifted them.
        if (rowId != rowIndex) {// 如果id与rowindex不等于，给最后一列value设置值

            HSSFCell stepValueText = row.createCell(rowIndex);
            stepValueText.setCellValue(this.getValue());
            stepValueText.setCellStyle(contentStyle);
        }

        stepNameCell.setCellValue(stepNameText);
        stepNameCell.setCellStyle(contentStyle);

        // 超链接样式
        HSSFCellStyle hlinkStyle = wb.createCellStyle();
        CreationHelper createHelper = setStyle(wb, hlinkStyle);

        if (hasPhoto) {// 判断是否带有照片
            // 巡检照片
            Collection<MaintainPhotoInfo> maintianphotoInfos = this.getMaintainPhotoInfo();

            // excel 照片页
            HSSFSheet photoSheet = getSheet(wb, "photo");

            int maintainphotoListSize = maintianphotoInfos.size();

            setMaintainNoPhoto(maintainphotoListSize, photoSheet, maintainphotoRow);

            // rowId has already been incremented here, so the photo cell lands at the original
            // rowId + 7, one column right of the value.
            this.checkHyperlink(maintainphotoListSize, maintainphotoRow, rowId, row, maintainphotoStyle,
                    hlinkStyle, createHelper);
            // The reset happens only in this branch. Without photos, columnOffset keeps whatever
            // the last export left.
            this.columnOffset = 0;

            Iterator<MaintainPhotoInfo> maintianphotoInfosIt = maintianphotoInfos.iterator();
            while (maintianphotoInfosIt.hasNext()) {
                MaintainPhotoInfo maintainphotoInfo = maintianphotoInfosIt.next();
                // 巡检第一张图片
                String maintainphotoUrl1 = maintainphotoInfo.getPhotoOne();
                // 巡检第二张图片
                String maintainphotoUrl2 = maintainphotoInfo.getPhotoTwo();

                HSSFHyperlink link2 = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);

                HSSFRow photoSheetRow = getRow(maintainphotoRow, photoSheet);

                HSSFCell photoCell = photoSheetRow.createCell(0);
                photoCell.setCellValue(this.getName());

                int photoMainRow = mainRow + 1;
                link2.setAddress("'sheet1'!H" + photoMainRow);
                photoCell.setHyperlink(link2);
                photoCell.setCellStyle(hlinkStyle);

                HSSFPatriarch patriarchB = photoSheet.createDrawingPatriarch();// 用于写入照片
                // 照片所插入的位置
                HSSFClientAnchor maintainanchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset, maintainphotoRow
                        + 1, (short) (5 + this.columnOffset), maintainphotoRow + 26);

                HSSFClientAnchor maintainanchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (6 + this.columnOffset),
                        maintainphotoRow + 1, (short) (11 + this.columnOffset), maintainphotoRow + 26);

                HSSFClientAnchor maintainscallAAnchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset,
                        maintainphotoRow + 1, (short) (10 + this.columnOffset), maintainphotoRow + 26);
                HSSFClientAnchor maintainscallAAnchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (11 + this.columnOffset),
                        maintainphotoRow + 1, (short) (21 + this.columnOffset), maintainphotoRow + 26);

                HSSFClientAnchor maintainscallBAnchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset,
                        maintainphotoRow + 1, (short) (5 + this.columnOffset), maintainphotoRow + 26);
                HSSFClientAnchor maintainscallBAnchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (6 + this.columnOffset),
                        maintainphotoRow + 1, (short) (16 + this.columnOffset), maintainphotoRow + 26);

                HSSFClientAnchor scallAScallBAnchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) this.columnOffset,
                        maintainphotoRow + 1, (short) (10 + this.columnOffset), maintainphotoRow + 26);

                HSSFClientAnchor scallAScallBAnchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (11 + this.columnOffset),
                        maintainphotoRow + 1, (short) (16 + this.columnOffset), maintainphotoRow + 26);

                int photoIndex1 = 0;
                int photoIndex2 = 0;
                FileInputStream maintainimgIn = null;
                FileInputStream maintainimgIn2 = null;
                // Same load order as the other export: a missing first file skips both photos, and
                // a missing second file still advances columnOffset.
                try {
                    if (null != maintainphotoUrl1) {
                        maintainimgIn = new FileInputStream(maintainphotoUrl1);
                        photoScallA = measurePhoto(maintainphotoUrl1);
                        checkphotoScallA(photoScallA);
                        byte[] bytesA = IOUtils.toByteArray(maintainimgIn);
                        photoIndex1 = wb.addPicture(bytesA, HSSFWorkbook.PICTURE_TYPE_PNG);

                    }
                    if (null != maintainphotoUrl2) {
                        photoScallB = measurePhoto(maintainphotoUrl2);
                        checkphotoScallB(photoScallB);
                        maintainimgIn2 = new FileInputStream(maintainphotoUrl2);
                        byte[] bytesB = IOUtils.toByteArray(maintainimgIn2);
                        photoIndex2 = wb.addPicture(bytesB, HSSFWorkbook.PICTURE_TYPE_PNG);
                    }
                } catch (FileNotFoundException e) {
                    // 照片读取失败时跳过该照片
                } catch (IOException e) {
                    // 照片读取失败时跳过该照片
                } finally {
                    if (maintainimgIn != null) {
                        FileUtils.closeQuietly(maintainimgIn);
                    }
                    if (maintainimgIn2 != null) {
                        FileUtils.closeQuietly(maintainimgIn2);
                    }
                }

                // Both portrait uses 0-5 and 6-11, both landscape 0-10 and 11-21, portrait then
                // landscape 0-5 and 6-16, and otherwise 0-10 and 11-16. The same photos therefore
                // get the same layout as in the other export.
                if (photoScallA && photoScallB) {
                    getPicture(photoIndex1, photoIndex2, maintainanchor1, maintainanchor2, patriarchB);
                } else if (!photoScallA && !photoScallB) {
                    getPicture(photoIndex1, photoIndex2, maintainscallAAnchor1, maintainscallAAnchor2, patriarchB);

                } else if (photoScallA && !photoScallB)
                {
                    getPicture(photoIndex1, photoIndex2, maintainscallBAnchor1, maintainscallBAnchor2, patriarchB);

                } else {
                    getPicture(photoIndex1, photoIndex2, scallAScallBAnchor1, scallAScallBAnchor2, patriarchB);

                }

            }
        }

        // The caller gets this step's own list, not a copy.
        return this.getSubSteps();

    }

    private void setMaintainNoPhoto(int maintainphotoListSize, HSSFSheet maintainphotoSheet, int maintainphotoRow) {
        // 无图片时置标记，有图片时合并照片页中该行的单元格
        if (0 == maintainphotoListSize) {
            GlobalStore.setMaintainNoPhoto(true);

        } else {
            GlobalStore.setMaintainNoPhoto(false);
            // Merges columns A to G of the title row on the photo sheet only when the step has
            // photos. Otherwise it only sets the maintain no-photo flag in GlobalStore.
            maintainphotoSheet.addMergedRegion(new CellRangeAddress(maintainphotoRow, maintainphotoRow, 0, 6));

        }
    }

    /**
     * Advances columnOffset by the width of the anchor chosen for photo B: 6 columns for a
     * portrait, 11 for a landscape.
     */
    private void checkphotoScallB(boolean scall) {
        if (scall) {

            columnOffset += 6;
        } else {
            columnOffset += 11;
        }
    }

    /**
     * Same rule for the first photo. It runs before B's call, so the two additions cover the whole
     * pair; for example, portrait then landscape adds 6 + 11 = 17, which matches that layout's 0-5
     * and 6-16 spans.
     */
    private void checkphotoScallA(boolean scall) {
        if (scall) {

            columnOffset += 6;
        } else {
            columnOffset += 11;
        }
    }

    /**
     * Reads only the image header through inJustDecodeBounds, so no bitmap is allocated. It
     * reports portrait when height divided by width is strictly above 1: a photo 3000 wide and
     * 4000 high gives 1.33 and returns true, while a square photo gives exactly 1 and counts as
     * landscape.
     */
    public boolean measurePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 不返回图片，只返回宽高
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float scaleHeight = 0;
        // Widening to float before dividing keeps the fraction. Int division would turn 4000 /
        // 3000 into 1 and lose the portrait.
        scaleHeight = height;
        float scaleWidth = 0;
        scaleWidth = width;
        double i = scaleHeight / scaleWidth; // i>1竖图，i<1，横图
        if (i > 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Styles whatever cell style it is given, and both callers pass a fresh hyperlink style. It
     * sets an underlined blue font, solid white fill, left and centered alignment, thin borders on
     * all sides and wrapped text, then returns the workbook's CreationHelper.
     */
    private CreationHelper setStyle(HSSFWorkbook wb, HSSFCellStyle maintainphotoStyle) {
        HSSFFont hlink_font = wb.createFont();
        hlink_font.setUnderline(HSSFFont.U_SINGLE);
        hlink_font.setColor(IndexedColors.BLUE.getIndex());
        maintainphotoStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        maintainphotoStyle.setAlignment(HorizontalAlignment.LEFT);
        maintainphotoStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        maintainphotoStyle.setBorderRight(BorderStyle.THIN);
        maintainphotoStyle.setBorderTop(BorderStyle.THIN);
        maintainphotoStyle.setBorderBottom(BorderStyle.THIN);
        maintainphotoStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        maintainphotoStyle.setBorderLeft(BorderStyle.THIN);
        maintainphotoStyle.setWrapText(true);
        maintainphotoStyle.setFont(hlink_font);
        return wb.getCreationHelper();
    }

    /**
     * 解析xml属性
     * 
     * @param attributes xml属性
     */
    public void setMaintainPatroStepAttributes(Attributes attributes) {
        // SAX returns index -1 for an absent attribute, and getValue(-1) gives null. Missing
        // attributes therefore become null fields, and the two booleans parse null as false.
        setName(attributes.getValue(attributes.getIndex("name")));
        setUnit(attributes.getValue(attributes.getIndex("unit")));
        setType(attributes.getValue(attributes.getIndex("type")));
        setDescription(attributes.getValue(attributes.getIndex("description")));
        setRequirement(attributes.getValue(attributes.getIndex("requirement")));
        setEquipType(attributes.getValue(attributes.getIndex("equipType")));
        setMultiInstance(Boolean.parseBoolean(attributes.getValue(attributes.getIndex("isMultiInstance"))));

        // A missing or non-numeric instance count falls back to 0, since parseInt throws
        // NumberFormatException for both null and non-digit text.
        String addInstance = attributes.getValue(attributes.getIndex("isAddOrDeleteInstance"));
        try {
            setIsAddOrDeleteInstance(Integer.parseInt(addInstance));
        } catch (NumberFormatException e) {
            setIsAddOrDeleteInstance(0);
        }
        setNeedPhoto(Boolean.parseBoolean(attributes.getValue(attributes.getIndex("needPhoto"))));
    }

    /**
     * 按步骤名称排序
     * 
     * @param stepList 步骤列表
     */
    public static void sortList(List<MaintainPatrolStep> stepList) {
        // Sorts in place by the digit at index 0 of each name, then by the digit at index 2 when
        // the first digits tie. For example, '3.2 X' sorts before '3.5 X', and '4.1' sorts after
        // both.
        Collections.sort(stepList, new Comparator<MaintainPatrolStep>() {

            @Override
            public int compare(MaintainPatrolStep step, MaintainPatrolStep step2) {
                // isFirst is one static flag shared by every sort. Resetting it here allows
                // exactly one fallback to the second digit for each comparison.
                isFirst = true;
                return customCompare(step.getName(), step2.getName(), 0, 1);
            }
        });
    }

    private static boolean isFirst = true;

    /**
     * Returns 0, treating the names as equal, when either name is empty or either chosen character
     * is not a digit.
     */
    private static int customCompare(String name1, String name2, int beginIndex, int endIndex) {
        if (StringUtils.isEmpty(name1) || StringUtils.isEmpty(name2)) {
            return 0;
        }
        // Only one character is compared, so a name starting '12' ranks by its '1'. The second
        // pass reads index 2, so names whose first digits tie must be at least three characters
        // long.
        String value1 = name1.substring(beginIndex, endIndex);
        String value2 = name2.substring(beginIndex, endIndex);
        try {
            int numValue1 = Integer.parseInt(value1);
            int numValue2 = Integer.parseInt(value2);
            if (numValue1 == numValue2) {
                // isFirst stops the recursion after one level. The call for index 2 finds it false
                // and returns 0 on a second tie.
                if (isFirst) {
                    isFirst = false;
                    return customCompare(name1, name2, 2, 3);
                }
                return 0;
            }
            else {
                if (numValue1 > numValue2) {
                    return 1;
                }
                return -1;
            }

        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 更新巡检指令进度，并逐级更新上级指令或所属任务的进度
     */
    public void changeProgressValue() {
        // Each non-empty source adds one share: the integer average of the children's progress,
        // and the percentage of filled counter entries. With children at 50 and 3 of 4 counters
        // filled, (50 + 75) / 2 = 62.5, and the cast stores 62. A step with neither source scores
        // 0 or 100, depending on whether value is empty.
        boolean hasSubSteps = false, hasCounter = false;

        double subStepProgress = 0, counterProgress = 0;

        if (!subSteps.isEmpty()) {
            hasSubSteps = true;
            subStepProgress = getSubStepTotalProgress();
        }
        if (!counters.isEmpty()) {
            hasCounter = true;
            counterProgress = getCounterTotalProgress();
        }

        int validSource = 0;
        if (hasSubSteps) {
            validSource++;
        }
        if (hasCounter) {
            validSource++;
        }

        if (validSource == 0) {
            if (CheckEmpty.isEmpty(value)) {
                this.progressValue = 0;
            }
            else {
                this.progressValue = 100;
            }
        }
        else {
            this.progressValue = (int) ((subStepProgress + counterProgress) / validSource);
        }

        // Saved before climbing, then the recursion continues upward. A step with a father updates
        // only the father, and only a step without one updates the task, so the whole chain runs
        // one save per level.
        MaintainPatrolStepDao fatherDao = new MaintainPatrolStepDao(GlobalStore.getCurrentActivity());
        fatherDao.saveStep(this);
        if (null != this.fatherStep) {
            fatherStep.changeProgressValue();
        }
        else if (null != maintainPatrolTask) {
            maintainPatrolTask.changeProgressValue();
        }

    }

    /**
     * Integer average that truncates: 100, 100 and 0 give 200 / 3 = 66. It is called only when
     * subSteps is non-empty, so the division never sees 0.
     */
    private int getSubStepTotalProgress() {
        int totalProgress = 0;
        for (MaintainPatrolStep subStep : subSteps) {
            totalProgress += subStep.getProgressValue();
        }
        return totalProgress / subSteps.size();
    }

    /**
     * Counts every Counter across all groups and returns the filled share as a percentage; 1 of 3
     * filled gives 33.33. When the groups hold no entries, it returns 0 instead of dividing by
     * zero.
     */
    private double getCounterTotalProgress() {
        int totalCount = 0;
        int filledCount = 0;
        for (Counters allCounters : counters) {
            for (Counter counter : allCounters.getCounterList()) {
                if (!CheckEmpty.isEmpty(counter.getValue())) {
                    filledCount++;
                }
                totalCount++;
            }
        }
        if (totalCount != 0) {
            return (double) filledCount / totalCount * 100.0;
        }
        return 0;
    }

    /**
     * @return isNeedPhoto：是否需要照片 返回true表示需要照片，false表示不需要照片
     */
    public boolean isNeedPhoto() {
        return needPhoto;
    }

    /**
     * isNeedPhoto：是否需要照片及相关信息 true表示：需要照片，false表示不需要照片
     */
    public void setNeedPhoto(boolean needPhoto) {
        this.needPhoto = needPhoto;
    }

    /**
     * photoInfos
     */
    public Collection<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    /**
     * @param photoInfos the photoInfos to set
     */
    public void setPhotoInfos(Collection<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    /**
     * @return subSteps
     */
    public Collection<MaintainPatrolStep> getSubSteps() {
        return subSteps;
    }

    /**
     * @param subSteps the subSteps to set
     */
    public void setSubSteps(Collection<MaintainPatrolStep> subSteps) {
        this.subSteps = subSteps;
    }

    /**
     * optionList
     */
    public Collection<Option> getOptionList() {
        return optionList;
    }

    /**
     * @param optionList the optionList to set
     */
    public void setOptionList(Collection<Option> optionList) {
        this.optionList = optionList;
    }

    /**
     * type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * requirement
     */
    public String getRequirement() {
        // Never returns null: a missing requirement reads as an empty string, while the field
        // itself may still hold null.
        return StringUtils.nullToEmpty(requirement);
    }

    /**
     * @param requirement the requirement to set
     */
    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    /**
     * isMultiInstance
     */
    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    /**
     * @param isMultiInstance the isMultiInstance to set
     */
    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    /**
     * @return the counters
     */
    public Collection<Counters> getCounters() {
        return counters;
    }

    /**
     * @param counters the counters to set
     */
    public void setCounters(Collection<Counters> counters) {
        this.counters = counters;
    }

    /**
     * equipType
     */
    public String getEquipType() {
        return equipType;
    }

    /**
     * @param equipType the equipType to set
     */
    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    /**
     * @return the maintainPatrolTask
     */
    public MaintainPatrolTask getMaintainPatrolTask() {
        return maintainPatrolTask;
    }

    /**
     * @param maintainPatrolTask the maintainPatrolTask to set
     */
    public void setMaintainPatrolTask(MaintainPatrolTask maintainPatrolTask) {
        this.maintainPatrolTask = maintainPatrolTask;
    }

    /**
     * @return the maintainPhotoInfo
     */
    public Collection<MaintainPhotoInfo> getMaintainPhotoInfo() {
        return maintainPhotoInfo;
    }

    /**
     * @param maintainPhotoInfo the maintainPhotoInfo to set
     */
    public void setMaintainPhotoInfo(Collection<MaintainPhotoInfo> maintainPhotoInfo) {
        this.maintainPhotoInfo = maintainPhotoInfo;
    }

    /**
     * 
     * photoDescribe
     */
    public String getPhotoDescribe() {
        return photoDescribe;
    }

    /**
     * 
     * photoDescribe
     */
    public void setPhotoDescribe(String photoDescribe) {
        this.photoDescribe = photoDescribe;
    }

    /**
     * 
     * maintainSettingPhotoInfo
     */
    public Collection<MaintainSettingPhotoInfo> getMaintainSettingPhotoInfo() {
        return maintainSettingPhotoInfo;
    }

    /**
     * 
     * maintainSettingPhotoInfo
     */
    public void setMaintainSettingPhotoInfo(Collection<MaintainSettingPhotoInfo> maintainSettingPhotoInfo) {
        this.maintainSettingPhotoInfo = maintainSettingPhotoInfo;
    }

    public MaintainPatrolStep getFatherStep() {
        return fatherStep;
    }

    public void setFatherStep(MaintainPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }

    public int getIsAddOrDeleteInstance() {
        // Instance counter used by clone. A top-level step names its next copy with this value
        // minus 1 and then increments it, and each copy starts from 1.
        return isAddOrDeleteInstance;
    }

    public void setIsAddOrDeleteInstance(int isAddOrDeleteInstance) {
        // setMaintainPatroStepAttributes also sets this from XML, with 0 when the attribute is
        // missing or not a number.
        this.isAddOrDeleteInstance = isAddOrDeleteInstance;
    }

    @Override
    public String toString() {
        // fatherStep is printed through its own toString, so the text includes the whole parent
        // chain up to the root. Children are not printed, so the recursion ends there.
        // columnOffset appears under the label z.
        return "MaintainPatrolStep [value=" + value + ", type=" + type + ", requirement=" + requirement
                + ", isMultiInstance=" + isMultiInstance + ", needPhoto=" + needPhoto + ", equipType=" + equipType
                + ", unit=" + unit + ", fatherStep=" + fatherStep + ", isAddOrDeleteInstance=" + isAddOrDeleteInstance
                + ", photoScallA=" + photoScallA + ", photoScallB=" + photoScallB + ", z=" + columnOffset + ", photoDescribe="
                + photoDescribe + "]";
    }

    /**
     * value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Matches value against localized strings from the given Context. The irrelevant result shares
     * the qualified image, and a value that matches none of the strings leaves the ImageView
     * unchanged.
     */
    public void setCircleImg(ImageView imageView, Context context) {
        if (CheckEmpty.isEmpty(value)) {
            imageView.setImageResource(R.drawable.circle_no_check);
        }
        else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            imageView.setImageResource(R.drawable.circle_bu_he_ge);
        }
        else if (context.getResources().getString(R.string.qualified).equals(value)) {
            imageView.setImageResource(R.drawable.circle_he_ge);
        }
        else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            imageView.setImageResource(R.drawable.circle_he_ge);
               
        }
    }

    /**
     * Same matching as setCircleImg. An empty value shows the not-checked label in the no-check
     * color, and an unmatched value leaves the TextView's text and color unchanged.
     */
    public void setTextView(TextView textView, Context context) {
        if (CheckEmpty.isEmpty(value)) {
            textView.setText(context.getResources().getString(R.string.jie_guo_wei_jian_ce));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_no_check_yellow));
        }
        else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            textView.setText(context.getResources().getString(R.string.conclusion_disqualification));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_bu_he_ge_red));
        }
        else if (context.getResources().getString(R.string.qualified).equals(value)) {
            textView.setText(context.getResources().getString(R.string.qualified));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
        }
        else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            textView.setText(context.getResources().getString(R.string.charged_check_Irrelevant));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
        }

    }

    @Override
    public int getColorByValue(Context context) {
        // Returns a color resource id, not a color. It returns 0, which is not a valid resource
        // id, when value matches none of the strings.
        int resourceId = 0;
        if (CheckEmpty.isEmpty(value)) {
            resourceId = R.color.color_white;
        }
        else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            resourceId = R.color.color_guide_bu_he_ge_red;
        }
        else if (context.getResources().getString(R.string.qualified).equals(value)
                || context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            resourceId = R.color.color_guide_he_ge_green;
        }
        return resourceId;
    }

    @Override
    public MaintainPatrolStep clone() {
        // super.clone copies every field reference, so fatherStep, maintainPatrolTask and
        // maintainSettingPhotoInfo stay shared with the source. The answer fields below are
        // cleared, and counters, options and children are copied one by one.
        MaintainPatrolStep step = null;
        try {
            step = (MaintainPatrolStep) super.clone();
            // A top-level step, one that has a task, inserts '-n' after the first character, where
            // n is the source's counter minus 1, and then bumps the source's counter. Name '2 Fan'
            // with counter 1 becomes '2-0 Fan', and the source moves to 2. The name must not be
            // empty here, or substring throws.
            if (null != this.maintainPatrolTask) {
                String tempName = StringUtils.nullToEmpty(this.name);
                tempName = tempName.substring(0, 1) + "-" + (this.isAddOrDeleteInstance - 1)
                        + tempName.substring(1);
                step.name = tempName;
                this.isAddOrDeleteInstance++;
            }
            // A child of a top-level step is cloned inside its parent's clone, after the parent's
            // counter was bumped, so minus 2 recovers the number the parent copy used. With parent
            // counter 2, the parent copy is named with 1, the counter becomes 3, and the child
            // uses 3 - 2 = 1.
            if (null != fatherStep) {
                if (null != fatherStep.maintainPatrolTask) {
                    String tempName = StringUtils.nullToEmpty(this.name);
                    tempName = tempName.substring(0, 1) + "-" + (fatherStep.isAddOrDeleteInstance - 2)
                            + tempName.substring(1);
                    step.name = tempName;
                }
            }
            step.value = "";
            step.maintainPhotoInfo = new ArrayList<MaintainPhotoInfo>();
            step.photoDescribe = "";
            step.photoInfos = new ArrayList<PhotoInfo>();
            step.stepId = 0;
            // The copy begins as a fresh instance with counter 1, so its own later clones start
            // numbering from 0.
            step.isAddOrDeleteInstance = 1;
            step.photoScallA = false;
            step.photoScallB = false;
            step.progressValue = 0;

            // New lists sized to the source and filled with each item's own clone, instead of
            // sharing the source's lists.
            if (null != counters) {
                step.counters = new ArrayList<Counters>(counters.size());
                for (Counters counterItem : counters) {
                    step.counters.add(counterItem.clone());
                }
            }

            if (null != optionList) {
                step.optionList = new ArrayList<Option>(optionList.size());
                for (Option optionItem : optionList) {
                    step.optionList.add(optionItem.clone());
                }
            }

            // Recursive: each child runs this same clone, so every level clears its answers and,
            // under a top-level parent, takes the parent's instance number.
            if (null != subSteps) {
                step.subSteps = new ArrayList<MaintainPatrolStep>(subSteps.size());
                for (MaintainPatrolStep stepItem : subSteps) {
                    step.subSteps.add(stepItem.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // Cloneable 已实现，不会发生
        }
        return step;
    }

}
