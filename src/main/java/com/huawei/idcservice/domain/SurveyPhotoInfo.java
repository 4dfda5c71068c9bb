/*
 * ORMLite maps this photo record to tbl_surveyphotoinfo and links it to its SurveyStep through the
 * stepId column, loading that step automatically on read.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_surveyphotoinfo")
public class SurveyPhotoInfo extends PhotoBaseInfo {
	@DatabaseField(foreign=true,foreignAutoRefresh = true, foreignColumnName = "stepId")
	private SurveyStep fatherStep;
	

	public SurveyStep getFatherStep() {
		return fatherStep;
	}

	public void setFatherStep(SurveyStep fatherStep) {
		this.fatherStep = fatherStep;
	}
	
}
