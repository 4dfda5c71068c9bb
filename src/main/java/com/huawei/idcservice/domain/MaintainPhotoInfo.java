/*
 * Photo record in tbl_maintainphotoinfo that adds to PhotoBaseInfo a link to its owning
 * MaintainPatrolStep, joined on stepId and loaded automatically with the photo.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_maintainphotoinfo")
public class MaintainPhotoInfo extends PhotoBaseInfo {

	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
	private MaintainPatrolStep fatherStep;

	public MaintainPatrolStep getFatherStep() {
		return fatherStep;
	}

	public void setFatherStep(MaintainPatrolStep fatherStep) {
		this.fatherStep = fatherStep;
	}
	
}
