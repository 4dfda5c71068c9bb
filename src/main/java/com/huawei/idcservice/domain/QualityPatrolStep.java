/*
 * Models one quality patrol inspection step as an ORMLite row that forms a tree: child steps,
 * counter groups, options and photo records hang off each step, and each step points to a parent
 * step or a task. changeProgressValue turns filled values and children into a percentage, saves
 * it, and climbs through the parents to the task. getColorByValue, setCircleImg and setTextView
 * show the conclusion held in value. setThreeStepDataLing and writeOneStepDataLing write the step
 * into an HSSF workbook, putting photo pairs on a shared photo sheet with links both ways. clone
 * makes a renumbered, emptied instance of a step and its subtree.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.QualityPatrolStepDao;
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
 * Stored with ORMLite in tbl_qualitypatrolstep. The foreign collections are eager, so they are
 * filled whenever a step is read. subSteps and fatherStep link the steps into a tree below a
 * QualityPatrolTask.
 */
@DatabaseTable(tableName = "tbl_qualitypatrolstep")
public class QualityPatrolStep extends Step implements Cloneable {
    /**
     * Shared by every comparison that sortList runs. Each compare call sets it to true, so
     * customCompare can take its single tie-break step once per pair.
     */
    private static boolean isFirst = true;
    @DatabaseField
    private String equipType;
    @DatabaseField
    private String type;
    @DatabaseField(columnName = "photoDescribe")
    protected String photoDescribe;
    /**
     * Child steps. changeProgressValue averages their progressValue, clone copies them
     * recursively, and writeOneStepDataLing returns this collection itself.
     */
    @ForeignCollectionField(eager = true)
    private Collection<QualityPatrolStep> subSteps = new ArrayList<QualityPatrolStep>();
    /**
     * Raw requirement text. getRequirement localizes it on each read.
     */
    @DatabaseField
    private String requirement;
    @ForeignCollectionField(eager = true)
    private Collection<Option> optionList = new ArrayList<Option>();
    /**
     * Counter groups. The share of their entries that are filled adds to progress, and clone gives
     * the copy element clones.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Counters> counters = new ArrayList<Counters>();
    @ForeignCollectionField(eager = true)
    private Collection<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();

    /**
     * Photo pairs written by writeOneStepDataLing. clone gives the copy an empty list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<QualityPhotoInfo> qualityPhotoInfo = new ArrayList<QualityPhotoInfo>();

    /**
     * Read from the isMultiInstance attribute. A missing or non-true value parses as false.
     */
    @DatabaseField
    private boolean isMultiInstance;
    /**
     * Parsed from the isAddOrDeleteInstance attribute, and 0 when that attribute is missing or not
     * a number. clone uses it as a running counter to number new instances, and each copy is set
     * back to 1.
     */
    @DatabaseField
    private int isAddOrDeleteInstance = 0;
    /**
     * Photo pairs written by setThreeStepDataLing. clone does not replace this collection, so a
     * copy shares it with its original.
     */
    @ForeignCollectionField(eager = true)
    private Collection<QualitySettingPhotoInfo> qualitySettingPhotoInfo = new ArrayList<QualitySettingPhotoInfo>();
    @DatabaseField
    private boolean needPhoto;

    /**
     * Parent step, joined on its stepId and refreshed when loaded. When it is set,
     * changeProgressValue hands the update to it instead of to the task.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private QualityPatrolStep fatherStep;

    /**
     * Owning task. Only a step with no parent passes progress to it, and clone uses it to tell
     * whether a step sits directly under a task.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private QualityPatrolTask qualityPatrolTask;

    /**
     * Not persisted. Set per picture during export (true for portrait) and read after both
     * pictures of a pair are loaded to pick the layout. clone clears both.
     */
    private boolean photoScallA = false;
    private boolean photoScallB = false;
    @DatabaseField
    private String unit;
    /**
     * Recorded conclusion. Empty counts as unchecked for progress and display, and the display
     * methods compare it with localized strings.
     */
    @DatabaseField
    private String value;

    /**
     * Not persisted. Photo sheet column where the next photo pair starts. Each export call resets
     * it to 0, and it grows by 6 per portrait picture and by 11 per landscape picture.
     */
    private int columnOffset = 0;

