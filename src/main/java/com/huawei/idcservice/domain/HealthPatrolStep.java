/*
 * Maps one inspection step to the ORMLite table tbl_healthpatrolstep, with links to a parent step
 * or task and eagerly loaded child steps, options, counters and photo records. changeProgressValue
 * turns sub-step progress, counter fill rates or the bare result value into a 0–100 progress,
 * saves the step, and then asks the parent step or task to recompute. The result value also picks
 * the colors, text and circle icons shown in the UI. Two export methods write the step into a row
 * of an HSSF sheet and lay its photos out on a shared "photo" sheet, with hyperlinks in both
 * directions; they share the columnOffset and photoScallA/photoScallB fields while they loop.
 * clone builds an empty, numbered copy of a step instance, and sortList orders steps by digits
 * taken from their names.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.HealthPatrolStepDao;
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
 * @package   com.huawei.idcservice.domain
 * @explain  巡检步骤实体类
 * 
 */
@DatabaseTable(tableName = "tbl_healthpatrolstep")
public class HealthPatrolStep extends Step implements Cloneable {
    @DatabaseField(columnName = "photoDescribe")
    protected String photoDescribe;
    @DatabaseField
    private String value;
    @DatabaseField
    private String type;
    @DatabaseField
    private String requirement;
    /**
     * 是否多实例
     */

    @DatabaseField
    private boolean isMultiInstance;
    /**
     * 是否拍照
     */
    @DatabaseField
    private boolean needPhoto;
    /**
     * 设备类型
     */
    @DatabaseField
    private String equipType;
    /**
     * 单位
     */
    @DatabaseField
    private String unit;
    /**
     * 维保要点信息
     */

    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private HealthPatrolStep fatherStep;
    
    /**
     * Parent task, joined on the task's taskId column and refreshed by ORMLite when the step
     * loads; changeProgressValue reports to it only when fatherStep is null, so in practice only
     * top-level steps notify the task.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "taskId")
    private HealthPatrolTask healthPatrolTask;
    
    
  
    /**
     * Child steps, loaded together with this step. They are averaged for progress, returned by
     * writeOneStepDataLing so the caller can write the next level, and deep-copied by clone.
     */
    @ForeignCollectionField(eager = true)
    private Collection<HealthPatrolStep> subSteps = new ArrayList<HealthPatrolStep>();

    @ForeignCollectionField(eager = true)
    private Collection<Option> optionList = new ArrayList<Option>();

    /**
     * Counter groups, each holding several Counter values; their fill rate feeds progress, and
     * setThreeStepDataLing returns them to the caller.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Counters> counters = new ArrayList<Counters>();

    @ForeignCollectionField(eager = true)
    private Collection<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();

    /**
     * Photo records that writeOneStepDataLing lays out in patrol mode; clone gives the copy a
     * fresh empty list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<HealthPhotoInfo> healthPhotoInfo = new ArrayList<HealthPhotoInfo>();
    /**
     * 是否标注实例便于控制增加和删除操作 0没有复制实例 1 已复制  1以上 实例数目
     */
    @DatabaseField
    private int isAddOrDeleteInstance = 0;
    
    /**
     * Photo records that setThreeStepDataLing lays out; clone does not replace this collection, so
     * a copy shares it with its source.
     */
    @ForeignCollectionField(eager = true)
    private Collection<HealthSettingPhotoInfo> healthSettingPhotoInfo = new ArrayList<HealthSettingPhotoInfo>();
    
    
	/**
	 * These flags are not database columns. They hold the last measurePhoto result for the first
	 * and second photo of the current photo record, and that result chooses the anchor pair.
	 */
	private boolean photoScallA = false;
	private boolean photoScallB = false;
	/**
	 * Start column on the photo sheet for the next photo record. Each export loop resets it to 0,
	 * and each measured photo advances it by 6 or 11.
	 */
	private int columnOffset = 0;
	
	/**
	 * Static, so all instances and all sorts share it. It lets customCompare fall back to its
	 * second key once per comparison; sortList sets it back to true before each comparison.
	 */
	private static boolean isFirst = true;
	

    
    
    public HealthPatrolStep() {
		super();
	}

	
    
    
	/**
     * 如果有分步则获取所有分步的平均进度值
     * 
     * @return 分步进度值平均值
     */
    private int getSubStepTotalProgress() {
        // Integer average of the child progress values, truncated: 100, 100 and 50 give 83. It is
        // only called when subSteps is non-empty, so the division by size has a non-zero divisor.
        int progressValue = 0;
        for (HealthPatrolStep substep : subSteps) {
            progressValue += substep.getProgressValue();
        }
        return progressValue / subSteps.size();

    }

    /**
     * 如果有计数器获取所有计数器的程度
     * 
     * @return 维保要点信息的计数器进度值
     */
    private double getCounterTotalProgress() {
        // Counts the filled counters and all counters across every counter group.
        double progressValue = 0.0;
        int counterTotal = 0;
        int counterVaild = 0;
        for (Counters counters : counters) {
            for (Counter counter2 : counters.getCounterList()) {
                if (!CheckEmpty.isEmpty(counter2.getValue())) {
                    counterVaild++;
                }
                counterTotal++;
            }

        }
        // With no counters the result stays 0.0 instead of dividing by zero. Example: 3 filled out
        // of 4 gives 3/4 × 100 = 75.0.
        if (counterTotal != 0) {
            progressValue = ((double)counterVaild / counterTotal) * 100;
        }

        return progressValue;
    }

