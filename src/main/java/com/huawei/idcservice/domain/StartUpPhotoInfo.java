/*
 * ORMLite maps this photo record to tbl_startupphotoinfo and links it to its StartUpPatrolStep
 * through the step's stepId column, refreshing that step whenever the record is read.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_startupphotoinfo")
public class StartUpPhotoInfo extends PhotoBaseInfo {
	@DatabaseField(foreign=true,foreignAutoRefresh = true, foreignColumnName = "stepId")
	private StartUpPatrolStep fatherStep;
	

	public StartUpPatrolStep getFatherStep() {
		return fatherStep;
	}

	public void setFatherStep(StartUpPatrolStep fatherStep) {
		this.fatherStep = fatherStep;
	}
	
}
