/*
 * Maps one acceptance or survey check step to an ORMLite row, keeps its completion percentage
 * current and writes the step into an Excel workbook through Apache POI. Steps form a tree through
 * fatherStep and subSteps, and a step with no father links to an AcceptanceTask.
 * changeProgressValue recomputes a step from its sub-steps and counters, saves it, and then walks
 * up that chain. The UI helpers turn the stored result string into a color, icon or label by
 * comparing it with localized resource strings. The export methods write a row on the main sheet
 * and, for steps with photos, a titled block on a sheet named "photo", with hyperlinks in both
 * directions. photoColumnOffset and the two orientation flags are instance state that the export
 * loop and its helpers share.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.AcceptanceStepDao;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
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
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.xml.sax.Attributes;

/**
 * 验、勘收步骤类
 */
@DatabaseTable(tableName = "tbl_acceptancestep")
public class AcceptanceStep extends Step {
    /**
     * The recorded result. The UI helpers compare it with the localized qualified,
     * disqualification and irrelevant strings, and progress treats an empty value as not yet
     * checked.
     */
    @DatabaseField
    private String value;

    @DatabaseField
    private String type;

    @DatabaseField
    private String purpose;

    @DatabaseField
    private String preCondition;

    @DatabaseField
    private String expectResult;

    @DatabaseField
    private String requirement;

    /**
     * Parent in the step tree, joined on the parent's stepId column and refreshed automatically.
     * When it is non-null, changeProgressValue recurses into it instead of into the task.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    protected AcceptanceStep fatherStep;

    /**
     * Owning task, joined on taskId. It only receives progress updates from a step that has no
     * father step.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private AcceptanceTask acceptanceTask;

    /**
     * Caption for the step's photos, written to the caption column of the export. When it is empty
     * and photos exist, the export uses a localized default instead.
     */
    @DatabaseField(columnName = "photoDescribe")
    protected String photoDescribe;

    /**
     * Child steps, loaded eagerly. Their stored progress values are averaged into this step's
     * progress.
     */
    @ForeignCollectionField(eager = true)
    protected Collection<AcceptanceStep> subSteps = new ArrayList<AcceptanceStep>();

    @ForeignCollectionField(eager = true)
    protected Collection<Option> optionList = new ArrayList<Option>();

    /**
     * Counters. The share of them that have a value counts as one progress component.
     */
    @ForeignCollectionField(eager = true)
    protected Collection<Counter> counterList = new ArrayList<Counter>();

    /**
     * Photo pairs that writeTwoStepData exports.
     */
    @ForeignCollectionField(eager = true)
    private Collection<AcceptencePhotoInfo> acceptencePhotoInfo = new ArrayList<AcceptencePhotoInfo>();

    /**
     * Photo pairs that writeThreeStepData exports.
     */
    @ForeignCollectionField(eager = true)
    private Collection<AcceptenceStepPhotoInfo> acceptenceStepPhotoInfo = new ArrayList<AcceptenceStepPhotoInfo>();

    /**
     * Next free column on the photo sheet while one step's photos are laid out. Each export method
     * resets it to 0 at its start, and it grows by 6 for each portrait photo and by 11 for each
     * landscape photo.
     */
    private int photoColumnOffset = 0;

    /**
     * Orientation of the first and second photo of the pair being laid out; true means taller than
     * wide. measurePhoto sets them and setScall reads them. A null path leaves its flag at the
     * value from the previous pair or call.
     */
    private boolean photoScallOne = false, photoScallTwo = false;

    public void addCounter(Counter counter) {
        this.counterList.add(counter);
    }

    public void addOption(Option option) {
        this.optionList.add(option);
    }

    public void addSubSteps(AcceptanceStep subStep) {
        this.subSteps.add(subStep);
    }

    /**
     * 返回计数器列表的迭代器
     * 
     * @return 计数器迭代器
     */
    public Iterator<Counter> changeDataType() {
        // Returns an iterator over the counter list as it stands, read through the getter so that
        // a replaced collection is seen; nothing is converted.
        return this.getCounterList().iterator();
    }