    public void changeProgressValue() {
        double progressTemp = 0.0;
        int stepTempNum = 0;
        int stepNumber = 0;
        // Each non-empty source (sub-steps, counters) counts as one part, and progressTemp sums
        // the percentages of those parts.
        if (!subSteps.isEmpty()) {
            stepTempNum++;
            progressTemp = getSubStepTotalProgress();

        }
        if (!counters.isEmpty()) {
            stepTempNum++;
            progressTemp += getCounterTotalProgress();

        }
        // A leaf step with neither sub-steps nor counters is all or nothing: an empty result gives
        // 0, any result gives 100.
        if (stepTempNum == 0) {
            if (CheckEmpty.isEmpty(value)) {
                progressValue = 0;
            }
            else {
                progressValue = 100;
            }
        }
        else {

            // Averages the parts and truncates: sub-steps at 50 and counters at 75.0 give 125 / 2
            // = 62.5, stored as 62.
            stepNumber = stepTempNum;
            progressTemp = progressTemp / stepNumber;
            progressValue = (int)progressTemp;
        }

        // The step is saved before the parent recomputes. The DAO is built on the activity
        // currently held in GlobalStore.
        HealthPatrolStepDao healthPatrolStepDao = new HealthPatrolStepDao(GlobalStore.getCurrentActivity());
        healthPatrolStepDao.saveStep(this);

        // At most one parent is notified, the father step first. That father calls
        // changeProgressValue in turn, so the recalculation climbs level by level up to the task.
        if (fatherStep != null) {
            fatherStep.changeProgressValue();
        }
        else if (healthPatrolTask != null) {
            healthPatrolTask.changeProgressValue();
        }

    };

    public void addOption(Option option) {
        optionList.add(option);
    }

    public void setOptionList(Collection<Option> optionList) {
        this.optionList = optionList;
    }

    public void addSubSteps(HealthPatrolStep subStep) {
        this.subSteps.add(subStep);
    }

   

    public void addCounters(Counters counters) {
        this.counters.add(counters);
    }

    public void setCounters(Collection<Counters> counters) {
        this.counters = counters;
    }

    public Collection<HealthPatrolStep> getSubSteps() {
        return subSteps;
    }

    public void setSubSteps(Collection<HealthPatrolStep> subSteps) {
        this.subSteps = subSteps;
    }

    public Collection<Counters> getCounters() {
        return counters;
    }

    /**
     * Returns a color resource ID, not a color value. A non-empty result matching none of the
     * three strings returns 0, which names no resource.
     */
    @Override
    public int getColorByValue(Context context) {
        int colorValue = 0;

        if (CheckEmpty.isEmpty(value))
        {
            colorValue = R.color.color_white;
        }
        else if (context.getResources().getString(R.string.conclusion_disqualification).equals(value))
        {
            colorValue = R.color.color_guide_bu_he_ge_red;
        }
        else if (context.getResources().getString(R.string.qualified).equals(value) || context.getResources().getString(R.string.charged_check_Irrelevant).equals(value))
        {
            colorValue = R.color.color_guide_he_ge_green;
        }
        return colorValue;
    };

