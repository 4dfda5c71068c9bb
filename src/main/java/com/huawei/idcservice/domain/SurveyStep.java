/*
 * Models one survey step as an ORMLite row in a tree: each step links to a parent step or a task,
 * holds sub steps, questions (Survey) and photo pairs, and may hang off an option. changeProgress
 * computes the step's progress from the answer rate of its questions and the stored progress of
 * its sub steps. It saves the result through SurveyStepDao and then repeats the calculation up the
 * parent chain to the task, with countersNum shared by that method and the two iterators. The
 * Android view methods show a step as unfinished until progress reaches 100, then as failed or
 * passed depending on whether any question in its subtree failed. The write methods put the step
 * into an Apache POI HSSF workbook, and writeSmallStepDataTWO also embeds its photos on a "photo"
 * sheet with hyperlinks both ways, using columnOffset and the orientation flags as state.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SurveyStepDao;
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
import java.util.Iterator;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;

@DatabaseTable(tableName = "tbl_surveystep")
public class SurveyStep extends Step {
    /**
     * Parent link, stored through the parent's stepId column and refreshed on load; when it is
     * non-null, changeProgress pushes progress upward through it rather than through surveyTask.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    protected SurveyStep fatherStep;

    @DatabaseField(columnName = "photoDescribe")
    protected String photoDescribe;
    // 父步骤下的所有子步骤
    @ForeignCollectionField(eager = true)
    protected Collection<SurveyStep> subSteps = new ArrayList<SurveyStep>();

    /**
     * Owning task, notified by changeProgress only when this step has no parent step.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private SurveyTask surveyTask;

    /**
     * Questions of this step, loaded eagerly; iteratorSurvey turns their answer rate into progress
     * and surveyHasIllegal checks them for failed answers.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Survey> surveys = new ArrayList<Survey>();

    /**
     * Photo pairs of this step; when non-empty, writeSmallStepDataTWO links the step's row to the
     * photo sheet and handleSurveyPhotoInfos embeds each pair there.
     */
    @ForeignCollectionField(eager = true)
    private Collection<SurveyPhotoInfo> surveyPhotoInfo = new ArrayList<SurveyPhotoInfo>();

    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "optionId")
    private Option fatherOption;

    /**
     * Number of non-empty lists (own questions, sub steps) behind the latest progress;
     * changeProgress resets it to 0 and each iterator adds 1 only when called with its flag true,
     * so it is 0, 1 or 2 and serves as the divisor.
     */
    private  int countersNum;
    //实勘图片填写变量
    private int columnOffset = 0;
    /**
     * Orientation of the last measured first and second photo, true when taller than wide; they
     * keep their earlier value when a photo path is null.
     */
    private boolean photoScallA = false;
    private boolean photoScallB = false;

    /**
     * 将已添加到工作簿的图片按锚点画到表格中，索引不大于0的图片不画
     */
    private void getPicture(int pictureIdxOne, int pictureIdxTwo, HSSFClientAnchor anchorOne, HSSFClientAnchor anchorTwo, Drawing drawing) {
        // An index stays 0 when the photo path was null or reading failed, so that picture is not
        // drawn.
        if (pictureIdxOne > 0) {
            drawing.createPicture(anchorOne, pictureIdxOne);
        }
        if (pictureIdxTwo > 0) {
            drawing.createPicture(anchorTwo, pictureIdxTwo);
        }
    }

    /**
     * 计算平均进度，数量为0时返回0
     */
    private int getProgressFromOption(int allCount , int requireC) {
        // Integer division of a summed progress by how many values were summed: a sum of 150 over
        // 2 gives 75; a count of 0 gives 0 instead of dividing.
        int progress = 0;
        if (allCount != 0) {
            progress = requireC / allCount;
        }

        return progress;
    }

    /**
     * 向photo页写入实勘图片及返回原单元格的超链接
     *
     * @param partX
     *            原页中所在行
     * @param partY
     *            photo页中写入的起始行
     * @param end
     *            原页中链接指向的列
     */
    private void handleSurveyPhotoInfos(int partX, int partY, HSSFWorkbook workbook, Collection<SurveyPhotoInfo> surveyList, HSSFSheet sh,
            HSSFCellStyle cs, String end, CreationHelper creationHelper) {
        FileInputStream fisPicOne = null;
        FileInputStream fisPicTwo = null;
        HSSFPatriarch patriarch = null;
        int pictureIdxPD = 0;
        int pictureIdxDD = 0;
        HSSFClientAnchor anchorPD = null;
        HSSFClientAnchor anchorDD = null;
        HSSFClientAnchor anchorPS = null;
        HSSFClientAnchor anchorDS = null;
        HSSFClientAnchor anchorDSS = null;
        HSSFClientAnchor anchorPSS = null;
        HSSFClientAnchor anchorDSD = null;
        HSSFClientAnchor anchorPSD = null;
        Cell cellPA;
        HSSFHyperlink linkPA;
        Row row;
        String photoOne;
        String photoTwo;
        // The offset restarts at 0 on each call and then grows across entries, so successive photo
        // pairs are placed side by side to the right.
        columnOffset = 0;
        for (SurveyPhotoInfo photoInfo : surveyList) {
            fisPicOne = null;
            fisPicTwo = null;
            pictureIdxPD = 0;
            pictureIdxDD = 0;
            photoOne = photoInfo.getPhotoOne();
            photoTwo = photoInfo.getPhotoTwo();
            linkPA = (HSSFHyperlink) creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
            row = sh.getRow(partY);
            if (null == row) {
                row = sh.createRow(partY);
            }
            cellPA = row.createCell(0);
            cellPA.setCellValue(getName());
            // The name cell in column 0 of row partY links back to the original cell; end "G" with
            // partX 9 gives 'sheet1'!G10, since sheet rows are 0-based and the address is 1-based.
            String httpAdd = "'" + "sheet1" + "'" + "!" + end + (partX + 1);
            linkPA.setAddress(httpAdd);
            cellPA.setHyperlink(linkPA);
            cellPA.setCellStyle(cs);
            patriarch = sh.createDrawingPatriarch();
            // Anchors are built from the offset before this entry advances it, and every layout
            // spans rows partY + 1 to partY + 26. These two cover portrait then portrait (columns
            // 0–5 and 6–11 from the offset) and portrait then landscape (0–5 and 6–16).
            anchorPD = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, partY + 1, (short) (columnOffset + 5), partY + 26);
            anchorDD = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 6), partY + 1, (short) (columnOffset + 11), partY + 26);
            anchorPS = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, partY + 1, (short) (columnOffset + 5), partY + 26);
            anchorDS = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 6), partY + 1, (short) (columnOffset + 16), partY + 26);

            // Layout for landscape then landscape: columns 0–10 and 11–21 from the offset.
            anchorDSS = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, partY + 1, (short) (columnOffset + 10), partY + 26);
            anchorPSS = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 11), partY + 1, (short) (columnOffset + 21), partY + 26);

            // Layout for landscape then portrait: columns 0–10 and 11–16 from the offset.
            anchorDSD = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, partY + 1, (short) (columnOffset + 10), partY + 26);
            anchorPSD = new HSSFClientAnchor(0, 0, 0, 0, (short) (columnOffset + 11), partY + 1, (short) (columnOffset + 16), partY + 26);

            try {
                if (null != photoOne) {
                    // A portrait photo advances the offset by 6 columns and a landscape one by 11,
                    // its anchor width plus one spare column; portrait then landscape moves the
                    // offset from 0 to 17 for the next entry.
                    photoScallA = measurePhoto(photoOne);
                    if (photoScallA) {
                        columnOffset += 6;
                    } else {
                        columnOffset += 11;
                    }
                    fisPicOne = new FileInputStream(photoOne);
                    // Every image is registered as PNG whatever its file type; the returned index
                    // is what getPicture later draws.
                    pictureIdxPD = workbook.addPicture(IOUtils.toByteArray(fisPicOne), HSSFWorkbook.PICTURE_TYPE_PNG);
                }
                if (null != photoTwo) {
                    photoScallB = measurePhoto(photoTwo);
                    if (photoScallB) {
                        columnOffset += 6;
                    } else {
                        columnOffset += 11;
                    }
                    fisPicTwo = new FileInputStream(photoTwo);
                    pictureIdxDD = workbook.addPicture(IOUtils.toByteArray(fisPicTwo), HSSFWorkbook.PICTURE_TYPE_PNG);
                }
            } catch (FileNotFoundException e) {
                // 读取失败的图片不写入
            } catch (IOException e) {
                // 读取失败的图片不写入
            } finally {
                // Streams are closed in finally so a failed read still releases its file.
                if (null != fisPicTwo) {
                    FileUtils.closeQuietly(fisPicTwo);
                }
                if (null != fisPicOne) {
                    FileUtils.closeQuietly(fisPicOne);
                }
            }
            // The anchor pair is chosen from the two orientation flags, so each picture's width
            // follows its shape.
            if (photoScallA && photoScallB) {
                getPicture(pictureIdxPD, pictureIdxDD, anchorPD, anchorDD, patriarch);
            } else if (photoScallA && !photoScallB) {
                getPicture(pictureIdxPD, pictureIdxDD, anchorPS, anchorDS, patriarch);
            } else if (!photoScallA && photoScallB) {
                getPicture(pictureIdxPD, pictureIdxDD, anchorDSD, anchorPSD, patriarch);
            } else {
                getPicture(pictureIdxPD, pictureIdxDD, anchorDSS, anchorPSS, patriarch);
            }
        }
    }

    /**
     * 项目是否含有不合格子项
     */
    private boolean hasIllegal(Context context) {
        // Recursive over the whole subtree: any sub step reporting a failed item, or any failed
        // question of this step, makes the result true.
        Collection<SurveyStep> fCollection = subSteps;
        boolean result = false;
        Iterator<SurveyStep> fIterator = fCollection.iterator();
        SurveyStep fSurveyStep;
        while (fIterator.hasNext()) {
            fSurveyStep = fIterator.next();
            if (fSurveyStep.hasIllegal(context)) {
                result = true;
                break;
            }
        }
        if (!surveyHasIllegal(context)) {
            return result;
        }

        return true;
    }

    /**
     * 迭代当前步骤下的问题，计算进度值
     *
     * @param surveyList
     *            问题列表
     * @param surveyCounFlag
     *            此次循环中问题数量需要计算为1还是不去记录问题数量
     *
     * @return 进度值
     */
    private int iteratorSurvey(Collection<Survey> surveyList, boolean surveyCounFlag) {
        int cou = 0;
        int countor = 0;
        int subCountor = 0;
        int optionCountor = 0;
        int subSubCountor = 0;
        int subOptionCountor = 0;
        int progress = 0;
        Iterator<Survey> it = surveyList.iterator();
        Survey survey;
        Option option;
        Collection<Survey> surveySubList;
        Collection<SurveyStep> surveyStepList;
        while (it.hasNext()) {
            // cou counts every question and countor only answered ones; only answered questions of
            // type "option" look further, into the sub questions and sub steps of the chosen
            // option.
            cou++;
            survey = it.next();
            if (CheckEmpty.isEmpty(survey.getValue())) {
                continue;
            }
            countor++;
            if (!"option".equals(survey.getType())) {
                continue;
            }
            option = survey.getOptionAccordingToValue(survey.getValue());
            surveySubList = option.getSubSurveys();
            surveyStepList = option.getSubSteps();
            if (!surveySubList.isEmpty()) {
                subOptionCountor++;
                // Nested questions are evaluated with flag false so they do not add to
                // countersNum; subOptionCountor counts how many options contributed a value.
                subCountor += iteratorSurvey(surveySubList, false);
            }
            if (!surveyStepList.isEmpty()) {
                optionCountor++;
                // Sub steps of the chosen option contribute their stored progress values, averaged
                // without recalculating them.
                subSubCountor += iteratorSurveyStep(surveyStepList, false);
            }
        }

        // An empty list yields 0 and is not counted toward countersNum.
        if (0 == cou) {
            return 0;
        }

        if (surveyCounFlag) {
            countersNum++;
        }

        // 子步骤问题计算
        int subCount = getProgressFromOption(subOptionCountor, subCountor);
        // 子步骤下的子步骤计算
        int subSubCount = getProgressFromOption(optionCountor, subSubCountor);
        // 此步骤下的问题
        int requireCount = (int) (((float) countor / cou) * 100);

        // The divisor is 1 for this step's own answer rate plus 1 for each kind of nested result
        // present. Example: 4 questions with 3 answered give requireCount 75; one answered option
        // whose sub questions give 50 makes subCount 50; with no option sub steps the divisor is
        // 2, so the result is (75 + 0 + 50) / 2 = 62.
        if (0 != optionCountor) {
            progress = 2;
        } else {
            progress = 1;
        }
        if (0 != subOptionCountor) {
            progress++;
        }

        return (requireCount + subSubCount + subCount) / progress;
    }

    /**
     * 问题是否有不合格项
     */
    private boolean surveyHasIllegal(Context context) {
        // A null or empty question list means nothing can fail.
        if (null == surveys || surveys.isEmpty()) {
            return false;
        }

        for (Survey survey : surveys) {
            if (survey.surveyIsIllegal(context)) {
                return true;
            }
        }

        return false;
    }

    public void addSubSteps(SurveyStep step) {
        subSteps.add(step);
    }

    public void addSurveys(Survey survey) {
        surveys.add(survey);
    }

    /**
     * 改变步骤的进度值
     */
    public void changeProgress() {
        // countersNum must be reset before the two iterators run, since each adds 1 for a
        // non-empty list. Example: question progress 80 and sub step average 60 give (80 + 60) / 2
        // = 70; with no sub steps the result is 80 / 1.
        countersNum = 0;
        int progressSurvey = iteratorSurvey(surveys, true);

        int progressSurveyStep = iteratorSurveyStep(subSteps, true);

        progressValue = 0 == countersNum ? 0 : (progressSurvey + progressSurveyStep) / countersNum;

        // The value is saved before the parent is told; the parent's iteratorSurveyStep then reads
        // this step's updated progressValue from the same object.
        SurveyStepDao stepDao = new SurveyStepDao(GlobalStore.getCurrentActivity());
        stepDao.saveOrUpdateStep(this);

        // Propagation climbs one level per call up to the root step, which then updates its task;
        // a step with neither link stops here.
        if (null != fatherStep) {
            fatherStep.changeProgress();
        } else if (null != surveyTask) {
            surveyTask.changeProgressValue();
        }
    }

    @Override
    public int getColorByValue(Context context) {
        // Below 100 the step counts as unfinished; at 100 it is red if anything in its subtree
        // failed and green otherwise. setCircleImg applies the same rule to images.
        if (100 > progressValue) {
            return R.color.color_white;
        } else {
            if (hasIllegal(context)) {
                return R.color.color_guide_bu_he_ge_red;
            } else {
                return R.color.color_guide_he_ge_green;
            }
        }
    }

    public Option getFatherOption() {
        return fatherOption;
    }

    public SurveyStep getFatherStep() {
        return fatherStep;
    }

    public String getPhotoDescribe() {
        return photoDescribe;
    }

    public Collection<SurveyStep> getSubSteps() {
        return subSteps;
    }

    public Collection<SurveyPhotoInfo> getSurveyPhotoInfo() {
        return surveyPhotoInfo;
    }

    public Collection<SurveyStep> getSurveyStepData(int partX, int partY, HSSFCellStyle cs, HSSFSheet sh) {
        String name = getName();
        // Expects row partY to exist already; the name goes in column partX, and the sub steps are
        // returned so the caller can write them next.
        Row row = sh.getRow(partY);
        HSSFCell cell = (HSSFCell) row.createCell(partX);
        cell.setCellValue(name);
        cell.setCellStyle(cs);
        return getSubSteps();

    }

    public Collection<SurveyStep> getSurveyStepDataTWO(int partX, int toalY, Sheet sh, HSSFCellStyle cs) {
        String name = getName();
        Row row = sh.getRow(toalY);
        if (null == row) {
            row = sh.createRow(toalY);
        }
        Cell cel;
        int end;
        // Columns 0 through 4 or 0 through 6, chosen by device type name, are created with style
        // cs where missing so the whole row is styled; existing cells keep their own style.
        if ("FusionModule2000".equals(GlobalStore.getDeviceTypeName())) {
            end = 4;
        } else {
            end = 6;
        }
        for (int j = 0; j <= end; j++) {
            cel = row.getCell(j);
            if (null == cel) {
                Cell cellTem = row.createCell(j);
                cellTem.setCellStyle(cs);
            }
        }
        // createCell replaces any cell already in column partX, so the name always lands with
        // style cs.
        Cell cell = (Cell) row.createCell(partX);
        cell.setCellValue(name);
        cell.setCellStyle(cs);
        return getSubSteps();
    }

    public SurveyTask getSurveyTask() {
        return surveyTask;
    }

    public Collection<Survey> getSurveys() {
        return surveys;
    }

    /**
     * 迭代当前步骤下的步骤进度及问题进度
     *
     * @param stepList
     *            步骤列表
     * @param stepCounFlag
     *            此次循环中步骤数量需要计算为1还是不去记录步骤数量
     *
     * @return 步骤平均进度值
     */
    public int iteratorSurveyStep(Collection<SurveyStep> stepList, boolean stepCounFlag) {
        // Averages the stored progressValue of the given steps with integer division, e.g. 100, 50
        // and 0 give 50; the steps themselves are not recomputed.
        int count = 0;
        int totalCountor = 0;
        int cou = 0;
        Iterator<SurveyStep> ite = stepList.iterator();
        SurveyStep fStep;
        while (ite.hasNext()) {
            count++;
            fStep = ite.next();
            cou += fStep.getProgressValue();
        }

        if (0 == count) {
            return 0;
        }

        // Only the call from changeProgress passes true, adding one contributor to countersNum.
        if (stepCounFlag) {
            countersNum++;
        }

        totalCountor = cou / count;

        return totalCountor;
    }

    /**
     * 判断图片是否为竖图（高大于宽）
     */
    public boolean measurePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高等等
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 得到图片的宽，高
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        // Height over width above 1 means portrait; a square image returns false. A width of 3000
        // and height of 4000 gives 1.33 and true.
        if ((float) bitmapHeight / bitmapWidth > 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setCircleImg(ImageView imageCircle, Context context) {

        if (100 > progressValue) {
            imageCircle.setImageResource(R.drawable.circle_no_check);
        } else {
            if (hasIllegal(context)) {
                imageCircle.setImageResource(R.drawable.circle_bu_he_ge);
            } else {
                imageCircle.setImageResource(R.drawable.circle_he_ge);
            }
        }
    }

    public void setFatherOption(Option fatherOption) {
        this.fatherOption = fatherOption;
    }

    public void setFatherStep(SurveyStep fatherStep) {
        this.fatherStep = fatherStep;
    }

    public void setPhotoDescribe(String photoDescribe) {
        this.photoDescribe = photoDescribe;
    }

    public void setSubSteps(Collection<SurveyStep> subSteps) {
        this.subSteps = subSteps;
    }

    public void setSurveyPhotoInfo(Collection<SurveyPhotoInfo> surveyPhotoInfo) {
        this.surveyPhotoInfo = surveyPhotoInfo;
    }

    public void setSurveyTask(SurveyTask surveyTask) {
        this.surveyTask = surveyTask;
    }

    public void setSurveys(Collection<Survey> surveys) {
        this.surveys = surveys;
    }

    public void setTextView(TextView tv1, TextView tv2, TextView tv3, TextView tv4, Context context) {
        // Without questions all four views are cleared; their visibility is left as it was.
        if (null == surveys || surveys.isEmpty()) {
            tv1.setText("");
            tv2.setText("");
            tv3.setText("");
            tv4.setText("");
            return;
        }

        Survey survey;
        int cou = 0;
        for (Iterator<Survey> iter = surveys.iterator(); iter.hasNext();) {
            survey = iter.next();
            // Only the first two questions are shown: the first fills tv1 and tv2 and hides tv3
            // and tv4, the second shows and fills tv3 and tv4 and ends the loop, so with one
            // question tv3 and tv4 stay hidden.
            if (00 == cou) {
                tv3.setVisibility(View.GONE);
                tv4.setVisibility(View.GONE);
                tv1.setText(survey.getSurveyNameStr());
                survey.setSurveyValue(tv2, context.getResources().getColor(R.color.color_dark_black), context);
            } else if (1 == cou) {
                tv3.setVisibility(View.VISIBLE);
                tv4.setVisibility(View.VISIBLE);
                tv3.setText(survey.getSurveyNameStr());
                survey.setSurveyValue(tv4, context.getResources().getColor(R.color.color_dark_black), context);
                break;
            }

            cou++;
        }
    }

    public void setTitle(TextView title, TextView value, Context context) {
        String name = getName();

        // An empty name hides value and clears title.
        if (CheckEmpty.isEmpty(name)) {
            value.setVisibility(View.GONE);
            title.setText("");
            return;
        }

        if (name.contains("\uff1a")) {
            // The split with limit -1 keeps empty parts: "A", separator, "B" shows title "A" plus
            // the separator in gray and value "B"; a trailing separator gives an empty value, and
            // text after a second separator is not shown.
            String[] titleStr = name.split("\uff1a", -1);
            title.setTextColor(context.getResources().getColor(R.color.color_gray_66));
            title.setText(titleStr[0] + "\uff1a");
            value.setVisibility(View.VISIBLE);
            value.setText(titleStr[1]);
        } else {
            value.setVisibility(View.GONE);
            title.setText(name);
        }
    }
/**
 * 设置第第二步骤cell
 */
    public Collection<Survey> writeSmallStepData(int partX, int toalY, HSSFCellStyle cs, HSSFSheet sh) {
        String name = getName();
        // Expects row toalY and its cell partX + 1 to exist already; the name goes one column
        // right of partX, and the questions are returned for the caller to write.
        Row row = sh.getRow(toalY);
        HSSFCell cell = (HSSFCell) row.getCell(partX + 1);
        cell.setCellValue(name);
        cell.setCellStyle(cs);
        return getSurveys();
    }
/**
 * 向excel中填写SurveyStep信息
 */
    public Collection<Survey> writeSmallStepDataTWO(int partX, int toalY, int cCellX, Sheet sh, HSSFWorkbook workbook, HSSFCellStyle cs) {
        String name = getName();
        String photoDescribe = getPhotoDescribe();
        HSSFCellStyle style;
        Row row;
        Cell cell;
        String formula;
        Cell cel;
        int end;
        HSSFSheet sheetPhoto;
        Collection<SurveyPhotoInfo> surveyList = getSurveyPhotoInfo();
        // The photo sheet is shared by every step written into this workbook and created on first
        // use.
        sheetPhoto = workbook.getSheet("photo");
        if (null == sheetPhoto) {
            sheetPhoto = workbook.createSheet("photo");
        }
        // A default description from a string resource is used only when photos exist and none is
        // set.
        if (StringUtils.isEmpty(photoDescribe) && surveyList.size() > 0) {
            photoDescribe = GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo);
        }
        // GlobalStore's hidden flag follows this step's photo count, so it reflects the step
        // written last. With photos, row cCellX of the photo sheet is merged across columns 0–6
        // for the linked title.
        if (0 == surveyList.size()) {
            GlobalStore.setHidden(true);
        } else {
            GlobalStore.setHidden(false);
            sheetPhoto.addMergedRegion(new CellRangeAddress(cCellX, cCellX, 0, 6));
        }
        row = sh.getRow(toalY);
        if (null == row) {
            row = sh.createRow(toalY);
        }
        // Same row filling as getSurveyStepDataTWO: missing cells up to column 4 or 6 get style
        // cs.
        if ("FusionModule2000".equals(GlobalStore.getDeviceTypeName())) {
            end = 4;
        } else {
            end = 6;
        }
        for (int j = 0; j <= end; j++) {
            cel = row.getCell(j);
            if (null == cel) {
                Cell cellTem = row.createCell(j);
                cellTem.setCellStyle(cs);
            }
        }
        cell = row.createCell(partX + 1);
        cell.setCellValue(name);
        cell.setCellStyle(cs);
        // A new style on each call: bordered, white fill, wrapped, left aligned. Its underlined
        // blue font is attached only when a link is added, and the same style object is later used
        // for the name cell on the photo sheet.
        style = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setUnderline(HSSFFont.U_SINGLE);
        font.setColor(IndexedColors.BLUE.getIndex());
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setBorderTop(BorderStyle.THIN);
        style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        style.setWrapText(true);

        // The description cell sits at partX + 4 or partX + 6; formula holds the column letter the
        // photo sheet links back to, which names that cell when partX is 0.
        if ("FusionModule2000".equals(GlobalStore.getDeviceTypeName())) {
            cell = (HSSFCell) row.createCell(partX + 4);
            cell.setCellStyle(style);
            formula = "E";
        } else {
            cell = (HSSFCell) row.createCell(partX + 6);
            cell.setCellStyle(style);
            formula = "G";

        }
        CreationHelper creationHelper = workbook.getCreationHelper();
        HSSFHyperlink linkGW = (HSSFHyperlink) creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        // The link targets the title row on the photo sheet, e.g. cCellX 0 gives 'photo'!A1, the
        // row where handleSurveyPhotoInfos writes the step name.
        String addr = "'" + "photo" + "'" + "!" + "A" + (cCellX + 1);
        cell.setCellValue(photoDescribe);
        if (!StringUtils.isEmpty(photoDescribe) && surveyList.size() > 0) {
            style.setFont(font);
            linkGW.setAddress(addr);
            cell.setHyperlink(linkGW);
        }
        // toalY becomes the source row for the back-link and cCellX the starting row on the photo
        // sheet.
        handleSurveyPhotoInfos(toalY, cCellX, workbook, surveyList, sheetPhoto, style, formula, creationHelper);

        return getSurveys();
    }

}