    /**
     * Writes the photo description into column + 7 of the main sheet row. When size > 0 the cell
     * becomes an in-workbook link to column A of row outRow on the photo sheet, gets a localized
     * default label if the description is empty, and switches to the blue underlined style. With
     * no photos the cell keeps headStyle and has no link.
     */
    private void checkHyperlink(int size, int outRow, int column, HSSFRow rows, HSSFCellStyle headStyle,
            HSSFCellStyle style, CreationHelper helper) {
        String photoDescription = this.getPhotoDescribe();
        HSSFCell pcell = rows.createCell(column + 7);
        HSSFHyperlink link_photo = (HSSFHyperlink) helper.createHyperlink(HyperlinkType.DOCUMENT);
        pcell.setCellValue(photoDescription);
        pcell.setCellStyle(headStyle);
        if (size > 0) {
            if (StringUtils.isEmpty(photoDescription)) {
                pcell.setCellValue(GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo));
            }
            // Sheet addresses count rows from 1, so a 0-based outRow of 4 gives 'photo'!A5.
            link_photo.setAddress("'photo'" + "!A" + (outRow + 1));
            pcell.setHyperlink(link_photo);
            pcell.setCellStyle(style);
        }
    }

    /**
     * Moves the offset past the picture just placed plus one gap column. A portrait slot is 5
     * columns wide and a landscape slot is 10, so the offset grows by 6 or by 11.
     */
    private void checkphotoScallA(boolean photoScall) {
        if (photoScall) {
            columnOffset += 6;
        } else {
            columnOffset += 11;
        }
    }

    /**
     * Same step as checkphotoScallA, used for the second picture of a pair.
     */
    private void checkphotoScallB(boolean photoScall) {
        if (photoScall) {
            columnOffset += 6;
        } else {
            columnOffset += 11;
        }
    }

    /**
     * Compares the single character in [start, index) of both names as integers. If the first
     * characters are equal and isFirst is still true, it clears isFirst and compares the third
     * character (index 2) once; a second tie returns 0. Names starting 1-2 and 1-3 tie on 1, then
     * 2 against 3 gives -1. Empty names or non-digit characters return 0. Only one digit is read
     * per position, so 10 and 2 are ordered by 1 against 2.
     */
    private static int customCompare(String first, String second, int start, int index) {
        if (StringUtils.isEmpty(first) || StringUtils.isEmpty(second)) {
            return 0;
        } else {
            int firstdata;
            int secondtdata;
            // Each name needs at least index characters, so on the tie-break pass both names need
            // three.
            String fir = first.substring(start, index);
            String sec = second.substring(start, index);
            try {
                firstdata = Integer.parseInt(fir);
                secondtdata = Integer.parseInt(sec);
                if (firstdata == secondtdata) {
                    if (isFirst) {
                        isFirst = false;
                        return customCompare(first, second, 2, 3);
                    } else {
                        return 0;
                    }
                } else if (firstdata > secondtdata) {
                    return 1;
                } else {
                    return -1;
                }
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Returns the percentage of Counter entries, over all groups, whose value is non-empty. For
     * example, 3 filled out of 4 gives 75.0, and no entries at all gives 0.
     */
    private double getCounterTotalProgress() {
        int fillCount = 0;
        int total = 0;
        double counterTotalProgress = 0;
        Iterator<Counters> iterator = counters.iterator();
        while (iterator.hasNext()) {
            Iterator<Counter> counterIterator = iterator.next().getCounterList().iterator();
            while (counterIterator.hasNext()) {
                Counter counter = counterIterator.next();
                if (!CheckEmpty.isEmpty(counter.getValue())) {
                    fillCount++;
                }
                total++;
            }
        }
        if (total != 0) {
            // Dividing by a Double keeps the fraction. Integer division would turn any partial
            // fill into 0.
            counterTotalProgress = fillCount / Double.valueOf(total) * 100;
        }
        return counterTotalProgress;
    }

    /**
     * implement function getPicture
     * 
     * @param photoId
     *            image Id
     * @param photoId2
     *            image two Id
     * @param anchor
     *            anchor
     * @param anchor2
     *            anchor two
     * @param patriarch
     *            patriarch
     */
    private void getPicture(int photoId, int photoId2, HSSFClientAnchor anchor, HSSFClientAnchor anchor2,
            Drawing patriarch) {
        // Picture indexes from addPicture start at 1, so 0 means the picture was never added (null
        // path or read failure) and its anchor is skipped.
        if (photoId > 0) {
            patriarch.createPicture(anchor, photoId);
        }
        if (photoId2 > 0) {
            patriarch.createPicture(anchor2, photoId2);
        }
    }

    /**
     * create HSSFRow
     * 
     * @param rowNum
     *            Row number
     * @param sheet
     *            sheet
     * @return HSSFRow
     */
    private HSSFRow getRow(int rowNum, HSSFSheet sheet) {
        // Reuses an existing row, so several writes can add cells to the same row.
        HSSFRow rows = sheet.getRow(rowNum);
        if (rows == null) {
            rows = sheet.createRow(rowNum);
        }
        return rows;
    }

    /**
     * 
     * @param workbook
     *            excel workbook
     * @param sheetName
     *            sheet
     * @return HSSFSheet
     */
    private HSSFSheet getSheet(HSSFWorkbook workbook, String sheetName) {
        // Looks the sheet up by name first, so the photos of every step go to one shared sheet;
        // the first call creates it.
        HSSFSheet sheet = workbook.getSheet(sheetName);
        if (sheet == null) {
            sheet = workbook.createSheet(sheetName);
        }
        return sheet;
    }

    /**
     * Integer average of the children's progressValue, truncated: 100, 50 and 0 sum to 150 and
     * give 50, while 100, 0 and 0 give 33. The caller must make sure subSteps is not empty,
     * because dividing by size 0 throws ArithmeticException.
     */
    private int getSubStepTotalProgress() {
        int subStepTotalProgress = 0;
        Iterator<QualityPatrolStep> iterator2 = subSteps.iterator();
        while (iterator2.hasNext()) {
            QualityPatrolStep subStep = iterator2.next();
            subStepTotalProgress += subStep.getProgressValue();
        }
        return subStepTotalProgress / subSteps.size();
    }

    private void makeCellStyle(HSSFRow rows, HSSFCellStyle style) {
        // Creates a styled cell for columns 0 to 8 only where none exists. Empty columns get
        // borders, and cells already written keep their content.
        for (int k = 0; k <= 8; k++) {
            if (rows.getCell(k) == null) {
                HSSFCell cell6 = rows.createCell(k);
                cell6.setCellStyle(style);
            }
        }
    }

    /**
     * Each call overwrites the GlobalStore quality no-photo flag, so it reflects the last step
     * written. With photos, columns 0-6 of row outRow on the photo sheet are merged for the title.
     */
    private void setQualityNoPhoto(int photoListSize, HSSFSheet photosheet, int outRow) {
        if (photoListSize == 0) {
            GlobalStore.setQualityNoPhoto(true);
        } else {
            GlobalStore.setQualityNoPhoto(false);
            // merge the title cells of the photo row
            photosheet.addMergedRegion(new CellRangeAddress(outRow, outRow, 0, 6));
        }
    }

    /**
     * set excel style
     * 
     * @param workbook
     *            excel workbook
     * @param style
     *            excel style
     * @return CreationHelper
     */
    private CreationHelper setStyle(HSSFWorkbook workbook, HSSFCellStyle style) {
        // Makes the given style a bordered, wrapped, left-aligned white cell with a blue
        // single-underlined font, the look used for link cells on both sheets. It then returns the
        // workbook's CreationHelper, which builds those links.
        HSSFFont font_photo = workbook.createFont();
        font_photo.setUnderline(HSSFFont.U_SINGLE);
        font_photo.setColor(IndexedColors.BLUE.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setBorderRight(BorderStyle.THIN);
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        style.setBorderLeft(BorderStyle.THIN);
        style.setWrapText(true);
        style.setFont(font_photo);
        return workbook.getCreationHelper();
    }

    /**
     * Sorts the list in place by the leading digits of each step name, using customCompare.
     * Collections.sort is stable, so names that compare equal keep their input order.
     */
    public static void sortList(List<QualityPatrolStep> relist) {
        Collections.sort(relist, new Comparator<QualityPatrolStep>()
        {
            @Override
            public int compare(QualityPatrolStep lhs, QualityPatrolStep rhs) {
                // Reset before each comparison so customCompare gets its one tie-break step for
                // this pair.
                isFirst = true;
                return customCompare(lhs.getName(), rhs.getName(), 0, 1);
            }
        });
    }

    /**
     * QualityPatrolStep addCounters
     * 
     * @param counters
     *            Counter
     */
    public void addCounters(Counters counters) {
        this.counters.add(counters);
    }

    /**
     * QualityPatrolStep addOption
     * 
     * @param option
     *            Option
     */
    public void addOption(Option option) {
        this.optionList.add(option);
    }

    /**
     * QualityPatrolStep addPhotoInfos
     * 
     * @param photoInfo
     *            PhotoInfo
     */
    public void addPhotoInfos(PhotoInfo photoInfo) {
        this.photoInfos.add(photoInfo);
    }

    /**
     * QualityPatrolStep addSubSteps
     * 
     * @param substeps
     *            QualityPatrolStep
     */
    public void addSubSteps(QualityPatrolStep substeps) {
        this.subSteps.add(substeps);
    }

    /**
     * changeProgressValue
     */
    public void changeProgressValue() {
        // The average
        int sunProgressValue = 0;

        double subStepTotalProgress = 0;
        double counterTotalProgress = 0;
        // Counts the parts that exist, so the average below divides only by the parts present.
        if (!subSteps.isEmpty()) {
            sunProgressValue++;
            subStepTotalProgress = getSubStepTotalProgress();
        }
        if (!counters.isEmpty()) {
            sunProgressValue++;
            counterTotalProgress = getCounterTotalProgress();
        }
        // A leaf with neither children nor counters is done once it has any value: 0 while value
        // is empty, otherwise 100.
        if (sunProgressValue == 0) {
            if (CheckEmpty.isEmpty(value)) {
                this.progressValue = 0;
            } else {
                this.progressValue = 100;
            }
        } else {
            // Averages the parts present and truncates. Children averaging 50 and counters at 75.0
            // give (50 + 75.0) / 2 = 62.5, stored as 62.
            this.progressValue = (int) ((subStepTotalProgress + counterTotalProgress) / Double
                    .valueOf(sunProgressValue));
        }
        // Saves this step before updating its ancestors. Each ancestor's call saves itself in
        // turn, so one change is saved at every level up to the task.
        QualityPatrolStepDao dao = new QualityPatrolStepDao(GlobalStore.getCurrentActivity());
        dao.saveOrUpdate(this);
        // The parent step comes first. Only a step with no parent notifies the task, so the task
        // is updated once, from the top of the chain.
        if (this.fatherStep != null) {
            fatherStep.changeProgressValue();
        } else if (this.qualityPatrolTask != null) {
            this.qualityPatrolTask.changeProgressValue();
        }
    }

    /**
     * QualityPatrolStep getColorByValue
     * 
     * @param context
     *            Context
     * @return int
     */
    @Override
    public int getColorByValue(Context context) {
        // get step value,get the corresponding color
        int colorId = 0;
        // The conclusion strings come from the context's resources, so value must equal the text
        // for the current locale. A non-empty value that matches none of them returns 0.
        if (CheckEmpty.isEmpty(value)) {
            colorId = R.color.color_white;

        } else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            colorId = R.color.color_guide_bu_he_ge_red;

        } else if (context.getResources().getString(R.string.qualified).equals(value)) {
            colorId = R.color.color_guide_he_ge_green;

        } else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            // The irrelevant conclusion uses the same green as the qualified one.
            colorId = R.color.color_guide_he_ge_green;
        }
        return colorId;

    }

    /**
     * QualityPatrolStep getCounters
     * 
     * @return Collection<Counters>
     */
    public Collection<Counters> getCounters() {
        return counters;
    }

    /**
     * QualityPatrolStep getEquipType
     * 
     * @return String
     */
    public String getEquipType() {
        return equipType;
    }

    /**
     * QualityPatrolStep getFatherStep
     * 
     * @return QualityPatrolStep
     */
    public QualityPatrolStep getFatherStep() {
        return fatherStep;
    }

    /**
     * QualityPatrolStep getIsAddOrDeleteInstance
     * 
     * @return int
     */
    public int getIsAddOrDeleteInstance() {
        return isAddOrDeleteInstance;
    }

    /**
     * QualityPatrolStep getOptionList
     * 
     * @return Collection<Option>
     */
    public Collection<Option> getOptionList() {
        return optionList;
    }

    /**
     * QualityPatrolStep getPhotoDescribe
     * 
     * @return String
     */
    public String getPhotoDescribe() {
        return photoDescribe;
    }

    /**
     * QualityPatrolStep getPhotoInfos
     * 
     * @return Collection<PhotoInfo>
     */
    public Collection<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    /**
     * QualityPatrolStep getQualityPatrolTask
     * 
     * @return QualityPatrolTask
     */
    public QualityPatrolTask getQualityPatrolTask() {
        return qualityPatrolTask;
    }

    /**
     * QualityPatrolStep getQualityPhotoInfo
     * 
     * @return Collection<QualityPhotoInfo>
     */
    public Collection<QualityPhotoInfo> getQualityPhotoInfo() {
        return qualityPhotoInfo;
    }

    /**
     * QualityPatrolStep getQualitySettingPhotoInfo
     * 
     * @return Collection<QualitySettingPhotoInfo>
     */
    public Collection<QualitySettingPhotoInfo> getQualitySettingPhotoInfo() {
        return qualitySettingPhotoInfo;
    }

    /**
     * QualityPatrolStep getRequirement
     * 
     * @return String
     */
    public String getRequirement() {
        // Localizes the stored text on every read; setRequirement stores the raw text.
        return StringUtils.getLocalizedString(this.requirement);
    }

    /**
     * QualityPatrolStep getSubSteps
     * 
     * @return Collection<QualityPatrolStep>
     */
    public Collection<QualityPatrolStep> getSubSteps() {
        return subSteps;
    }

    /**
     * QualityPatrolStep getType
     * 
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Get the unit.
     * 
     * @return String unit.
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Get the value;.
     * 
     * @return String value;.
     */
    public String getValue() {
        return value;
    }

    /**
     * QualityPatrolStep isMultiInstance
     * 
     * @return boolean
     */
    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    /**
     * QualityPatrolStep isNeedPhoto
     * 
     * @return boolean
     */
    public boolean isNeedPhoto() {
        return needPhoto;
    }

    /**
     * QualityPatrolStep measurePhoto
     * 
     * @param imageSrc
     *            String
     * @return boolean
     */
    public boolean measurePhoto(String imageSrc) {
        // Returns true only for portrait pictures, where height / width is above 1. A square
        // picture gives 1 and counts as landscape.
        boolean photoSmall = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth and outHeight without loading the pixels, so
        // large photos are measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageSrc, options);
        float height = options.outHeight;
        float width = options.outWidth;
        float scallRatio;
        scallRatio = height / width;
        if (scallRatio > 1) {
            photoSmall = true;
        }
        return photoSmall;
    }

    /**
     * QualityPatrolStep setCircleImg
     * 
     * @param imageView
     *            ImageView
     * @param context
     *            Context
     */
    public void setCircleImg(ImageView imageView, Context context) {
        // Sets the result of status circle
        if (CheckEmpty.isEmpty(value)) {
            imageView.setImageResource(R.drawable.circle_no_check);

        } else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            imageView.setImageResource(R.drawable.circle_bu_he_ge);

        } else if (context.getResources().getString(R.string.qualified).equals(value)) {
            imageView.setImageResource(R.drawable.circle_he_ge);

        } else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            // The irrelevant conclusion shows the same circle as the qualified one. A value
            // matching no branch leaves the image as it was.
            imageView.setImageResource(R.drawable.circle_he_ge);
        }
    }

    /**
     * QualityPatrolStep setCounters
     * 
     * @param counters
     *            Collection<Counters>
     */
    public void setCounters(Collection<Counters> counters) {
        this.counters = counters;
    }

    /**
     * QualityPatrolStep setEquipType
     * 
     * @param equipType
     *            String
     */
    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    /**
     * QualityPatrolStep setFatherStep
     * 
     * @param fatherStep
     *            QualityPatrolStep
     */
    public void setFatherStep(QualityPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }

    /**
     * QualityPatrolStep setIsAddOrDeleteInstance
     * 
     * @param isAddOrDeleteInstance
     *            int
     */
    public void setIsAddOrDeleteInstance(int isAddOrDeleteInstance) {
        this.isAddOrDeleteInstance = isAddOrDeleteInstance;
    }

    /**
     * QualityPatrolStep setMultiInstance
     * 
     * @param isMultiInstance
     *            boolean
     */
    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    /**
     * QualityPatrolStep setNeedPhoto
     * 
     * @param needPhoto
     *            boolean
     */
    public void setNeedPhoto(boolean needPhoto) {
        this.needPhoto = needPhoto;
    }

    /**
     * QualityPatrolStep setOptionList
     * 
     * @param optionList
     *            Collection<Option>
     */
    public void setOptionList(Collection<Option> optionList) {
        this.optionList = optionList;
    }

    /**
     * QualityPatrolStep setPhotoDescribe
     * 
     * @param photoDescribe
     *            String
     */
    public void setPhotoDescribe(String photoDescribe) {
        this.photoDescribe = photoDescribe;
    }

    /**
     * QualityPatrolStep setPhotoInfos
     * 
     * @param photoInfos
     *            Collection<PhotoInfo>
     */
    public void setPhotoInfos(Collection<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    /**
     * QualityPatrolStep setQualityPatrolStepAttributes
     * 
     * @param attrs
     *            Attributes
     */
    public void setQualityPatrolStepAttributes(Attributes attrs) {
        // Under SAX rules, getIndex returns -1 for a missing attribute and getValue(-1) returns
        // null, so absent attributes set null strings.
        setName(attrs.getValue(attrs.getIndex("name")));
        setUnit(attrs.getValue(attrs.getIndex("unit")));
        setType(attrs.getValue(attrs.getIndex("type")));
        setDescription(attrs.getValue(attrs.getIndex("description")));
        setRequirement(attrs.getValue(attrs.getIndex("requirement")));
        setEquipType(attrs.getValue(attrs.getIndex("equipType")));
        // Boolean.parseBoolean returns false for null and for any text other than true, ignoring
        // case.
        setMultiInstance(Boolean.parseBoolean(attrs.getValue(attrs.getIndex("isMultiInstance"))));
        String isAddOrDelete = attrs.getValue(attrs.getIndex("isAddOrDeleteInstance"));
        // A missing or non-numeric value makes parseInt throw NumberFormatException, so the field
        // falls back to 0.
        try {
            setIsAddOrDeleteInstance(Integer.parseInt(isAddOrDelete));
        } catch (NumberFormatException e) {
            setIsAddOrDeleteInstance(0);
        }
        setNeedPhoto(Boolean.parseBoolean(attrs.getValue(attrs.getIndex("needPhoto"))));
    }

    /**
     * QualityPatrolStep setQualityPatrolTask
     * 
     * @param qualityPatrolTask
     *            QualityPatrolTask
     */
    public void setQualityPatrolTask(QualityPatrolTask qualityPatrolTask) {
        this.qualityPatrolTask = qualityPatrolTask;
    }

    /**
     * QualityPatrolStep setQualityPhotoInfo
     * 
     * @param qualityPhotoInfo
     *            Collection<QualityPhotoInfo>
     */
    public void setQualityPhotoInfo(Collection<QualityPhotoInfo> qualityPhotoInfo) {
        this.qualityPhotoInfo = qualityPhotoInfo;
    }

    /**
     * QualityPatrolStep setQualitySettingPhotoInfo
     * 
     * @param qualitySettingPhotoInfo
     *            Collection<QualitySettingPhotoInfo>
     */
    public void setQualitySettingPhotoInfo(Collection<QualitySettingPhotoInfo> qualitySettingPhotoInfo) {
        this.qualitySettingPhotoInfo = qualitySettingPhotoInfo;
    }

    /**
     * QualityPatrolStep setRequirement
     * 
     * @param requirement
     *            String
     */
    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    /**
     * QualityPatrolStep setSubSteps
     * 
     * @param subSteps
     *            Collection<QualityPatrolStep>
     */
    public void setSubSteps(Collection<QualityPatrolStep> subSteps) {
        this.subSteps = subSteps;
    }

    /**
     * QualityPatrolStep setTextView
     * 
     * @param textView
     *            TextView
     * @param context
     *            Context
     */
    public void setTextView(TextView textView, Context context) {
        // Set the corresponding text and color
        if (CheckEmpty.isEmpty(value)) {
            textView.setText(context.getResources().getString(R.string.jie_guo_wei_jian_ce));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_no_check_yellow));
        } else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            textView.setText(context.getResources().getString(R.string.conclusion_disqualification));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_bu_he_ge_red));
        } else if (context.getResources().getString(R.string.qualified).equals(value)) {
            textView.setText(context.getResources().getString(R.string.qualified));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
        } else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            // A value matching no branch leaves the text and its color as they were.
            textView.setText(context.getResources().getString(R.string.charged_check_Irrelevant));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
        }
    }

    /**
     * 
     * @param allValues
     *            the value of score
     * @param outRow
     *            the row of the photo sheet
     * @param startColumn
     *            the column of write
     * @param startRow
     *            the row of write
     * @param style
     *            the style of excel
     * @param sheet
     *            the sheet for write excel
     * @param workbook
     *            the workbook for write excel
     * @param headStyle
     *            the style of excel
     * @return Collection<Counters>
     */
    public Collection<Counters> setThreeStepDataLing(String[] allValues, int outRow, int startColumn, int startRow,
            HSSFCellStyle style, HSSFSheet sheet, HSSFWorkbook workbook, HSSFCellStyle headStyle) {
        // Fills row startRow of the main sheet with this step's name, description, value and photo
        // description, and adds the score for a failing value. It then lays out every
        // QualitySettingPhotoInfo pair at row outRow of the shared photo sheet, links both ways,
        // and returns this step's counters.
        String name = this.getName();
        String instanceName = this.getDescription();
        String yuan_dataCreate = this.getValue();
        String description = this.getPhotoDescribe();
        HSSFRow rows = getRow(startRow, sheet);
        // cellValue below comes from getCell, not createCell, so startColumn + 6 must fall in the
        // columns 0 to 7 that this loop fills. That holds for startColumn 0 or 1.
        for (int k = 0; k <= 7; k++) {
            if (rows.getCell(k) == null) {
                HSSFCell cell6 = rows.createCell(k);
                cell6.setCellStyle(style);
            }
        }
        rows.setHeightInPoints(40);
        HSSFCell cells = rows.createCell(startColumn + 2);
        HSSFCell cellName = rows.createCell(startColumn + 3);
        HSSFCell cellValue = rows.getCell(startColumn + 1 + 5);
        HSSFCell cellScore = rows.getCell(startColumn + 1 + 6);
        HSSFCell cellPhotoDescription = rows.createCell(startColumn + 1 + 7);
        cells.setCellStyle(style);
        cellName.setCellStyle(style);
        cellValue.setCellStyle(style);
        cellPhotoDescription.setCellStyle(style);
        cells.setCellValue(name);
        cellName.setCellValue(instanceName);
        cellValue.setCellValue(yuan_dataCreate);
        cellPhotoDescription.setCellValue(description);
        String score = "0";
        if (yuan_dataCreate != null) {
            // allValues is indexed from sheet row 17, so row 20 reads allValues[3]. The row must
            // be at least 17, and the entry must parse as an int or parseInt throws.
            score = allValues[rows.getRowNum() - 17];
            int status = Integer.parseInt(score);
            // 不合格时写入得分
            if ("不合格".equals(yuan_dataCreate)) {
                // The score is added to the total held in GlobalStore, which grows with each
                // failing step written.
                cellScore = rows.createCell(startColumn + 1 + 6);
                // 将本次的得分放入到上下文中
                GlobalStore.setQualityScore(GlobalStore.getQualityScore() + status);
                cellScore.setCellValue(status);
                cellScore.setCellStyle(style);
            }
        }
        // 写图片的逻辑设计
        HSSFCellStyle filestyle;
        CreationHelper createHelper;
        filestyle = workbook.createCellStyle();
        createHelper = setStyle(workbook, filestyle);
        // This method takes its pairs from qualitySettingPhotoInfo; writeOneStepDataLing uses
        // qualityPhotoInfo instead.
        Collection<QualitySettingPhotoInfo> photoList = this.getQualitySettingPhotoInfo();
        // 先关联到photo的sheet中区，点击生成超链接
        HSSFSheet photosheet = getSheet(workbook, "photo");
        int photoListSize = photoList.size();
        // Runs before the loop. It records whether this step has photos and, if it has, merges the
        // title cells of row outRow.
        setQualityNoPhoto(photoListSize, photosheet, outRow);
        // Passing startColumn + 1 writes the link cell at startColumn + 8, the column
        // cellPhotoDescription used, so that cell is replaced.
        checkHyperlink(photoListSize, outRow, startColumn + 1, rows, headStyle, filestyle, createHelper);
        // 重置图片的列偏移
        columnOffset = 0;
        // Every pair writes its title into cell 0 of the same row outRow and its pictures into
        // rows outRow + 1 to outRow + 26. Pairs move right by columnOffset, which a pair advances
        // only after its own anchors are built.
        Iterator<QualitySettingPhotoInfo> iter_photo = photoList.iterator();
        while (iter_photo.hasNext()) {
            QualitySettingPhotoInfo photoInfo = iter_photo.next();
            String imgSrc1 = photoInfo.getPhotoOne();
            String imgSrc2 = photoInfo.getPhotoTwo();
            int index1 = 0;
            int index2 = 0;
            FileInputStream atachIn = null;
            FileInputStream in2 = null;
            // 开始对超链接做处理,超链接的导航修改
            HSSFHyperlink link = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
            // 在photo的sheet中写入标题
            HSSFRow photorow = getRow(outRow, photosheet);
            Cell photo_title = photorow.createCell(0);
            photo_title.setCellValue(this.getName());
            // 导航,用于点击下一个sheet，但是一定要保证名称存在
            link.setAddress("'sheet1'" + "!H" + (startRow + 1));
            photo_title.setHyperlink(link);// 对单元格加入超链接
            photo_title.setCellStyle(filestyle);// 修改单元格下划线和蓝色
            HSSFPatriarch patriarch = photosheet.createDrawingPatriarch();
            // The anchors use the columnOffset left by earlier pairs, because they are built
            // before this pair's pictures are measured. A portrait slot spans 5 columns and a
            // landscape slot 10.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                    (short) (columnOffset + 10), (outRow + 26));
            HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 11),
                    (outRow + 1), (short) (columnOffset + 21), (outRow + 26));
            // 唯一的区别就是两张图片在位置上的区别
            // 一张竖一张横
            HSSFClientAnchor anchor3 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                    (short) (columnOffset + 5), (outRow + 26));
            HSSFClientAnchor anchor4 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 6), (outRow + 1),
                    (short) (columnOffset + 11), (outRow + 26));
            HSSFClientAnchor anchor5 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                    (short) (columnOffset + 5), (outRow + 26));
            HSSFClientAnchor anchor6 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 6), (outRow + 1),
                    (short) (columnOffset + 16), (outRow + 26));
            HSSFClientAnchor anchor7 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                    (short) (columnOffset + 10), (outRow + 26));
            HSSFClientAnchor anchor8 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 11), (outRow + 1),
                    (short) (columnOffset + 16), (outRow + 26));
            // 第一张图片失败时不再处理第二张
            try {
                // measurePhoto sets photoScallA, and the offset moves on for the next pair, before
                // the bytes are read. The bytes are registered with the PNG picture type.
                if (imgSrc1 != null) {
                    atachIn = new FileInputStream(imgSrc1);
                    photoScallA = measurePhoto(imgSrc1);
                    checkphotoScallA(photoScallA);
                    // 写入到excel的图片中
                    byte[] bytes1 = IOUtils.toByteArray(atachIn);
                    index1 = workbook.addPicture(bytes1, HSSFWorkbook.PICTURE_TYPE_PNG);
                }
                // The second file is measured before it is opened. If opening then fails, its flag
                // and the offset have already changed while index2 stays 0.
                if (imgSrc2 != null) {
                    photoScallB = measurePhoto(imgSrc2);
                    checkphotoScallB(photoScallB);
                    in2 = new FileInputStream(imgSrc2);
                    byte[] bytes2 = IOUtils.toByteArray(in2);
                    index2 = workbook.addPicture(bytes2, HSSFWorkbook.PICTURE_TYPE_PNG);
                }
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                if (atachIn != null) {
                    FileUtils.closeQuietly(atachIn);
                }
                if (in2 != null) {
                    FileUtils.closeQuietly(in2);
                }
            }
            // Picks column slots by orientation, relative to the pair's starting offset. Two
            // portraits use 0-5 and 6-11, portrait then landscape 0-5 and 6-16, two landscapes
            // 0-10 and 11-21, and landscape then portrait 0-10 and 11-16. A null path leaves its
            // flag at the previous pair's value, because the fields are not reset inside the loop.
            if (photoScallA && photoScallB) {
                // 写入到excel的图片中
                getPicture(index1, index2, anchor3, anchor4, patriarch);
            } else if (photoScallA && !photoScallB) {
                getPicture(index1, index2, anchor5, anchor6, patriarch);

            } else if (!photoScallA && !photoScallB) {
                getPicture(index1, index2, anchor, anchor2, patriarch);
            } else {
                getPicture(index1, index2, anchor7, anchor8, patriarch);
            }

        }
        // Returns the counters collection itself, not a copy.
        return getCounters();
    }

    /**
     * QualityPatrolStep setType
     * 
     * @param type
     *            String
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set the unit.
     * 
     * @param unit
     *            unit.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Set the value;.
     * 
     * @param value
     *            value;
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * to add qualitypatrolstep into excel for dataCenter
     * 
     * @param allValues
     *            the value of score in excel
     * @param outRow
     *            the row of the photo sheet
     * @param startColumn
     *            the column of write
     * @param startRow
     *            the sheet row for write
     * @param workbook
     *            the workbook for write
     * @param cellStyle
     *            the middle of style
     * @param headStyle
     *            the style of excel
     * @param sheet
     *            the sheet for write excel
     * @param photo_flag
     *            the flag to confirm add photo
     * @return Collection<QualityPatrolStep>
     */
    public Collection<QualityPatrolStep> writeOneStepDataLing(String[] allValues, int outRow, int startColumn,
            int startRow, HSSFWorkbook workbook, HSSFCellStyle cellStyle, HSSFCellStyle headStyle, HSSFSheet sheet,
            boolean photo_flag) {
        // Writes the step name into row startRow. When photo_flag is set it also writes the value,
        // the score and the photo link, and lays out the qualityPhotoInfo pairs on the photo
        // sheet. It returns the subSteps collection itself.
        String name = this.getName();
        int cellNum2;
        // With photo_flag the name moves one column right and the value goes five columns after
        // it: startColumn 0 puts the name in column 1 and the value in column 6. Without the flag
        // both indexes are equal, so only the name is written.
        if (photo_flag) {
            cellNum2 = startColumn + 1 + 5;
            startColumn += 1;
        } else {
            cellNum2 = startColumn;
        }
        HSSFRow rows = getRow(startRow, sheet);
        rows.setHeightInPoints(40);
        // Fills columns 0 to 8 with headStyle blanks; cells created below replace the blanks in
        // their columns.
        makeCellStyle(rows, headStyle);
        HSSFCell cellName = rows.createCell(startColumn);
        if (startColumn != cellNum2) {
            String yuan_dataCreate = this.getValue();
            HSSFCell cellValue = rows.createCell(cellNum2);
            cellValue.setCellValue(yuan_dataCreate);
            cellValue.setCellStyle(cellStyle);
            // write the score
            String score = null;
            if (yuan_dataCreate != null) {
                // The same lookup as in setThreeStepDataLing, reading allValues[startRow - 17].
                // Here a failing value with score 0 writes no score cell and leaves the total
                // unchanged.
                score = allValues[rows.getRowNum() - 17];
                int status = Integer.parseInt(score);
                // 不合格且得分不为0时写入得分
                if ("不合格".equals(yuan_dataCreate) && status != 0) {
                    // The pre-increment puts the score one column right of the value, column 7
                    // when startColumn was 0.
                    cellValue = rows.createCell(++cellNum2);
                    // 将本次的得分放入到上下文中
                    GlobalStore.setQualityScore(GlobalStore.getQualityScore() + status);
                    cellValue.setCellValue(status);
                    cellValue.setCellStyle(cellStyle);
                }
            }
        }
        cellName.setCellValue(name);
        cellName.setCellStyle(cellStyle);
        // 写入图片,每一个图片后面就不在加入写入信息,超链接在photo的sheet中单独的新建立一个,将要导入的图片存在
        HSSFCellStyle filestyle = workbook.createCellStyle();
        // The link style is built even when photo_flag is false, so each call adds one more cell
        // style to the workbook.
        CreationHelper createHelper = setStyle(workbook, filestyle);
        if (photo_flag) {
            Collection<QualityPhotoInfo> photoList = this.getQualityPhotoInfo();
            // 先关联到photo的sheet中去，点击生成超链接
            HSSFSheet photosheet = getSheet(workbook, "photo");
            int photoListSize = photoList.size();
            setQualityNoPhoto(photoListSize, photosheet, outRow);
            // startColumn has already moved right by one here, so the link cell lands at column 8
            // when startColumn was 0.
            checkHyperlink(photoListSize, outRow, startColumn, rows, headStyle, filestyle, createHelper);
            // 重置图片的列偏移
            columnOffset = 0;
            Iterator<QualityPhotoInfo> iter_photo = photoList.iterator();
            while (iter_photo.hasNext()) {
                QualityPhotoInfo photoInfo = iter_photo.next();
                String imgSrc1 = photoInfo.getPhotoOne();
                String imgSrc2 = photoInfo.getPhotoTwo();
                int index1 = 0;
                int index2 = 0;
                FileInputStream atachIn = null;
                FileInputStream in2 = null;
                // 开始对超链接做处理,超链接的导航修改
                HSSFHyperlink link = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
                // 在photo的sheet中写入标题
                HSSFRow photorow = getRow(outRow, photosheet);
                Cell photo_title = photorow.createCell(0);
                photo_title.setCellValue(this.getName());
                // 导航,用于点击下一个sheet，但是一定要保证名称存在

                link.setAddress("'sheet1'" + "!H" + (startRow + 1));
                photo_title.setHyperlink(link);// 对单元格加入超链接
                photo_title.setCellStyle(filestyle);// 修改单元格下划线和蓝色
                HSSFPatriarch patriarch = photosheet.createDrawingPatriarch();
                // The same eight column slots as in setThreeStepDataLing, named differently.
                // anchor and anchor1 are for two portraits, anchor6 and anchor7 for portrait then
                // landscape, anchor2 and anchor3 for two landscapes, and anchor4 and anchor5 for
                // landscape then portrait.
                HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                        (short) (columnOffset + 5), (outRow + 26));
                HSSFClientAnchor anchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 6),
                        (outRow + 1), (short) (columnOffset + 11), (outRow + 26));
                HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                        (short) (columnOffset + 10), (outRow + 26));
                HSSFClientAnchor anchor3 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 11),
                        (outRow + 1), (short) (columnOffset + 21), (outRow + 26));
                HSSFClientAnchor anchor4 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                        (short) (columnOffset + 10), (outRow + 26));
                HSSFClientAnchor anchor5 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 11),
                        (outRow + 1), (short) (columnOffset + 16), (outRow + 26));
                HSSFClientAnchor anchor6 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset), (outRow + 1),
                        (short) (columnOffset + 5), (outRow + 26));
                HSSFClientAnchor anchor7 = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 6),
                        (outRow + 1), (short) (columnOffset + 16), (outRow + 26));
                // 第一张图片失败时不再处理第二张
                try {
                    // As in setThreeStepDataLing, each flag and the offset change before the file
                    // bytes are read, and an index left at 0 skips that picture.
                    if (imgSrc1 != null) {
                        atachIn = new FileInputStream(imgSrc1);
                        photoScallA = measurePhoto(imgSrc1);
                        checkphotoScallA(photoScallA);
                        // 写入到excel的图片中
                        byte[] bytes1 = IOUtils.toByteArray(atachIn);
                        index1 = workbook.addPicture(bytes1, HSSFWorkbook.PICTURE_TYPE_PNG);
                    }
                    if (imgSrc2 != null) {
                        photoScallB = measurePhoto(imgSrc2);
                        checkphotoScallB(photoScallB);
                        in2 = new FileInputStream(imgSrc2);
                        // 写入到excel的图片中
                        byte[] bytes2 = IOUtils.toByteArray(in2);
                        index2 = workbook.addPicture(bytes2, HSSFWorkbook.PICTURE_TYPE_PNG);
                    }
                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                } finally {
                    if (in2 != null) {
                        FileUtils.closeQuietly(in2);
                    }
                    if (atachIn != null) {
                        FileUtils.closeQuietly(atachIn);
                    }
                }
                if (photoScallA && photoScallB) {
                    getPicture(index1, index2, anchor, anchor1, patriarch);
                } else if (photoScallA && !photoScallB) {
                    getPicture(index1, index2, anchor6, anchor7, patriarch);
                } else if (!photoScallA && !photoScallB) {
                    getPicture(index1, index2, anchor2, anchor3, patriarch);
                } else {
                    getPicture(index1, index2, anchor4, anchor5, patriarch);
                }
            }
        }
        // Returns the subSteps collection itself, not a copy.
        return getSubSteps();
    }

    @Override
    /**
     * QualityPatrolStep clone
     * 
     * @return QualityPatrolStep
     */
    public QualityPatrolStep clone() {
        // Starts from super.clone, then renumbers the copy's name, clears its answers and photos,
        // and rebuilds counters, options and substeps from element clones. fatherStep,
        // qualityPatrolTask and qualitySettingPhotoInfo still refer to the original's objects.
        QualityPatrolStep qualityPatrolStep = null;
        try {
            qualityPatrolStep = (QualityPatrolStep) super.clone();
            // For a step directly under a task, the copy's name gets a running number after its
            // first character, and the original's counter goes up. A localized name 3 Cable with
            // counter 1 gives 3-0 Cable, and the next clone gives 3-1 Cable.
            if (this.qualityPatrolTask != null) {
                String string = StringUtils.getLocalizedString(this.name);
                qualityPatrolStep.name = string.substring(0, 1) + "-" + (this.isAddOrDeleteInstance - 1)
                        + string.substring(1);
                this.isAddOrDeleteInstance++;
            }
            // Substeps of such a step use the parent's counter minus 2, because the parent raises
            // its counter before it clones its substeps further down. With the parent at 1, the
            // parent copy gets -0; the counter is then 2, so each substep copy also gets -0.
            if ((this.fatherStep != null) && (this.fatherStep.qualityPatrolTask != null)) {
                String string = StringUtils.getLocalizedString(this.name);
                qualityPatrolStep.name = string.substring(0, 1) + "-" + (this.fatherStep.isAddOrDeleteInstance - 2)
                        + string.substring(1);
            }
            qualityPatrolStep.value = "";
            // the shallow copy shares the photo collections, so give the copy its own empty ones
            qualityPatrolStep.qualityPhotoInfo = new ArrayList<QualityPhotoInfo>();
            qualityPatrolStep.photoDescribe = "";
            qualityPatrolStep.photoInfos = new ArrayList<PhotoInfo>();
            // The copy gets stepId 0 and a counter of 1, so clones made from it start numbering
            // again.
            qualityPatrolStep.stepId = 0;
            qualityPatrolStep.isAddOrDeleteInstance = 1;
            qualityPatrolStep.photoScallA = false;
            qualityPatrolStep.photoScallB = false;
            qualityPatrolStep.progressValue = 0;
            // Each collection becomes a new ArrayList of element clones, so changing the copy's
            // counters, options or substeps leaves the original's lists alone.
            if (this.counters != null) {
                qualityPatrolStep.counters = new ArrayList<Counters>(this.counters.size());
                for (Counters counter : this.counters) {
                    qualityPatrolStep.counters.add(counter.clone());
                }
            }
            if (this.optionList != null) {
                qualityPatrolStep.optionList = new ArrayList<Option>(this.optionList.size());
                for (Option option : this.optionList) {
                    qualityPatrolStep.optionList.add(option.clone());
                }
            }
            if (this.subSteps != null) {
                qualityPatrolStep.subSteps = new ArrayList<QualityPatrolStep>(this.subSteps.size());
                // Cloning substeps recurses, so each substep copy is reset, renumbered and rebuilt
                // the same way.
                for (QualityPatrolStep step : this.subSteps) {
                    qualityPatrolStep.subSteps.add(step.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // Returns null when super.clone refuses the copy, so callers have to handle a null
            // result.
            qualityPatrolStep = null;
        }
        return qualityPatrolStep;
    }

}
