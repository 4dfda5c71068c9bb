/*
 * Gathers one check submission in two views over shared state. The first view is the
 * check-prefixed fields. The second is the request fields, such as areaCode, stationName or
 * siteName, that the request getters return. Most request fields can be written by two or three
 * setters, and no setter reads another field. The value a getter returns is therefore whichever
 * writer ran last, so call order decides the result. Twelve fields below the request block are
 * written but have no getter, and the reserved setters drop their argument.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class SubmitCheck implements Serializable{
	
	private String checkName;
	private String checkOwner;
	private String checkDate;
	private String checkStatus;
	private String checkType;
	private String checkScope;
	private String checkRemark;
	private String checkSource;
	private String checkSubmitter;
	private String checkPath;
	private String checkId;
	private String checkResult;
	/**
	 * Starts as an empty string, so getCheckComment returns "" when unset. customerNo, which this
	 * setter feeds, stays null until some setter writes it.
	 */
	private String checkComment="";
	/*
	 * The booking of a start-up (ReservationActivity) fills only the check* setters; each also
	 * feeds the field of the commitSitePermitFile request it stands for (checkId the site id,
	 * checkName the station name, checkResult the standard, checkComment the customer number...).
	 */
	public void setCheckScope(String checkScope) {
		this.checkScope = checkScope;
		// areaCode is also written by setAreaCode. For example, setCheckScope("A") then
		// setAreaCode("B") leaves getAreaCode returning "B", while getCheckScope still returns
		// "A".
		this.areaCode = checkScope;
	}
	public void setCheckOwner(String checkOwner) {
		this.checkOwner = checkOwner;
		// areaName has a second writer in setAreaName; the later call decides getAreaName.
		this.areaName = checkOwner;
	}
	public void setCheckPath(String checkPath) {
		this.checkPath = checkPath;
		this.custermName = checkPath;
	}
	public void setCheckComment(String checkComment) {
		this.checkComment = checkComment;
		this.customerNo = checkComment;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
		// ownerAccount is also written by setOwnerAccount, so call order decides getOwnerAccount.
		this.ownerAccount = checkType;
	}
	public String getCheckScope() {
		return checkScope;
	}
	public String getCheckOwner() {
		return checkOwner;
	}
	public void setCheckRemark(String checkRemark) {
		this.checkRemark = checkRemark;
		// repCode is shared with setRepCode; getCheckRemark keeps its own copy either way.
		this.repCode = checkRemark;
	}
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
		this.represent = checkDate;
	}
	public String getCheckType() {
		return checkType;
	}
	public void setCheckId(String checkId) {
		this.checkId = checkId;
		// siteName has three writers: setCheckId, setSncode and setTaskId. Calling setSncode("S1")
		// after setCheckId("C7") makes getSiteName return "S1", while getCheckId still returns
		// "C7".
		this.siteName = checkId;
	}
	public String getCheckSubmitter() {
		return checkSubmitter;
	}
	public String getCheckRemark() {
		return checkRemark;
	}
	public String getCheckDate() {
		return checkDate;
	}
	public String getCheckPath() {
		return checkPath;
	}
	public String getCheckComment() {
		return checkComment;
	}
	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
		this.stationOwner = checkStatus;
	}
	public String getCheckResult() {
		return checkResult;
	}
	public String getCheckSource() {
		return checkSource;
	}
	public String getCheckName() {
		return checkName;
	}
	public String getCheckStatus() {
		return checkStatus;
	}
	public void setCheckSubmitter(String checkSubmitter) {
		this.checkSubmitter = checkSubmitter;
		this.preserver = checkSubmitter;
	}
	/**
	 * Empty body: the argument is dropped and no field changes.
	 */
	public void setReserved3(String reserved3){};
	public void setCheckName(String checkName) {
		this.checkName = checkName;
		this.stationName = checkName;
	}
	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
		this.standard = checkResult;
	}
	public void setCheckSource(String checkSource) {
		this.checkSource = checkSource;
		this.stationAddress = checkSource;
	}
	public String getCheckId() {
		return checkId;
	}
	public void setReserved1(String reserved1){};
	public void setReserved2(String reserved2){};
	

	/**
	 * Request fields. Each getter below returns its field directly and never falls back to the
	 * matching check field when it is null.
	 */
	private String areaCode;
	private String areaName;
	private String custermName;
	private String customerNo;
	private String ownerAccount;
	private String preserver;
	private String repCode;
	private String represent;
	private String siteName;
	private String standard;
	private String stationAddress;
	private String stationName;
	private String stationOwner;
	/**
	 * From address on, no getter reads these fields. The setters for address, client,
	 * customerNumber, maintain, representativeOffice, siteOwner, sncode and taskId also copy their
	 * value into a request field.
	 */
	private String address;
	private String client;
	private String customerNumber;
	private String deviceId;
	private String maintain;
	private String methodName;
	private String operation;
	private String projectId;
	private String representativeOffice;
	private String siteOwner;
	private String sncode;
	private String taskId;

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getCustermName() {
		return custermName;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public String getPreserver() {
		return preserver;
	}

	public String getRepCode() {
		return repCode;
	}

	public String getRepresent() {
		return represent;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getStandard() {
		return standard;
	}

	public String getStationAddress() {
		return stationAddress;
	}

	public String getStationName() {
		return stationName;
	}

	public String getStationOwner() {
		return stationOwner;
	}

	public void setAddress(String address) {
		this.address = address;
		// stationAddress is shared with setCheckSource; whichever of the two runs later decides
		// getStationAddress.
		this.stationAddress = address;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setClient(String client) {
		this.client = client;
		// custermName is shared with setCheckPath; the later call decides getCustermName.
		this.custermName = client;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
		// customerNo also receives the value passed to setCheckComment, so calling both keeps only
		// the later value.
		this.customerNo = customerNumber;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMaintain(String maintain) {
		this.maintain = maintain;
		// preserver is shared with setCheckSubmitter; the later call wins.
		this.preserver = maintain;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setRepCode(String repCode) {
		this.repCode = repCode;
	}

	public void setRepresentativeOffice(String representativeOffice) {
		this.representativeOffice = representativeOffice;
		// represent is shared with setCheckDate; the later of the two decides getRepresent.
		this.represent = representativeOffice;
	}

	/**
	 * The site name goes out as the station name; the site id (siteName, the BTS name of the
	 * request) is the SN or the parallel task id.
	 */
	public void setSiteName(String siteName) {
		this.stationName = siteName;
	}

	public void setSiteOwner(String siteOwner) {
		this.siteOwner = siteOwner;
		// stationOwner is shared with setCheckStatus. The later call decides getStationOwner,
		// while getCheckStatus keeps its own copy.
		this.stationOwner = siteOwner;
	}

	public void setSncode(String sncode) {
		this.sncode = sncode;
		this.siteName = sncode;
	}

	public void setStandard(String standard) {
		// Writes only standard. setCheckResult writes the same field, so the later call wins.
		this.standard = standard;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
		// Overwrites siteName just as setSncode does; with both set, the value from the later call
		// goes out.
		this.siteName = taskId;
	}
}
