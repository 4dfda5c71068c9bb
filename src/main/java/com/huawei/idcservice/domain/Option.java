/*
 * Persisted option node that forms a tree. Each Option can point to a parent option and eagerly
 * holds child options, surveys and survey steps, and it can link to a counter, a survey or one of
 * several patrol step types. Values are stored raw and localized on read. Lookups by value walk
 * the option tree depth first, and clone copies the child option subtree with ids reset so the
 * copy can be inserted as new rows.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 巡检选项的选择
 * 
 * 
 */
@DatabaseTable(tableName = "tbl_option")
public class Option implements Cloneable {
	/**
	 * Each owner kind has its own foreign column; counter and survey join on id, and the step
	 * types join on stepId.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	protected Counter counter;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	protected HealthPatrolStep healthPatrolStep;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	protected MaintainPatrolStep maintainPatrolStep;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "optionId")
	private Option fartherOption;
	/**
	 * Stays 0 until ORMLite inserts the row; clone resets it to 0 for the same reason.
	 */
	@DatabaseField(generatedId = true)
	private int optionId;

	@DatabaseField(columnName = "value")
	private String value;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	protected StartUpPatrolStep startUpPatrolStep;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	protected QualityPatrolStep qualityPatrolStep;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	protected AcceptanceStep acceptanceStep;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	private Survey survey;

	/**
	 * ORMLite fills these from Option rows whose fartherOption points at this option, loaded
	 * eagerly with it.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<Option> subOptions = new ArrayList<Option>();

	@ForeignCollectionField(eager = true)
	private Collection<Survey> subSurveys = new ArrayList<Survey>();

	@ForeignCollectionField(eager = true)
	private Collection<SurveyStep> subSteps = new ArrayList<SurveyStep>();

	public void addSubOption(Option subOption) {
		subOptions.add(subOption);
	}

	public void addSubSteps(SurveyStep subStep) {
		subSteps.add(subStep);
	}

	public void addSubSurveys(Survey subSurvey) {

		subSurveys.add(subSurvey);
	}

	public AcceptanceStep getAcceptanceStep() {
		return acceptanceStep;
	}

	public Counter getCounter() {
		return counter;
	}

	public Option getFartherOption() {
		return fartherOption;
	}

	public HealthPatrolStep getHealthPatrolStep() {
		return healthPatrolStep;
	}

	public MaintainPatrolStep getMaintainPatrolStep() {
		return maintainPatrolStep;
	}

	public int getOptionId() {
		return optionId;
	}

	public QualityPatrolStep getQualityPatrolStep() {
		return qualityPatrolStep;
	}

	// 按value获取子Option
	public Option getSubOptionAccordingToValue(String value) {
		// Walks the tree depth first: each child is compared, then its own subtree is searched
		// before the next sibling, and the first match wins. With children A (holding X) and B, a
		// search for X returns X from A's subtree before B is checked. The search argument must
		// not be null, and the comparison uses the localized getValue.
		if (!isEmptySubOption()) {
			for (Option option : subOptions) {
				if (value.equals(option.getValue())) {
					return option;
				}
				if (!option.isEmptySubOption()) {
					Option subsub = option.getSubOptionAccordingToValue(value);
					if (subsub != null) {
						return subsub;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Only direct children are listed, localized, in collection order; grandchildren are not
	 * included.
	 */
	public List<String> getSubOptionValueList(){
		List<String> result = new ArrayList<String>();
		for(Option option : subOptions){
			result.add(option.getValue());
		}
		return result;
	}

	public Collection<Option> getSubOptions() {

		return subOptions;
	}

	public Collection<SurveyStep> getSubSteps() {
		return subSteps;
	}

	public Collection<Survey> getSubSurveys() {

		return subSurveys;
	}

	public Survey getSurvey() {
		return survey;
	}

	public String getValue() {
		return StringUtils.getLocalizedString(value);
	}

	public boolean isEmptySubOption() {
		// A null collection counts as empty, because setSubOptions can store null.
		return (subOptions == null) || (subOptions.isEmpty() == true);
	}




	public void setAcceptanceStep(AcceptanceStep acceptanceStep) {
		this.acceptanceStep = acceptanceStep;
	}

	public void setCounter(Counter counter) {
		this.counter = counter;
	}

	public void setFartherOption(Option fartherOption) {
		this.fartherOption = fartherOption;
	}

	public void setHealthPatrolStep(HealthPatrolStep healthPatrolStep) {
		this.healthPatrolStep = healthPatrolStep;
	}

	public void setMaintainPatrolStep(MaintainPatrolStep maintainPatrolStep) {
		this.maintainPatrolStep = maintainPatrolStep;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public void setQualityPatrolStep(QualityPatrolStep qualityPatrolStep) {
		this.qualityPatrolStep = qualityPatrolStep;
	}

	public void setStartUpPatrolStep(StartUpPatrolStep startUpPatrolStep) {
		this.startUpPatrolStep = startUpPatrolStep;
	}

	public void setSubOptions(Collection<Option> subOption) {
		subOptions = subOption;
	}

	public void setSubSteps(Collection<SurveyStep> subStep) {

		subSteps = subStep;
	}

	public void setSubSurveys(Collection<Survey> subSurvey) {
		subSurveys = subSurvey;
	}

	public void setSurvey(Survey survey) {
		this.survey = survey;
	}

	public void setValue(String value) {
		this.value = value;

	}

	@Override
	protected Option clone() throws CloneNotSupportedException {
		// super.clone copies every field by reference. The copy's id is then reset to 0 and its
		// value to "", and subOptions is rebuilt from recursive clones whose fartherOption points
		// at the copy. subSurveys and subSteps are not rebuilt, so the copy shares those
		// collections with the original.
		Option option = (Option) super.clone();
		option.counter = this.counter;
		option.fartherOption = this.fartherOption;
		option.healthPatrolStep = this.healthPatrolStep;
		option.optionId = 0;
		option.value = "";
		option.subOptions = new ArrayList<Option>(this.subOptions.size());
		for (Option sub : this.subOptions) {
			Option subCopy = sub.clone();
			subCopy.fartherOption = option;
			option.subOptions.add(subCopy);
		}
		return option;

	}

}
