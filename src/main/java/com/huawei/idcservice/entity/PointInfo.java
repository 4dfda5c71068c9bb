/*
 * Holds one measurement point as code, unit, name and value strings, each with a getter and
 * setter. A second group of fields (check status, description, project id, project name, user
 * name) can only be written: no getter or toString reads them back. As the class is Serializable,
 * these fields are still part of its serialized form.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class PointInfo implements Serializable {

	private String pointCode;
	private String pointUnit;
	private String pointName;
	private String pointValue;
	/**
	 * Takes a reserved1 value and drops it; no field stores it.
	 */
	public void setReserved1(String reserved1){}
	
	public void setPointValue(String pointValue) {
		this.pointValue = pointValue;
	}
	public void setPointUnit(String pointUnit) {
		this.pointUnit = pointUnit;
	}
	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
	public void setPointCode(String pointCode) {
		this.pointCode = pointCode;
	}
	public String getPointValue() {
		return pointValue;
	}
	public String getPointUnit() {
		return pointUnit;
	}
	public String getPointName() {
		return pointName;
	}
	public String getPointCode() {
		return pointCode;
	}
	
	

	private String checkStatus;
	private String description;
	private String projectId;
	private String projectName;
	private String userName;

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