    /**
     * 根据巡检结果 为颜色底部文字不同的TextView设置不同的文字跟颜色
     */
    public void setTextView(TextView textView, Context context)
    {

        // An empty result shows the "not checked" text in yellow. A non-empty value other than the
        // three known strings leaves the TextView as it was.
        if (CheckEmpty.isEmpty(value)) {
            textView.setText(context.getResources().getString(R.string.jie_guo_wei_jian_ce));
            textView.setTextColor(context.getResources().getColor(R.color.color_guide_no_check_yellow));
        }
        else {
            if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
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

    }

    /**
     * 根据巡检结果 为颜色不同的图片设置不同的图标
     */
    public void setCircleImg(ImageView imgCircle, Context context)
    {

        // Same mapping as setTextView: both "qualified" and "irrelevant" share the qualified
        // circle, and an unknown non-empty value leaves the image unchanged.
        if (CheckEmpty.isEmpty(value)) {
        	imgCircle.setImageResource(R.drawable.circle_no_check);
        }
        else {
            if (context.getResources().getString(R.string.conclusion_disqualification).equals(value)) {
            	imgCircle.setImageResource(R.drawable.circle_bu_he_ge);
            }
            else if (context.getResources().getString(R.string.qualified).equals(value)) {
            	imgCircle.setImageResource(R.drawable.circle_he_ge);
            }
            else if (context.getResources().getString(R.string.charged_check_Irrelevant).equals(value)) {
            	imgCircle.setImageResource(R.drawable.circle_he_ge);
            }
        }

    };


	public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Collection<Option> getOptionList() {
        return optionList;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public HealthPatrolStep getFatherStep() {
        return fatherStep;
    }

    public void setFatherStep(HealthPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }

   
    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    public boolean isNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(boolean needPhoto) {
        this.needPhoto = needPhoto;
    }
    
    /**
     * The requirement is stored raw and localized only when read.
     */
    public String getRequirement() {
        return StringUtils.getLocalizedString(requirement);
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

   

   

    /**
     * With the standard SAX Attributes, a missing attribute gives getIndex -1 and getValue(-1)
     * null. Boolean.parseBoolean(null) is then false, and Integer.parseInt(null) throws
     * NumberFormatException, which the catch below turns into 0.
     */
    public void setHealthPatroStepAttributes(Attributes attributes) {
		setName(attributes.getValue(attributes.getIndex("name")));
		setUnit(attributes.getValue(attributes.getIndex("unit")));
		setType(attributes.getValue(attributes.getIndex("type")));
		setDescription(attributes.getValue(attributes.getIndex("description")));
		setRequirement(attributes.getValue(attributes.getIndex("requirement")));
		setEquipType(attributes.getValue(attributes.getIndex("equipType")));
		setMultiInstance(Boolean.parseBoolean(attributes.getValue(attributes.getIndex("isMultiInstance"))));

		// This local variable shadows the field value; only the instance counter is parsed from
		// it.
		String value = attributes.getValue(attributes.getIndex("isAddOrDeleteInstance"));
		try {
			setIsAddOrDeleteInstance(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			setIsAddOrDeleteInstance(0);
		}

		setNeedPhoto(Boolean.parseBoolean(attributes.getValue(attributes.getIndex("needPhoto"))));
	}

	public String getEquipType() {
		return equipType;
	}

	public void setEquipType(String equipType) {
		this.equipType = equipType;
	}

	public Collection<PhotoInfo> getPhotoInfos() {
		return photoInfos;
	}

	public void setPhotoInfos(Collection<PhotoInfo> photoInfos) {
		this.photoInfos = photoInfos;
	}

	public void addPhotoInfos(PhotoInfo photoInfo) {
		this.photoInfos.add(photoInfo);
	}

	// 设置导出
	public Collection<HealthPatrolStep> writeOneStepDataLing(int photoNumber, int cellNumber, int rowNumer, HSSFWorkbook hwb, HSSFCellStyle style, HSSFCellStyle cellStyle, HSSFSheet sheet2, boolean isPatrolTask) {

		// Writes this step into row rowNumer of sheet2 and, in patrol mode, its photo records into
		// the "photo" sheet starting at row photoNumber. It returns the live subSteps collection
		// so the caller can write the next level.
		String nameStr = getName();
    	// 获取对应的值
    	String countValue = getValue();
    	// 需要转换位数
    	int cellNumberValue;
    	// 判断是维保要点数据还是设备巡检
    	if (isPatrolTask) {
    		// The value column is computed from the original cellNumber before the name column
    		// moves one place right. With cellNumber 0, the name goes to column 1, the value to
    		// column 6 (G), and the photo description later to 1 + 6 = 7 (H), the column the photo
    		// sheet links back to.
    		cellNumberValue = cellNumber + 6;
    		cellNumber = cellNumber + 1;
    	} else {
			cellNumberValue = cellNumber;
		}

    	// An existing row is reused so that cells written earlier into the same row survive.
    	HSSFRow row1 = sheet2.getRow(rowNumer); 
    	if (row1 == null) row1 = sheet2.createRow(rowNumer);
    	row1.setHeightInPoints(40f); 
       	// 为空单元格设置样式
    	makeCellStyle(row1, cellStyle);

    	// 生成多列
    	HSSFCell cell = row1.createCell(cellNumber);
    	// The columns differ only in patrol mode; otherwise only the name is written and the value
    	// is not exported.
    	if (cellNumber != cellNumberValue) {
    		HSSFCell cellValue = row1.createCell(cellNumberValue);
    		cellValue.setCellValue(countValue);
    		cellValue.setCellStyle(style); // 设置样式
    	}
    	cell.setCellValue(nameStr);
    	cell.setCellStyle(style); // 设置样式

    	// A new link style is created on every call and filled in by setStyle.
    	HSSFCellStyle styleCell = hwb.createCellStyle();
    	CreationHelper createHelper = setStyle(hwb, styleCell);

    	if (isPatrolTask) {
	    	Collection<HealthPhotoInfo> photoInfos = getHealthPhotoInfo();
	    	// The photo sheet is created on first use and shared by all later steps.
	    	HSSFSheet sheet = getSheet(hwb, "photo");
	    	int hellPhotoNumber = photoInfos.size();

	    	// Records in GlobalStore whether this step had any photos. When it had some, it merges
	    	// columns A to G of row photoNumber, the row where the loop writes the step name.
	    	setHealthNoPhoto(hellPhotoNumber, sheet, photoNumber);

        	// The count decides whether the description cell gets a link. The link targets row
        	// photoNumber on the photo sheet, e.g. photoNumber 10 links to 'photo'!A11.
        	checkHyperlink(hellPhotoNumber, photoNumber, cellNumber, row1, cellStyle, styleCell, createHelper);
        	
        	// Photos of each step start again at column 0 of their block.
        	columnOffset = 0;
        	// 遍历多列图片
        	for (HealthPhotoInfo s : photoInfos) {

        		// photoNumber does not change inside the loop, so every photo record writes to the
        		// same title row. Column 0 is rewritten with the same name and link each time, and
        		// the records differ only by columnOffset.
        		HSSFRow row = getRow(photoNumber, sheet);

        		String photoUrl = s.getPhotoOne();
        		String photoUrl2 = s.getPhotoTwo();
        		// The back-link uses 1-based rows and a fixed sheet name: rowNumer 4 gives
        		// 'sheet1'!H5. It resolves only if the main sheet is named sheet1.
        		String gotoCellPhoto = "'sheet1'!H" + (rowNumer + 1);
        		// 返回在哪页sheet
        		Cell cellTwo = row.createCell(0);
        		// 创建对应的超链接效果
        		HSSFHyperlink firstUrl = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
        		// 写入传入的新对象的图片的名称
        		cellTwo.setCellValue(getName());
        		firstUrl.setAddress(gotoCellPhoto);

        		// 设置对应的hyperlink
        		cellTwo.setHyperlink(firstUrl);
        		// 设置样式
        		cellTwo.setCellStyle(styleCell);

        		// 4.创建一个绘图对象
        		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        		FileInputStream fo = null;
        		FileInputStream fo2 = null;
				// dx1:图片应用位置在excel单元格内的左上角X坐标。请确保：0<=dx1<1023
				// dy1:图片应用位置在excel单元格内的左上角Y坐标。请确保：0<=dy1<255
				// dx2:图片应用位置在excel单元格内的右下角X坐标。请确保：0<=dx2<1023
				// dy2:图片应用位置在excel单元格内的右下角Y坐标。请确保：dy2<255
        		// 设置图片范围，决定了图片应用在什么地方？
        		HSSFClientAnchor anchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+10), photoNumber + 1 + 25);

        		// Every anchor spans rows photoNumber+1 to photoNumber+26. Their columns come from
        		// columnOffset before this record's photos advance it. Relative to that offset,
        		// pair 1/2 sits at 0–10 and 11–21 (both landscape), 3/4 at 0–5 and 6–11 (both
        		// portrait), 5/6 at 0–5 and 6–16, and 7/8 at 0–10 and 11–16.
        		HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+11), photoNumber + 1, (short) (columnOffset+21), photoNumber + 1 + 25);

        		HSSFClientAnchor anchor3 = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+5), photoNumber + 1 + 25);
        		HSSFClientAnchor anchor4 = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+6), photoNumber + 1, (short) (columnOffset+11), photoNumber + 1 + 25);

        		HSSFClientAnchor anchor5 = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+5), photoNumber + 1 + 25);
        		HSSFClientAnchor anchor6 = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+6), photoNumber + 1, (short) (columnOffset+16), photoNumber + 1 + 25);

        		HSSFClientAnchor anchor7 = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+10), photoNumber + 1 + 25);
        		HSSFClientAnchor anchor8 = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+11), photoNumber + 1, (short) (columnOffset+16), photoNumber + 1 + 25);

        		// 采用byte[]的方式来创建图片
        		int pictureIdx1 = 0;
        		// Index 0 means that no picture was added; getPicture skips it.
        		int pictureIdx2 = 0;

        		try {
        			// Each photo is read whole into the workbook, tagged as PNG whatever its file
        			// type. It is measured for orientation, which moves columnOffset on. For a
        			// null URL, its flag and the offset keep their previous values.
        			if (photoUrl != null) {
        				fo = new FileInputStream(photoUrl);
        				photoScallA = measurePhoto(photoUrl);

        				checkphotoScallA(photoScallA);

        				pictureIdx1 = hwb.addPicture(IOUtils.toByteArray(fo), HSSFWorkbook.PICTURE_TYPE_PNG);
        			}
        			if (photoUrl2 != null) {
        				photoScallB = measurePhoto(photoUrl2);
        				checkphotoScallB(photoScallB);
        				fo2 = new FileInputStream(photoUrl2);
        				pictureIdx2 = hwb.addPicture(IOUtils.toByteArray(fo2), HSSFWorkbook.PICTURE_TYPE_PNG);
        			}
        		} catch (FileNotFoundException e) {

				} catch (IOException e) {

				} finally {
					// The streams close here whether reading worked or not. A file that fails to
					// open or read leaves its index at 0, so no picture is placed for it.
					if (fo != null) {
						FileUtils.closeQuietly(fo);
					}
					if (fo2 != null) {
						FileUtils.closeQuietly(fo2);
					}
				}
        		// Example: a first photo 3000 wide and 4000 tall (A portrait) and a second 4000 by
        		// 3000 (B landscape) select pair 5/6 at columns 0–5 and 6–16. The offset has
        		// already moved 6 + 11 = 17, so the next record starts at column 17.
        		if (photoScallA && photoScallB) {
        			getPicture(pictureIdx1, pictureIdx2, anchor3, anchor4, patriarch);

        		} else {
        			if ((photoScallA && !photoScallB)) {

        				getPicture(pictureIdx1, pictureIdx2, anchor5, anchor6, patriarch);

        			} else {
        				if (!photoScallA && !photoScallB) {

        					getPicture(pictureIdx1, pictureIdx2, anchor1, anchor2, patriarch);

        				} else {

        					getPicture(pictureIdx1, pictureIdx2, anchor7, anchor8, patriarch);

        				}

        			}
        		}
        	}
    	}

    
    	// Returns the live collection, not a copy.
    	return getSubSteps();
    }

	// 三级结构
	// photoNumber为照片页中的行号
	public Collection<Counters> setThreeStepDataLing(int photoNumber, int cellNumber, int rowNumer, HSSFCellStyle cellStyle, HSSFSheet sheet2, HSSFWorkbook hwb, HSSFCellStyle style) {

		// Writes a third-level row: name at cellNumber+2, description at +3, result at +6 and
		// photo description at +7. Its photos go to the photo sheet at row photoNumber.
		String nameStr = getName(); // 维保要点名称
		String desc = getDescription(); // 描述
		String countType = getValue(); // 巡检结果
		String describe = getPhotoDescribe(); // 巡检照片描述

		HSSFRow row1 = sheet2.getRow(rowNumer);
		if (row1 == null) row1 = sheet2.createRow(rowNumer);
	 

		// Fills any missing cells in columns 0–7 with the border style, the same as makeCellStyle.
		int j = 0;
		for (j = 0; j <= 7; j++) {
			HSSFCell cellOne = row1.getCell(j);
			if (cellOne == null) {
				HSSFCell cell = row1.createCell(j);
				cell.setCellStyle(cellStyle);
			}
		}
		row1.setHeightInPoints((float) 40);

		Cell cellOne = row1.createCell(cellNumber + 2);
		Cell cellTwo = row1.createCell(cellNumber + 3);
		// The result cell is fetched, not created, so it must already exist. The pre-fill above
		// provides it when cellNumber + 6 is at most 7.
		Cell cellThree = row1.getCell(cellNumber + 6);
		// checkHyperlink later creates this cell again (w + 6 with w = cellNumber + 1), replacing
		// it with the photo description and, when photos exist, a link.
		Cell cellfour = row1.createCell(cellNumber + 7);

		cellOne.setCellStyle(cellStyle);
		cellTwo.setCellStyle(cellStyle);
		cellThree.setCellStyle(cellStyle);
		cellfour.setCellStyle(cellStyle);

		cellOne.setCellValue(nameStr);
		cellTwo.setCellValue(desc);
		cellThree.setCellValue(countType);
		cellfour.setCellValue(describe);

		// Link style for the photo sheet's name cells and the linked description cell.
		HSSFCellStyle styleCell = hwb.createCellStyle();
		// 定义了一个字体样式的对象
		CreationHelper createHelper = setStyle(hwb, styleCell);

		// 数据库查询照片list
		Collection<HealthSettingPhotoInfo> photoInfos = getHealthSettingPhotoInfo();
		// 上面的photo sheet

		HSSFSheet sheet = getSheet(hwb, "photo");

		// 当前点查询出的集合的size
		int hellPhotoNumber = photoInfos.size();
		// Uses the count of the settings photo records rather than healthPhotoInfo, merges the
		// title row when there are photos and updates the global no-photo flag.
		setHealthNoPhoto(hellPhotoNumber, sheet, photoNumber);
		
		
		// The plain description cell takes style here, while the other cells of the row use
		// cellStyle.
		checkHyperlink(hellPhotoNumber, photoNumber, cellNumber+1, row1, style, styleCell, createHelper);
		
		// Each step's photos start again at column 0.
		columnOffset = 0;

		// 获得当首照片的对象
		for (HealthSettingPhotoInfo s : photoInfos) {

			String photoUrl = s.getPhotoOne(); // 拿到照片位置

			String photoUrl2 = s.getPhotoTwo();

			HSSFHyperlink firstUrl = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
			// The back-link always targets column H of the step's row, e.g. rowNumer 9 gives
			// 'sheet1'!H10, whatever cellNumber is.
			String gotoCellPhoto = "'sheet1'!H" + (rowNumer + 1);

			// 每一行创建一个对象
			HSSFRow row = getRow(photoNumber, sheet);

			// 返回在哪页sheet,把第几个创建出来
			Cell cellPhoto = row.createCell((short) 0);
			// 写入传入的新对象的图片的名称
			cellPhoto.setCellValue(getName());
			firstUrl.setAddress(gotoCellPhoto);

			// 设置对应的hyperlink
			cellPhoto.setHyperlink(firstUrl);
			// 设置样式
			cellPhoto.setCellStyle(styleCell);

			// 4.创建一个绘图对象
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			FileInputStream fo = null;
			FileInputStream fo2 = null;
			// 设置图片范围，决定了图片应用在什么地方？dx1:图片应用位置在excel单元格内的左上角X坐标。请确保：0<=dx1<1023

			// dy1:图片应用位置在excel单元格内的左上角Y坐标。请确保：0<=dy1<255
			// dx2:图片应用位置在excel单元格内的右下角X坐标。请确保：0<=dx2<1023
			// dy2:图片应用位置在excel单元格内的右下角Y坐标。请确保：dy2<255
			// 设置图片范围，决定了图片应用在什么地方？
			HSSFClientAnchor anchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+10), photoNumber + 1+ 25);

			// The layout matches writeOneStepDataLing under other names: A/B both portrait, C/D
			// portrait then landscape, E/F landscape then portrait, 1/2 both landscape, all
			// starting at rows photoNumber+1 and spanning 25 rows.
			HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+11), photoNumber + 1, (short) (columnOffset+21), photoNumber + 1 + 25);

			HSSFClientAnchor anchorA = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+5), photoNumber + 1 + 25);
			HSSFClientAnchor anchorB = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+6), photoNumber + 1, (short) (columnOffset+11), photoNumber + 1 + 25);

			HSSFClientAnchor anchorC = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+5), photoNumber + 1 + 25);
			HSSFClientAnchor anchorD = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+6), photoNumber + 1, (short) (columnOffset+16), photoNumber + 1 + 25);

			HSSFClientAnchor anchorE = new HSSFClientAnchor(0, 0, 0, 0, (short) columnOffset, photoNumber + 1, (short)(columnOffset+10), photoNumber + 1 + 25);
			HSSFClientAnchor anchorF = new HSSFClientAnchor(0, 0, 0, 0, (short)(columnOffset+11), photoNumber + 1, (short) (columnOffset+16), photoNumber + 1 + 25);

			// 采用byte[]的方式来创建图片
			int pictureIdx = 0;
			int pictureIdx2 = 0;

			try {
				if (photoUrl != null) {
					fo = new FileInputStream(photoUrl);
					photoScallA = measurePhoto(photoUrl);

					checkphotoScallA(photoScallA);
					// 把字节对象都存入字节对象里面
					pictureIdx = hwb.addPicture(IOUtils.toByteArray(fo), HSSFWorkbook.PICTURE_TYPE_PNG);
				}

				if (photoUrl2 != null) {
					photoScallB = measurePhoto(photoUrl2);
					checkphotoScallB(photoScallB);
					// 把字节对象都存入字节对象里面
					fo2 = new FileInputStream(photoUrl2);
					pictureIdx2 = hwb.addPicture(IOUtils.toByteArray(fo2), HSSFWorkbook.PICTURE_TYPE_PNG);
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				if (fo != null) {
					FileUtils.closeQuietly(fo);
				}
				if (fo2 != null) {
					FileUtils.closeQuietly(fo2);
				}

			}

			// The branches are in a different order from writeOneStepDataLing but map the same
			// orientation pairs to the same column spans.
			if (photoScallA && photoScallB) {

				getPicture(pictureIdx, pictureIdx2, anchorA, anchorB, patriarch);

			} else if (!photoScallA && !photoScallB) {

				getPicture(pictureIdx, pictureIdx2, anchor1, anchor2, patriarch);

			} else if (photoScallA && !photoScallB) {

				getPicture(pictureIdx, pictureIdx2, anchorC, anchorD, patriarch);

			} else

				getPicture(pictureIdx, pictureIdx2, anchorE, anchorF, patriarch);

		}

		// Returns the live counters collection so the caller can write the counter rows beneath.
		return getCounters();
	}

	@Override
	public String toString() {
		// columnOffset is printed under the label "z". fatherStep is printed through its own
		// toString, so the whole parent chain appears.
		return "HealthPatrolStep [value=" + value + ", type=" + type + ", requirement=" + requirement + ", isMultiInstance=" + isMultiInstance + ", needPhoto=" + needPhoto + ", equipType="
				+ equipType + ", unit=" + unit + ", fatherStep=" + fatherStep + ", isAddOrDeleteInstance=" + isAddOrDeleteInstance + ", photoScallA=" + photoScallA + ", photoScallB=" + photoScallB
				+ ", z=" + columnOffset + ", photoDescribe=" + photoDescribe + "]";
	}

	public HealthPatrolTask getHealthPatrolTask() {
		return healthPatrolTask;
	}

	public void setHealthPatrolTask(HealthPatrolTask healthPatrolTask) {
		this.healthPatrolTask = healthPatrolTask;
	}

	public int getIsAddOrDeleteInstance() {
		return isAddOrDeleteInstance;
	}

	public void setIsAddOrDeleteInstance(int isAddOrDeleteInstance) {
		this.isAddOrDeleteInstance = isAddOrDeleteInstance;
	}

	public Collection<HealthPhotoInfo> getHealthPhotoInfo() {
		return healthPhotoInfo;
	}

	public void setHealthPhotoInfo(Collection<HealthPhotoInfo> healthPhotoInfo) {
		this.healthPhotoInfo = healthPhotoInfo;
	}

	public String getPhotoDescribe() {
		return photoDescribe;
	}

	public void setPhotoDescribe(String photoDescribe) {
		this.photoDescribe = photoDescribe;
	}

	public Collection<HealthSettingPhotoInfo> getHealthSettingPhotoInfo() {
		return healthSettingPhotoInfo;
	}

	public void setHealthSettingPhotoInfo(Collection<HealthSettingPhotoInfo> healthSettingPhotoInfo) {
		this.healthSettingPhotoInfo = healthSettingPhotoInfo;
	}

	/**
	 * Returns the named sheet, creating it on first request, so repeated calls share one sheet.
	 */
	private HSSFSheet getSheet(HSSFWorkbook hwb, String sheetName) {
		HSSFSheet sheet = hwb.getSheet(sheetName);
		if (sheet == null) {
			sheet = hwb.createSheet(sheetName);
		}
		return sheet;
	}

	/**
	 * Returns the row, creating it if absent, so cells already written in it are kept.
	 */
	private HSSFRow getRow(int photoNumber, HSSFSheet sheet) {
		HSSFRow row = sheet.getRow(photoNumber);
		if (row == null) {
			row = sheet.createRow(photoNumber);
		}
		return row;
	}

	/**
	 * With no photos this only sets the health no-photo flag. Otherwise it merges columns A..G of the
	 * photo title row.
	 */
	private void setHealthNoPhoto(int hellPhotoNumber,HSSFSheet mSheet , int photoNumber) {

		boolean visible;
		// 没有照片时不合并单元格
		if (hellPhotoNumber == 0) {
			visible = true;
			// The flag is global and overwritten on each call, so it reflects only the most recent
			// step exported.
			GlobalStore.setHealthNoPhoto(visible);

		} else {
			visible = false;
			GlobalStore.setHealthNoPhoto(visible);
			int beginFirst = 0;
			int endFirst = 6;
			CellRangeAddress cellRangeAddress = new CellRangeAddress(photoNumber, photoNumber, beginFirst, endFirst);
			mSheet.addMergedRegion(cellRangeAddress); // 合并单元格
		}

	}

	/**
	 * Compares the characters in [first, last) of both names as integers. An empty name, or a
	 * non-digit in that range, counts as equal.
	 */
	private static int customCompare(String x,String y,int first,int last) {
		if(StringUtils.isEmpty(x) || StringUtils.isEmpty(y)) 
			return 0; 
		String str1=x.substring(first,last);
		String str2=y.substring(first,last);
		
		try{
			int num1=Integer.parseInt(str1);
			int num2=Integer.parseInt(str2);
			if(num1==num2) {
				// On a tie in the first key, it compares the character at index 2 once. Example:
				// "1.2 Fan" and "1.5 Pump" tie on "1", then "2" < "5" gives -1. Names shorter than
				// three characters that tie here make substring throw
				// StringIndexOutOfBoundsException.
				if (isFirst)
				{
					isFirst = false;
					return customCompare(x,y,2,3);
				}
				return 0;
			}
			else if(num1>num2)
				return 1;
			else
				return -1;
		}catch(NumberFormatException e) {
			// Non-numeric slices count as equal, so those names keep their relative order in the
			// stable sort.
			return 0;
		}
	}

	/**
	 * Places each picture whose index is positive. The anchors are fixed before the call, and
	 * index 0 stands for a photo that was absent or unread.
	 */
	private void getPicture(int pictureIdx1, int pictureIdx2, HSSFClientAnchor anchor1, HSSFClientAnchor anchor2, Drawing patriarch) {
		if (pictureIdx1 > 0) {
			patriarch.createPicture(anchor1, pictureIdx1);
		}
		if (pictureIdx2 > 0) {
			patriarch.createPicture(anchor2, pictureIdx2);
		}
	}

	/**
	 * Advances the start column past a portrait photo (5 columns plus a 1-column gap = 6) or a
	 * landscape photo (10 plus 1 = 11). This matches the anchor widths.
	 */
	private void checkphotoScallB(boolean photoScallB2) {
		if (photoScallB2) {
			columnOffset = columnOffset + 6;
		} else {
			columnOffset = columnOffset + 11;
		}
	}

	private void checkphotoScallA(boolean photoScallA2) {
		if (photoScallA2) {
			columnOffset = columnOffset + 6;
		} else {
			columnOffset = columnOffset + 11;
		}
	}

	/**
	 * Fills the passed style as a hyperlink look: blue underlined font, solid white fill, thin
	 * borders on all sides, left and center alignment, wrapped text. Returns the workbook's
	 * creation helper, which the callers use to make hyperlinks.
	 */
	private CreationHelper setStyle(HSSFWorkbook hwb, HSSFCellStyle style) {
		HSSFFont font = hwb.createFont();
		font.setUnderline(HSSFFont.U_SINGLE);
		font.setColor(IndexedColors.BLUE.getIndex());

		// 设置字体和背景色
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setAlignment(HorizontalAlignment.LEFT); // 左对齐
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setBorderRight(BorderStyle.THIN); // 右边框
		style.setBorderTop(BorderStyle.THIN); // 顶边框
		style.setBorderBottom(BorderStyle.THIN); // 底边框
		style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		style.setBorderLeft(BorderStyle.THIN); // 左边框
		style.setWrapText(true);
		style.setFont(font);

		return hwb.getCreationHelper();
	}

	/**
	 * Gives columns 0–7 of the row a styled empty cell where none exists, so the bordered grid is
	 * complete; existing cells keep their content and style.
	 */
	private void makeCellStyle(HSSFRow row1, HSSFCellStyle style) {
		int j;
		for (j = 0; j <= 7; j++) {
			HSSFCell cellOne = row1.getCell(j);
			if (cellOne == null) {
				HSSFCell cell = row1.createCell(j);
				cell.setCellStyle(style);
			}
		}
	}
	
	/**
	 * Here photoNumber is the number of photo records, ca is the title row on the photo sheet and
	 * w is the base column. The description cell is created at w + 6, replacing any cell already
	 * there.
	 */
	private void checkHyperlink(int photoNumber, int ca, int w, HSSFRow row1, HSSFCellStyle style, HSSFCellStyle styleCell, CreationHelper createHelper) {

	
	  String PhotoDescribe = getPhotoDescribe(); // 照片描述
      Cell cellLast = row1.createCell(w + 6);
      // 创建对应的超链接效果
      HSSFHyperlink firstUrlTwo = (HSSFHyperlink) createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      // 写入照片描述
      cellLast.setCellValue(PhotoDescribe);
      cellLast.setCellStyle(style);

      // Only when photos exist does the cell get a default text if empty, the link style and a
      // link.
      if (photoNumber > 0) {
          // 如果照片的描述为空，则采用默认描述。
          if (StringUtils.isEmpty(PhotoDescribe)) {
              cellLast.setCellValue(GlobalStore.getCurrentActivity().getString(R.string.xls_survey_photo));
          }
          // Links to column A of the title row, converted to 1-based: ca 10 gives 'photo'!A11.
          firstUrlTwo.setAddress("'photo'!A" + (ca + 1));
          cellLast.setHyperlink(firstUrlTwo);
          // 设置样式
          cellLast.setCellStyle(styleCell);
      }

	}
	
	/**
	 * With inJustDecodeBounds set, BitmapFactory reads only the image size into opts and does not
	 * decode the pixels.
	 */
	public boolean measurePhoto(String photoAddress)
	   {
		   boolean mesureResult;
	       BitmapFactory.Options opts = new BitmapFactory.Options();  
	       opts.inJustDecodeBounds = true;  
	       BitmapFactory.decodeFile(photoAddress, opts);  
	       // 获取图片的宽高
	       float yheight = opts.outHeight;//获取图片高度
	       float xwidth = opts.outWidth;//获取图片宽度


           // True only for portrait, where height is strictly greater than width: 3000 wide by
           // 4000 tall gives 1.33, so true. A square image gives 1.0, which counts as landscape.
           if ((float)(yheight / xwidth) > 1)
           {
               mesureResult = true;
           }
           else
           {
               mesureResult = false;
           }
		   return mesureResult;
	   }
	
	/**
	 * 复制步骤，清空结果和照片，并复制计数器、选项和分步
	 */
	@Override
	public HealthPatrolStep clone() { 
	      // super.clone copies every field shallowly; the steps below reset results and replace
	      // the child collections.
	      HealthPatrolStep o = null;
	      try {
	          o = (HealthPatrolStep) super.clone(); 
		    	if (healthPatrolTask != null) {
		    		String name2 = StringUtils.getLocalizedString(name);
		    		// Inserts "-" plus (counter − 1) after the first character of the localized
		    		// name, then increments the source's counter. Example: name "3Fan" with
		    		// counter 2 gives "3-1Fan", and the source's counter becomes 3.
		    		o.name = name2.substring(0, 1) + "-" + (isAddOrDeleteInstance - 1) + name2.substring(1);
		    		isAddOrDeleteInstance++;
		    	}
		    	if (fatherStep != null && fatherStep.healthPatrolTask != null) {
		    		String name2 = StringUtils.getLocalizedString(name);
		    		// Child copies take their number from the father's counter minus 2. When that
		    		// father is the step being cloned, its counter was already incremented above,
		    		// so a father starting at 2 yields "-1" for both itself and its children.
		    		o.name = name2.substring(0, 1) + "-" + (fatherStep.isAddOrDeleteInstance - 2) + name2.substring(1);
		    	}
		    	
		    	// The copy starts with no result, no photos and stepId 0, and marks itself as a
		    	// copy with counter 1. healthSettingPhotoInfo and healthPatrolTask are still
		    	// shared with the source.
		    	o.value = "";
		    	o.healthPhotoInfo = new ArrayList<HealthPhotoInfo>();
		    	o.photoDescribe =  "";
		    	o.photoInfos = new ArrayList<PhotoInfo>();
		    	o.stepId = 0;
		    	o.isAddOrDeleteInstance = 1;
		    	
		       	o.photoScallA = false;
		    	o.photoScallB = false;
		    	o.progressValue = 0;
		    	
		    	// Counters and options are cloned one by one, so editing the copy's values does
		    	// not touch the source.
		    	if(this.counters!= null)
		    	{
		    		 o.counters = new ArrayList<Counters>(this.counters.size()); 
		    		 for (Counters oneCounters : counters) {
		    			 o.counters.add(oneCounters.clone());
			    	}
		    	}
		
		    	if(optionList!= null)
		    	{
		    		 o.optionList = new ArrayList<Option>(optionList.size()); 
		    		 for (Option owncounters : optionList) {
			    		 o.optionList.add(owncounters.clone());
			    	 }
		    	}

		    	if(subSteps!= null)
		    	{
		    		o.subSteps=new ArrayList<HealthPatrolStep>(this.subSteps.size());
		    		  for (HealthPatrolStep ownsubStep : subSteps) {
		    			  HealthPatrolStep subCopy = ownsubStep.clone();
		    			  // Each cloned child points to the new copy as its father, so progress
		    			  // from the copy's children goes to the copy.
		    			  subCopy.fatherStep = o;
		    			  o.subSteps.add(subCopy);
		    		 }
		    	}
	      } catch(CloneNotSupportedException e) {} 
	      // Returns null only if super.clone threw CloneNotSupportedException.
	      return o; 
	  }
	
	 /**
     * 对list进行排序
     */
    public static void sortList(List<HealthPatrolStep> mHealthPatrolStep)
    {
        // Sorts the given list in place; Collections.sort is stable, so steps that compare equal
        // keep their order.
        Collections.sort(mHealthPatrolStep,new Comparator<HealthPatrolStep>(){

			@Override
			public int compare(HealthPatrolStep step1, HealthPatrolStep step2) {
				// Re-arming the shared flag before each comparison lets every comparison fall back
				// to the second key once.
				isFirst = true;
				return customCompare(step1.getName(), step2.getName(),0,1);
			}
        });
    }

}