    /**
     * Averages up to two components, each counted only when its collection is non-empty: the mean
     * progress of the sub-steps and the percentage of counters that are filled. Example: sub-steps
     * at 100, 50 and 0 give 50, and 3 of 4 counters filled give 75, so progressValue becomes
     * (50+75)/2 = 62 by integer division.
     */
    public void changeProgressValue() {
        int progressCount = 0;
        int stepCount = 0;
        if (!this.subSteps.isEmpty()) {
            stepCount++;
            progressCount += getSubStepTotalProgress();
        }

        if (!this.counterList.isEmpty()) {
            stepCount++;
            progressCount += getCounterTotalProgress();
        }

        // A leaf with neither sub-steps nor counters is all or nothing: 0 while value is empty and
        // 100 once any value is recorded.
        if (stepCount == 0) {
            if (CheckEmpty.isEmpty(this.value)) {
                this.progressValue = 0;
            } else {
                this.progressValue = 100;
            }
        } else {
            this.progressValue = progressCount / stepCount;
        }
        // Saves this step through a DAO built on the current activity before notifying the owner
        // above it.
        AcceptanceStepDao dao = new AcceptanceStepDao(GlobalStore.getCurrentActivity());
        dao.updateStep(this);

        // Propagation goes to one owner only: the father step if it is set, otherwise the task. A
        // change therefore climbs the tree and reaches the task only from the root step.
        if (this.fatherStep != null) {
            this.fatherStep.changeProgressValue();
        } else if (this.acceptanceTask != null) {
            this.acceptanceTask.changeProgressValue();
        }
    }

    /**
     * Returns the share of counters with a non-empty value as a whole percentage, truncated. For
     * example, 2 of 3 filled gives 200/3 = 66. An empty list returns 0 instead of dividing by
     * zero.
     */
    private int getCounterTotalProgress() {
        int counterCount = 0;
        int progressCount = 0;
        for (Counter counter : this.counterList) {
            if (!CheckEmpty.isEmpty(counter.getValue())) {
                progressCount++;
            }
            counterCount++;
        }
        if (counterCount == 0) {
            return 0;
        } else {
            // 以百分比计算，与其他进度值一致
            return progressCount * 100 / counterCount;
        }
    }

    public AcceptanceTask getAcceptanceTask() {
        return acceptanceTask;
    }

    public Collection<AcceptencePhotoInfo> getAcceptencePhotoInfo() {
        return acceptencePhotoInfo;
    }

    public Collection<AcceptenceStepPhotoInfo> getAcceptenceStepPhotoInfo() {
        return acceptenceStepPhotoInfo;
    }

