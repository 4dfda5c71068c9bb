/*
 * ORMLite maps one survey item to tbl_survey, tied to its SurveyStep by stepId and to a chosen
 * Option by optionId, with its options loaded as a collection. setSurveyAttributes fills the item
 * from a parsed XML element, and setSurveyValue shows it in a TextView coloured by
 * surveyIsIllegal. The writexls methods export it to spreadsheet rows. The type string picks the
 * rules: "fill" items are range-checked, while "option" items are compared with localized verdict
 * strings and may carry sub-surveys under the selected option.
 */
package com.huawei.idcservice.domain;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalEnum;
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
import org.xml.sax.Attributes;

@DatabaseTable(tableName = "tbl_survey")
public class Survey extends BaseData {

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	private SurveyStep surveyStep;
	
	@DatabaseField(columnName = "unit")
	private String unit;

	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "optionId")
	private Option option;

	/**
	 * eager = true loads the related Option rows whenever the survey is read; the starting
	 * ArrayList lets addOption work on a survey built in memory before it is stored.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<Option> options = new ArrayList<Option>();
	
	@DatabaseField(columnName = "isNeedPhoto")
	private String isNeedPhoto;

	public void addOption(Option option) {
		options.add(option);
	}

	public String getIsNeedPhoto() {
		return isNeedPhoto;
	}

	public Option getOption() {
		return option;
	}

	/**
	 * Checks top-level options by their own value first, then descends into the sub-options of any
	 * option that does not match; the first hit wins. With no match or no options it returns a new
	 * blank Option rather than null, so isEmptySubOptionOfOption and writexlsDataTWO use the
	 * result directly.
	 */
	public Option getOptionAccordingToValue(String optionValue) {
		for (Option option : options)
			if (optionValue.equals(option.getValue()))
				return option;
			else if (!option.isEmptySubOption()) {
				Option result = option
						.getSubOptionAccordingToValue(optionValue);
				if (result != null)
					return result;
			}

		return new Option();
	}

	public List<String> getOptionValueList() {
		List<String> optionValueList = new ArrayList<String>();
		for (Option option : options)
			optionValueList.add(option.getValue());
		return optionValueList;
	}

	public Collection<Option> getOptions() {
		return options;
	}

	public SurveyStep getStep() {
		return surveyStep;
	}

	/**
	 * Returns the localized name with a ": " suffix, so "Voltage" becomes "Voltage: ", or an empty
	 * string when the localized name is empty, so a caller can prefix it without checking.
	 */
	public String getSurveyNameStr() {
		String name = StringUtils.getLocalizedString(this.name);
		if (!CheckEmpty.isEmpty(name))
			name += ": ";
		else
			name = "";
		return name;
	}

	public SurveyStep getSurveyStep() {
		return surveyStep;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return StringUtils.getLocalizedString(unit);
	}

	public boolean isEmptySubOptionOfOption(String optionValue) {
		Option option = getOptionAccordingToValue(optionValue);
		return option.isEmptySubOption();
	}

	public void setIsNeedPhoto(String isNeedPhoto) {
		this.isNeedPhoto = isNeedPhoto;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	public void setOptions(Collection<Option> options) {
		this.options = options;
	}

	public void setStep(SurveyStep step) {
		surveyStep = step;
	}

	/**
	 * A missing attribute makes getIndex return -1, and SAX getValue(-1) returns null, so an
	 * absent attribute sets the matching field to null rather than keeping an earlier value.
	 */
	public void setSurveyAttributes(Attributes attributes) {
		int index = -1;
		index = attributes.getIndex("description");
		setDescription(attributes.getValue(index));

		index = attributes.getIndex("name");
		setName(attributes.getValue(index));

		index = attributes.getIndex("type");
		setType(attributes.getValue(index));

		index = attributes.getIndex("unit");
		setUnit(attributes.getValue(index));

		index = attributes.getIndex("valueMax");
		setValueMax(attributes.getValue(index));

		index = attributes.getIndex("valueMin");
		setValueMin(attributes.getValue(index));
		
		index = attributes.getIndex("needPhoto");
		setIsNeedPhoto(attributes.getValue(index));
	}

	public void setSurveyStep(SurveyStep step) {
		surveyStep = step;
	}

	/**
	 * Shows "--" when the value is empty, then appends the localized unit only if the raw unit is
	 * non-empty. Red from surveyIsIllegal takes precedence, green applies only to option items
	 * whose value equals the R.string.qualified text, and every other case gets normalColor.
	 */
	public void setSurveyValue(TextView surveyValue, int normalColor,
			Context context) {
		if (CheckEmpty.isEmpty(value))
			surveyValue.setText("--");
		else
			surveyValue.setText(value);

		if (CheckEmpty.isEmpty(unit))
			surveyValue.append("");
		else
			surveyValue.append(getUnit());

		if (surveyIsIllegal(context))
			surveyValue.setTextColor(Color.RED);
		else if (typeIsOption()
				&& context.getResources().getString(R.string.qualified)
						.equals(value))
			surveyValue.setTextColor(context.getResources().getColor(
					R.color.color_guide_he_ge_green));
		else
			surveyValue.setTextColor(normalColor);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Fill items defer to valueIsIllegal, and option items are illegal when their value equals the
	 * R.string.conclusion_disqualification text. Detect items and any other type never count as
	 * illegal here.
	 */
	public boolean surveyIsIllegal(Context context) {
		if (typeIsFill() && valueIsIllegal(value))
			return true;
		if (typeIsOption()
				&& context.getResources()
						.getString(R.string.conclusion_disqualification)
						.equals(value))
			return true;
		return false;
	}

	@Override
	public String toString() {
		return "Survey [surveyStep=" + surveyStep + ", unit=" + unit
				+ ", type=" + type + ", option=" + option + ", options="
				+ options + ", id=" + id + ", name=" + name + ", value="
				+ value + ", valueMax=" + valueMax + ", valueMin=" + valueMin
				+ ", description=" + description + ", expectValue="
				+ expectValue + "]";
	}

	public boolean typeIsDetect() {
		return "detect".equals(type);
	}

	public boolean typeIsFill() {
		return "fill".equals(type);
	}

	public boolean typeIsOption() {
		return "option".equals(type);
	}

	/**
	 * Writes the name, value, localized unit and description into columns i+2 to i+5 of row
	 * length. That row must already exist, because getRow is not followed by createRow here.
	 */
	public void writexlsData(int i, int length, HSSFCellStyle style,
			HSSFSheet sheet) {
		String name = this.getName();
		String value = this.getValue();
		String unit = this.getUnit();
		String description = this.getDescription();

		// 获取数据行
		HSSFRow row = sheet.getRow(length);
		// 向数据行中添加单元格
		HSSFCell cell = row.createCell(i + 2);
		cell.setCellValue(name);
		cell.setCellStyle(style);

		HSSFCell cell2 = row.createCell(i + 3);
		cell2.setCellValue(value);
		cell2.setCellStyle(style);

		HSSFCell cell3 = row.createCell(i + 4);
		cell3.setCellValue(unit);
		cell3.setCellStyle(style);

		HSSFCell cell4 = row.createCell(i + 5);
		cell4.setCellValue(description);
		cell4.setCellStyle(style);
	}

	/**
	 * Returns the index of the last row it wrote. For example, length 5 and a selected option with
	 * two sub-surveys fill rows 5, 6 and 7 and return 7; with no sub-surveys it returns 5
	 * unchanged.
	 */
	public int writexlsDataTWO(int i, int length, Sheet sheet, HSSFCellStyle style) {
		String name = this.getName();
		String value = this.getValue();
		String unit = this.getUnit();
		String description = this.getDescription();
		Collection<Option> options = getOptions();

		fillCellData(i, length, sheet, style, name, value, unit, description);

		Option selectedOption = null;
		Collection<Survey> subSurveys = null;
		// 对于type为option且存在子项的情况
		if (options.size() > 0 && !StringUtils.isEmpty(value)) {
			selectedOption = getOptionAccordingToValue(value);
			// 遍历子项
			subSurveys = selectedOption.getSubSurveys();
			for (Survey subSurvey : subSurveys) {
				length += 1;
				name = subSurvey.getName();
				value = subSurvey.getValue();
				unit = subSurvey.getUnit();
				description = subSurvey.getDescription();
				fillCellData(i, length, sheet, style, name, value, unit, description);
			}
		}
		return length;
	}

	/**
	 * 填充数据到Cell中
	 * 
	 * @param i 偏移
	 * @param length 行
	 * @param sheet 如果是FusionModule2000则为HSSFSheet
	 * @param style
	 * @param name
	 * @param value
	 * @param unit
	 * @param description
	 */
	private void fillCellData(int i, int length, Sheet sheet, HSSFCellStyle style,
			String name, String value, String unit, String description) {
		// For FusionModule2000, a row whose name is the check-result string is relabelled with the
		// step description. Sub-survey rows also use this survey's step, because the method runs
		// on the parent. name must be non-null in this branch.
		if(GlobalEnum.DeviceType.FusionModule2000.name().equals(GlobalStore.getDeviceTypeName())) {
			if(name.equals(GlobalStore.getCurrentActivity().getResources().
					getString(R.string.s_i_2_name_check_result))) {//如果是FM2000的检查结果，添加步骤名称
				if(this.surveyStep != null) {
					name = this.surveyStep.getDescription();
				}
			}
		}

		Row row = (Row) sheet.getRow(length);
		if (row == null)
			row = sheet.createRow(length);
		
		// Creates styled blank cells in columns 0 to maxColumn so the whole row carries the style
		// even where nothing is written; cells that already exist are left as they are.
		int maxColumn = 6;//导航栏从0开始计数，因此这里最大值为6
		if("FusionModule2000".equals(GlobalStore.getDeviceTypeName())) {
			maxColumn = 4;
		}
		
		for(int a = 0; a <= maxColumn; a++) {
			if (row.getCell(a) == null)  {
				Cell cell = row.createCell(a);
				cell.setCellStyle(style);
			}
		}
			
		// createCell replaces any blank cell made above at that column, so the style is set again.
		// With i = 0, values land in columns 2 to 5, and FusionModule2000 writes only columns 2
		// and 3, within its maxColumn of 4.
		Cell cell = row.createCell(i + 2);
		cell.setCellValue(name);
		cell.setCellStyle(style);

		Cell cell2 = row.createCell(i + 3);
		cell2.setCellValue(value);
		cell2.setCellStyle(style);

		if(!"FusionModule2000".equals(GlobalStore.getDeviceTypeName())) {
			Cell cell3 = row.createCell(i + 4);
			cell3.setCellValue(unit);
			cell3.setCellStyle(style);
	
			Cell cell4 = row.createCell(i + 5);
			cell4.setCellValue(description);
			cell4.setCellStyle(style);
		}
	}
}