    @Override
    public int getColorByValue(Context context) {
        // Returns a color resource id, not a color value. Qualified and irrelevant both give
        // green, disqualification gives red, and an empty or unrecognised value gives white. The
        // value is compared with strings localized for the given context, so a value stored in
        // another language falls through to white.
        if (CheckEmpty.isEmpty(this.value)) {
            return R.color.color_white;
        }
        if (context.getResources().getString(R.string.qualified).equals(this.value)) {
            return R.color.color_guide_he_ge_green;
        }
        if (context.getResources().getString(R.string.conclusion_disqualification).equals(this.value)) {
            return R.color.color_guide_bu_he_ge_red;
        }
        if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(this.value)) {
            return R.color.color_guide_he_ge_green;
        }
        return R.color.color_white;
    }

    public Collection<Counter> getCounterList() {
        return counterList;
    }

    public String getExpectResult() {
        // This getter and the preCondition, purpose and requirement getters return a localized
        // form of the stored text. The raw stored text only appears in toString.
        return StringUtils.getLocalizedString(expectResult);
    }

    public AcceptanceStep getFatherStep() {
        return fatherStep;
    }

    public Collection<Option> getOptionList() {
        return optionList;
    }

    public String getPhotoDescribe() {
        return this.photoDescribe;
    }

    public String getPreCondition() {
        return StringUtils.getLocalizedString(preCondition);
    }

    public String getPurpose() {
        return StringUtils.getLocalizedString(purpose);
    }

    public String getRequirement() {
        return StringUtils.getLocalizedString(requirement);
    }

    public Collection<AcceptanceStep> getSubSteps() {
        return subSteps;
    }

    /**
     * Mean of the sub-steps' stored progress values, truncated. It reads each child's saved
     * progressValue and does not recompute the children. It needs a non-empty subSteps collection,
     * and changeProgressValue calls it only after checking for that.
     */
    private int getSubStepTotalProgress() {
        int progressCount = 0;
        for (AcceptanceStep subStep : this.subSteps) {
            progressCount += subStep.getProgressValue();
        }
        return progressCount / this.subSteps.size();
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * 测量图片的高宽比
     *
     * @param path 图片路径
     * @return 高大于宽时返回true
     */
    public boolean measurePhoto(String path) {
        // 拍照的图片文件体积较大，不能直接显示在界面上。decode图片，得到图片的高和宽
        boolean flag = false;
        // 为了不浪费内存，不用去真的分配内存，我们在Option中设置inJustDecodeBounds为true后
        // 就可以让解析方法禁止为bitmap分配内存，返回值也不再是一个Bitmap对象，而是null
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // 列
        final float column = width * 1f;
        // 行
        final float row = height * 1f;
        // Height divided by width; only a ratio above 1 counts as portrait, so a square photo is
        // treated as landscape. Example: width 3000 and height 4000 give 1.33, so true; width 4000
        // and height 3000 give 0.75, so false.
        final float scall = row / column;
        if (scall > 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * Fills the descriptive fields from the SAX attributes of a step element, by attribute name. A
     * missing attribute has index -1, for which Attributes.getValue returns null, so that field is
     * set to null. value, the photo data and the links are left untouched.
     */
    public void setAcceptanceStepForAttributes(Attributes attributes) {
        setName(attributes.getValue(attributes.getIndex("name")));
        setDescription(attributes.getValue(attributes.getIndex("description")));
        setType(attributes.getValue(attributes.getIndex("type")));
        setExpectResult(attributes.getValue(attributes.getIndex("expectResult")));
        setPreCondition(attributes.getValue(attributes.getIndex("preCondition")));
        setPurpose(attributes.getValue(attributes.getIndex("purpose")));
        setRequirement(attributes.getValue(attributes.getIndex("requirement")));
    }

    public void setAcceptanceTask(AcceptanceTask acceptanceTask) {
        this.acceptanceTask = acceptanceTask;
    }

    public void setAcceptencePhotoInfo(Collection<AcceptencePhotoInfo> acceptencePhotoInfo) {
        this.acceptencePhotoInfo = acceptencePhotoInfo;
    }

    public void setAcceptenceStepPhotoInfo(Collection<AcceptenceStepPhotoInfo> acceptenceStepPhotoInfo) {
        this.acceptenceStepPhotoInfo = acceptenceStepPhotoInfo;
    }

    /**
     * 创建圆图动态改变成检查结果
     * 
     * @param imageView
     * @param context
     */
    public void setCircleImg(ImageView imageView, Context context) {
        // 如果值为空或空字符串则显示黄色小圆点。
        if (CheckEmpty.isEmpty(this.value)) {
            // An empty value shows the not-checked dot.
            imageView.setImageResource(R.drawable.circle_no_check);
        } else {
            // Qualified and irrelevant share the qualified icon. Any other non-empty value leaves
            // the ImageView's current image unchanged.
            if (context.getResources().getString(R.string.qualified).equals(this.value)) {
                imageView.setImageResource(R.drawable.circle_he_ge);
            } else if (context.getResources().getString(R.string.conclusion_disqualification).equals(this.value)) {
                imageView.setImageResource(R.drawable.circle_bu_he_ge);
            } else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(this.value)) {
                imageView.setImageResource(R.drawable.circle_he_ge);
            }
        }
    }

    public void setCounterList(Collection<Counter> counterList) {
        this.counterList = counterList;
    }

    public void setExpectResult(String expectResult) {
        this.expectResult = expectResult;
    }

    public void setFatherStep(AcceptanceStep fatherStep) {
        this.fatherStep = fatherStep;
    }

    public void setOptionList(Collection<Option> optionList) {
        this.optionList = optionList;
    }

    public void setPhotoDescribe(String photoDescribe) {
        this.photoDescribe = photoDescribe;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public void setSubSteps(Collection<AcceptanceStep> subSteps) {
        this.subSteps = subSteps;
    }

    /**
     * 创建文本框动态改变成检查结果
     * 
     * @param textView
     * @param context
     */
    public void setTextView(TextView textView, Context context) {
        // 如果值为空或空字符串则显示未检测。
        if (CheckEmpty.isEmpty(this.value)) {
            // An empty value shows the not-checked label in the not-checked yellow.
            textView.setText(context.getResources().getString(R.string.jie_guo_wei_jian_ce));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_no_check_yellow));
        } else {
            // Each recognised value is shown as its own localized string in its color. An
            // unrecognised non-empty value leaves the text and the color as they were.
            if (context.getResources().getString(R.string.qualified).equals(this.value)) {
                textView.setText(context.getResources().getString(R.string.qualified));
                textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
            } else if (context.getResources().getString(R.string.conclusion_disqualification).equals(this.value)) {
                textView.setText(context.getResources().getString(R.string.conclusion_disqualification));
                textView.setTextColor(context.getResources().getColor(R.color.color_guide_bu_he_ge_red));
            } else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(this.value)) {
                textView.setText(context.getResources().getString(R.string.charged_check_Irrelevant));
                textView.setTextColor(context.getResources().getColor(R.color.color_guide_he_ge_green));
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the raw, unlocalized text fields along with the inherited stepId, name,
        // description and progressValue. The father step and the child collections are printed
        // through their own toString.
        return "AcceptanceStep [value=" + value + ", type=" + type + ", purpose=" + purpose + ", preCondition=" + preCondition
            + ", expectResult=" + expectResult + ", requirement=" + requirement + ", fatherStep=" + fatherStep + ", subSteps="
            + subSteps + ", optionList=" + optionList + ", counterList=" + counterList + ", stepId=" + stepId + ", name=" + name
            + ", description=" + description + ", progressValue=" + progressValue + "]";
    }

    /**
     * 写数据到单元格
     *
     * @param cellInt
     *        单元格开始的位置 列
     * @param rowInt
     *        单元格开始的位置 行
     * @param sheet
     *        工作表
     * @return 子步骤集合
     */
    public Collection<AcceptanceStep> writeOneStepData(int cellInt, int rowInt, HSSFSheet sheet, HSSFCellStyle cellStyle) {
        String name = this.getName();
        // Reuses the row if it already exists, so content written there earlier is kept.
        HSSFRow hssfRow = sheet.getRow(rowInt);
        if (hssfRow == null) {
            hssfRow = sheet.createRow(rowInt);
        }
        // Makes sure columns 0 to 7 exist and carry the border style, so the row is drawn as a
        // full grid. Cells that already exist keep their content.
        for (int i = 0; i <= 7; i++) {
            HSSFCell cell = hssfRow.getCell(i);
            if (cell == null) {
                cell = hssfRow.createCell(i);
                cell.setCellStyle(cellStyle);
            }
        }
        // createCell replaces any cell in column 0, so the name overwrites the placeholder there
        // whatever cellInt is. Returning subSteps lets the caller write the next level of the
        // tree.
        HSSFCell cellNamedata = hssfRow.createCell(0);
        cellNamedata.setCellValue(name);
        cellNamedata.setCellStyle(cellStyle);
        return this.getSubSteps();
    }

    /**
     * 写数据到单元格
     *
     * @param cellInt
     *        单元格开始的位置 列
     * @param rowInt
     *        单元格开始的位置 行
     * @param sheet
     *        工作表
     * @return 计数器集合
     */
    public Collection<Counter> writeThreeStepData(int cellInt, int rowInt, HSSFCellStyle cellStyle, HSSFSheet sheet, HSSFWorkbook hssfWorkbook , int photoNumber) {
        // Writes a third-level step: the name at cellInt+2, the expected result at cellInt+3, the
        // recorded result at cellInt+6 and the photo caption at cellInt+7. It then lays out the
        // step's photos on the photo sheet, starting at row photoNumber.
        String name = this.getName();
        String expectResult = this.getExpectResult();
        String exCheckResult = this.getValue();
        String photoDesc = this.getPhotoDescribe();
        Collection<AcceptenceStepPhotoInfo> allPhoto = this.getAcceptenceStepPhotoInfo();
        HSSFRow hssfRow = sheet.getRow(rowInt);
        if (hssfRow == null) {
            hssfRow = sheet.createRow(rowInt);
        }
        for (int i = 0; i <= 7; i++) {
            HSSFCell cell = hssfRow.getCell(i);
            if (cell == null) {
                cell = hssfRow.createCell(i);
                cell.setCellStyle(cellStyle);
            }
        }
        // createCell replaces the placeholder cells made above at these columns, which is why each
        // one is given the style again below.
        HSSFCell cellNamedata = hssfRow.createCell(cellInt + 2);
        HSSFCell cellExpectResultdata = hssfRow.createCell(cellInt + 3);
        HSSFCell cellExCheckResult = hssfRow.createCell(cellInt + 6);
        HSSFCell cellPhotoDesc = hssfRow.createCell(cellInt + 7);

        cellNamedata.setCellValue(name);
        cellExpectResultdata.setCellValue(expectResult);
        cellExCheckResult.setCellValue(exCheckResult);
        cellNamedata.setCellStyle(cellStyle);
        cellExpectResultdata.setCellStyle(cellStyle);
        cellExCheckResult.setCellStyle(cellStyle);
        cellPhotoDesc.setCellStyle(cellStyle);

        // Only looks the photo sheet up. It must already exist whenever this step has photos,
        // because the merge and link calls below use it directly; writeTwoStepData creates it.
        HSSFSheet hssfPhotoSheet = hssfWorkbook.getSheet("photo");
        // Records in the shared GlobalStore flag whether this step has photos. Every export call
        // overwrites the flag, so the last step written decides its final value.
        if (allPhoto.size() == 0) {
            GlobalStore.setReadOnly(true);
        } else {
            GlobalStore.setReadOnly(false);
            // Merges columns A to G of the block's title row so that the step name spans them.
            CellRangeAddress cra = new CellRangeAddress(photoNumber, photoNumber, 0, 6);
            hssfPhotoSheet.addMergedRegion(cra);
        }
        // 设置照片说明超链接
        HSSFCellStyle linkHssfStyle = hssfWorkbook.createCellStyle();
        // A new underlined blue font and a bordered, wrapped white style are added to the workbook
        // on every call. Both link cells use them.
        HSSFFont linkHssfFont = hssfWorkbook.createFont();
        linkHssfFont.setUnderline(HSSFFont.U_SINGLE);
        linkHssfFont.setColor(IndexedColors.BLUE.getIndex());
        linkHssfStyle.setAlignment(HorizontalAlignment.LEFT);
        linkHssfStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        linkHssfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linkHssfStyle.setBorderBottom(BorderStyle.THIN);
        linkHssfStyle.setBorderLeft(BorderStyle.THIN);
        linkHssfStyle.setBorderRight(BorderStyle.THIN);
        linkHssfStyle.setBorderTop(BorderStyle.THIN);
        linkHssfStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        linkHssfStyle.setWrapText(true);
        linkHssfStyle.setFont(linkHssfFont);
        CreationHelper createHelper = hssfWorkbook.getCreationHelper();
        // A document-type link, so its address is a sheet reference rather than a URL.
        HSSFHyperlink hssfHyperlink = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
        // The default caption and the link are applied only when photos exist. With no photos, the
        // caption cell keeps the plain style.
        if (allPhoto.size() > 0) {
            if (StringUtils.isEmpty(photoDesc)) {
                photoDesc = GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo);
            }
            // POI rows are 0-based while A1 references are 1-based, hence the +1. For example,
            // photoNumber 9 points at 'photo'!A10, the block's title row.
            hssfHyperlink.setAddress("'photo'!A" + (photoNumber + 1));
            cellPhotoDesc.setHyperlink(hssfHyperlink);
            cellPhotoDesc.setCellStyle(linkHssfStyle);
        }

        cellPhotoDesc.setCellValue(photoDesc);
        // Reset for each step so that this step's photos start at the left edge of the block.
        photoColumnOffset = 0;
        String photoOne;
        String photoTwo;
        // Every photo pair of the step targets the same block row, photoNumber. The offset carried
        // in photoColumnOffset is what moves later pairs to the right.
        for (AcceptenceStepPhotoInfo info : allPhoto) {
            photoOne = info.getPhotoOne();
            photoTwo = info.getPhotoTwo();
            int row = rowInt + 0;
            if (sheet.getRow(row) == null) {
                sheet.createRow(row);
            }

            hssfHyperlink = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
            HSSFRow hbRow = hssfPhotoSheet.getRow(photoNumber);
            if (hbRow == null) {
                hbRow = hssfPhotoSheet.createRow(photoNumber);
            }
            // The title cell holds the step name and links back to column H of this step's row on
            // sheet1. For example, rowInt 4 gives 'sheet1'!H5.
            HSSFCell hbCell = hbRow.createCell(0);
            hbCell.setCellValue(this.getName()); 
            hssfHyperlink.setAddress("'sheet1'!H" + (rowInt + 1));
            hbCell.setHyperlink(hssfHyperlink);
            hbCell.setCellStyle(linkHssfStyle);

            HSSFPatriarch hssfPaitriarch = hssfPhotoSheet.createDrawingPatriarch();
            // Eight candidate anchors, each 25 rows tall and starting on the row below the title,
            // are built from the offset before this pair moves it. A portrait photo takes 5
            // columns and a landscape photo 10, with one spare column between the two photos.
            // setScall picks one pair by orientation.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) photoColumnOffset, photoNumber + 1, (short) (photoColumnOffset + 10),
                photoNumber + 26);
            HSSFClientAnchor anchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 11), photoNumber + 1,
                (short) (photoColumnOffset + 21), photoNumber + 26);
            HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) photoColumnOffset, photoNumber + 1, (short) (photoColumnOffset + 5),
                photoNumber + 26);
            HSSFClientAnchor anchor3 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 6), photoNumber + 1,
                (short) (photoColumnOffset + 11), photoNumber + 26);
            HSSFClientAnchor anchor4 = new HSSFClientAnchor(0, 0, 0, 0, (short) photoColumnOffset, photoNumber + 1, (short) (photoColumnOffset + 5),
                photoNumber + 26);
            HSSFClientAnchor anchor5 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 6), photoNumber + 1,
                (short) (photoColumnOffset + 16), photoNumber + 26);
            HSSFClientAnchor anchor6 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset), photoNumber + 1,
                (short) (photoColumnOffset + 10), photoNumber + 26);
            HSSFClientAnchor anchor7 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 11), photoNumber + 1,
                (short) (photoColumnOffset + 16), photoNumber + 26);

            // 插入的图片编号
            FileInputStream is = null;
            FileInputStream isone = null;
            int pictureIndex = 0;
            int pictureIndexone = 0;
            try {
                // The photo is measured, and the offset advanced, before the file is opened, so
                // the offset grows even if the read fails. addPicture registers the bytes with the
                // PNG picture type and returns the index that createPicture needs.
                if (photoOne != null) {
                    photoScallOne = this.measurePhoto(photoOne);
                    checkphotoScallA(photoScallOne);
                    isone = FileUtils.openInputStream(FileUtils.getFile(photoOne));
                    pictureIndexone = hssfWorkbook.addPicture(IOUtils.toByteArray(isone), HSSFWorkbook.PICTURE_TYPE_PNG);
                }

                if (photoTwo != null) {
                    photoScallTwo = this.measurePhoto(photoTwo);
                    checkphotoScallB(photoScallTwo);
                    is = FileUtils.openInputStream(FileUtils.getFile(photoTwo));
                    pictureIndex = hssfWorkbook.addPicture(IOUtils.toByteArray(is), HSSFWorkbook.PICTURE_TYPE_PNG);
                }
            } catch (FileNotFoundException e) {
                // 读取图片失败时不再插入后续图片
            } catch (IOException e) {
                // 读取图片失败时不再插入后续图片
            } finally {
                // Both streams are closed here whether or not reading succeeded. A failed read
                // leaves that photo's index at 0, and also the second photo's if it was not
                // reached, so getPicture skips them.
                if (is != null) {
                    com.huawei.idcservice.icloudutil.FileUtils.closeStream(is);
                }
                if (isone != null) {
                    com.huawei.idcservice.icloudutil.FileUtils.closeStream(isone);
                }
            }
            // The local anchors are numbered differently from writeTwoStepData, and this argument
            // order makes up for it. Both methods place portrait-portrait at columns 0-5 and 6-11,
            // landscape-landscape at 0-10 and 11-21, portrait-landscape at 0-5 and 6-16, and
            // landscape-portrait at 0-10 and 11-16, all counted from the offset.
            setScall(hssfPaitriarch, anchor2, anchor3, anchor, anchor1, anchor6, anchor7, anchor4, anchor5, pictureIndexone, pictureIndex);
        }

        // Returns the counters so that the caller can write them below this step.
        return this.getCounterList();
    }

    /**
     * 写数据到单元格
     *
     * @param cellInt
     *        单元格开始的位置 列
     * @param rowInt
     *        单元格开始的位置 行
     * @param sheet
     *        工作表
     * @return 子步骤集合
     */
    public Collection<AcceptanceStep> writeTwoStepData(int cellInt, int rowInt, int photoInt, HSSFSheet sheet, HSSFCellStyle cellStyle, HSSFWorkbook hssfWorkbook) {
        // Writes a second-level step: the name at cellInt+1, the expected result at cellInt+3, the
        // recorded result at cellInt+6 and the caption at cellInt+7. It then writes the step's
        // photo block on the photo sheet at row photoInt.
        String name = this.getName();
        String expectResult = this.getExpectResult();
        String exCheckResult = this.getValue();
        String photoDesc = this.getPhotoDescribe();
        Collection<AcceptencePhotoInfo> allPhoto = this.getAcceptencePhotoInfo();

        // Creates the photo sheet on first use; writeThreeStepData expects it to exist.
        HSSFSheet hssfphotoSheet = hssfWorkbook.getSheet("photo");
        if (hssfphotoSheet == null) {
            hssfphotoSheet = hssfWorkbook.createSheet("photo");
        }
        // The default caption is set before the cells are written, so the caption cell carries it
        // whether or not the link is added.
        if (StringUtils.isEmpty(photoDesc)) {
            // 如果拍照说明为空且有照片，给与相应的提示
            if (allPhoto.size() > 0) {
                photoDesc = GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo);
            }
        }

        HSSFRow hssfRow = sheet.getRow(rowInt);
        if (hssfRow == null) {
            hssfRow = sheet.createRow(rowInt);
        }

        // Pads columns 0 to 7 with styled empty cells; cells that already exist are kept.
        setCell(hssfRow, cellStyle);

        if (allPhoto.size() == 0) {
            GlobalStore.setReadOnly(true);
        } else {
            GlobalStore.setReadOnly(false);
            // Merges columns A to H of the block's title row, one column wider than the
            // third-level block.
            CellRangeAddress cra = new CellRangeAddress(photoInt, photoInt, 0, 7);
            hssfphotoSheet.addMergedRegion(cra);
        }

        HSSFCell cellNamedata = hssfRow.createCell(cellInt + 1);
        HSSFCell cellExpectResultdata = hssfRow.createCell(cellInt + 3);
        HSSFCell cellExCheckResult = hssfRow.createCell(cellInt + 6);
        HSSFCell cellPhotoDesc = hssfRow.createCell(cellInt + 7);

        cellNamedata.setCellValue(name);
        cellExpectResultdata.setCellValue(expectResult);
        cellExCheckResult.setCellValue(exCheckResult);
        cellPhotoDesc.setCellValue(photoDesc);
        cellNamedata.setCellStyle(cellStyle);
        cellExpectResultdata.setCellStyle(cellStyle);
        cellExCheckResult.setCellStyle(cellStyle);
        cellPhotoDesc.setCellStyle(cellStyle);

        HSSFHyperlink hssfHyperlink;

        // 设置照片说明超链接
        HSSFCellStyle linkHssfStyle = hssfWorkbook.createCellStyle();
        HSSFFont linkHssfFont = hssfWorkbook.createFont();
        linkHssfFont.setUnderline(HSSFFont.U_SINGLE);
        linkHssfFont.setColor(IndexedColors.BLUE.getIndex());
        linkHssfStyle.setAlignment(HorizontalAlignment.LEFT);
        linkHssfStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        linkHssfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linkHssfStyle.setBorderBottom(BorderStyle.THIN);
        linkHssfStyle.setBorderLeft(BorderStyle.THIN);
        linkHssfStyle.setBorderRight(BorderStyle.THIN);
        linkHssfStyle.setBorderTop(BorderStyle.THIN);
        linkHssfStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        linkHssfStyle.setWrapText(true);
        linkHssfStyle.setFont(linkHssfFont);

        CreationHelper createHelper = hssfWorkbook.getCreationHelper();
        hssfHyperlink = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
        // Links the caption to the block's title row only when there is both a caption and at
        // least one photo. For example, photoInt 0 gives 'photo'!A1.
        if (!StringUtils.isEmpty(photoDesc) && allPhoto.size() > 0) {
            hssfHyperlink.setAddress("'photo'!A" + (photoInt + 1));
            cellPhotoDesc.setHyperlink(hssfHyperlink);
            cellPhotoDesc.setCellStyle(linkHssfStyle);
        }

        String photoOne;
        String photoTwo;
        // Reset for each step so that this step's photos start at the left edge of the block.
        photoColumnOffset = 0;
        for (AcceptencePhotoInfo info : allPhoto) {

            photoOne = info.getPhotoOne();
            photoTwo = info.getPhotoTwo();

            hssfHyperlink = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
            HSSFRow hbRow = hssfphotoSheet.getRow(photoInt);
            if (hbRow == null) {
                hbRow = hssfphotoSheet.createRow(photoInt);
            }
            HSSFCell hbCell = hbRow.createCell(0);
            hbCell.setCellValue(this.getName());
            // The back-link targets column F of this step's row. For example, rowInt 7 gives
            // 'sheet1'!F8.
            hssfHyperlink.setAddress("'sheet1'!F" + (rowInt + 1));
            hbCell.setHyperlink(hssfHyperlink);
            hbCell.setCellStyle(linkHssfStyle);

            HSSFPatriarch hssfPaitriarch = hssfphotoSheet.createDrawingPatriarch();
            // The same eight anchors as in writeThreeStepData, numbered differently. anchor and
            // anchor1 are two portrait slots of 5 columns, anchor2 and anchor3 are two landscape
            // slots of 10 columns, and the rest cover the mixed cases. All of them span rows
            // photoInt+1 to photoInt+26.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) photoColumnOffset, photoInt + 1, (short) (photoColumnOffset + 5),
                photoInt + 26);
            HSSFClientAnchor anchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 6), photoInt + 1, (short) (photoColumnOffset + 11),
                photoInt + 26);
            HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) photoColumnOffset, photoInt + 1, (short) (photoColumnOffset + 10),
                photoInt + 26);
            HSSFClientAnchor anchor3 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 11), photoInt + 1,
                (short) (photoColumnOffset + 21), photoInt + 26);
            HSSFClientAnchor anchor4 = new HSSFClientAnchor(0, 0, 0, 0, (short) photoColumnOffset, photoInt + 1, (short) (photoColumnOffset + 10),
                photoInt + 26);
            HSSFClientAnchor anchor5 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 11), photoInt + 1,
                (short) (photoColumnOffset + 16), photoInt + 26);
            HSSFClientAnchor anchor6 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset), photoInt + 1, (short) (photoColumnOffset + 5),
                photoInt + 26);
            HSSFClientAnchor anchor7 = new HSSFClientAnchor(0, 0, 0, 0, (short) (photoColumnOffset + 6), photoInt + 1,
                (short) (photoColumnOffset + 16), photoInt + 26);

            // 插入的图片编号
            FileInputStream is = null;
            FileInputStream isone = null;
            int pictureIndex = 0;
            int pictureIndexone = 0;
            try {
                // Orientation is measured and the offset advanced before the file is opened; this
                // method reads the file with a plain FileInputStream.
                if (photoOne != null) {
                    photoScallOne = this.measurePhoto(photoOne);
                    checkphotoScallA(photoScallOne);
                    isone = new FileInputStream(photoOne);
                    pictureIndexone = hssfWorkbook.addPicture(IOUtils.toByteArray(isone), HSSFWorkbook.PICTURE_TYPE_PNG);
                }

                if (photoTwo != null) {
                    photoScallTwo = this.measurePhoto(photoTwo);
                    checkphotoScallB(photoScallTwo);
                    is = new FileInputStream(photoTwo);
                    pictureIndex = hssfWorkbook.addPicture(IOUtils.toByteArray(is), HSSFWorkbook.PICTURE_TYPE_PNG);
                }
            } catch (FileNotFoundException e) {
                // 读取图片失败时不再插入后续图片
            } catch (IOException e) {
                // 读取图片失败时不再插入后续图片
            } finally {
                // Closes whichever streams were opened, whether or not the reads succeeded.
                if (isone != null) {
                    com.huawei.idcservice.icloudutil.FileUtils.closeStream(isone);
                }
                if (is != null) {
                    com.huawei.idcservice.icloudutil.FileUtils.closeStream(is);
                }
            }

            // Anchors are passed in their declared order, which matches setScall's parameter names
            // here.
            setScall(hssfPaitriarch, anchor, anchor1, anchor2, anchor3, anchor4, anchor5, anchor6, anchor7, pictureIndexone, pictureIndex);
        }
        // Returns the sub-steps so that the caller can write the next level below this step.
        return this.getSubSteps();
    }

    /**
     * Advances the offset by the columns a photo takes plus one spare column: 5+1 for portrait and
     * 10+1 for landscape. Example: a portrait photo followed by a landscape one moves the offset
     * from 0 to 17, where the next pair starts.
     */
    private void checkphotoScallA(boolean photoScall) {
        if (photoScall) {
            photoColumnOffset += 6;
        } else {
            photoColumnOffset += 11;
        }
    }

    /**
     * Applies the same rule to the second photo of a pair.
     */
    private void checkphotoScallB(boolean photoScall) {
        if (photoScall) {
            photoColumnOffset += 6;
        } else {
            photoColumnOffset += 11;
        }
    }

    /**
     * Creates any missing cell in columns 0 to 7 with the given style. Cells already there keep
     * their value and style.
     */
    private void setCell(HSSFRow row, HSSFCellStyle cellStyle) {
        for (int i = 0; i <= 7; i++) {
            HSSFCell cell = row.getCell(i);
            if (cell == null) {
                cell = row.createCell(i);
                cell.setCellStyle(cellStyle);
            }
        }
    }

    /**
     * Chooses the anchor pair from the two orientation flags: anchor and anchor1 for two
     * portraits, anchor2 and anchor3 for two landscapes, anchor6 and anchor7 for portrait then
     * landscape, and anchor4 and anchor5 for landscape then portrait. The flags are fields, so
     * each holds the result of the last measurePhoto call for its slot.
     */
    private void setScall(HSSFPatriarch hssfPaitriarch, HSSFClientAnchor anchor, HSSFClientAnchor anchor1, HSSFClientAnchor anchor2,
        HSSFClientAnchor anchor3, HSSFClientAnchor anchor4, HSSFClientAnchor anchor5, HSSFClientAnchor anchor6, HSSFClientAnchor anchor7,
        int pictureIndexone, int pictureIndex) {
        // 竖照片 竖照片
        if (photoScallOne && photoScallTwo) {
            getPicture(pictureIndexone, pictureIndex, anchor, anchor1, hssfPaitriarch);
            // 横照片 横照片
        } else if (!photoScallOne && !photoScallTwo) {
            getPicture(pictureIndexone, pictureIndex, anchor2, anchor3, hssfPaitriarch);
            // 竖横照片
        } else if (photoScallOne && !photoScallTwo) {
            getPicture(pictureIndexone, pictureIndex, anchor6, anchor7, hssfPaitriarch);
            // 横竖照片
        } else {
            getPicture(pictureIndexone, pictureIndex, anchor4, anchor5, hssfPaitriarch);
        }
    }

    /**
     * Draws the first photo in the first anchor and the second photo in the second. An index of 0
     * means the photo was absent or could not be read, so it is skipped and the other photo of the
     * pair is still drawn.
     */
    private void getPicture(int pictureIndexone, int pictureIndex, HSSFClientAnchor anchor2, HSSFClientAnchor anchor3, HSSFPatriarch hssfPaitriarch) {
        if (pictureIndexone > 0) {
            hssfPaitriarch.createPicture(anchor2, pictureIndexone);
        }
        if (pictureIndex > 0) {
            hssfPaitriarch.createPicture(anchor3, pictureIndex);
        }
    }

}
