/*
 * Holds one log record as id, message, source, type and detail strings, each with a getter and
 * setter. A second block of site and file fields (package name, site address, code, name and type,
 * upsFileName, upsFilePath, upsFileSize) has setters only. Values written there are kept and
 * serialized, but this class never reads them back. The three reserved setters take a value and
 * discard it.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class PointLogInfo implements Serializable{
	
	private String logId;
	
	private String logMessage;
	
	private String logSource;
	
	private String logType;
	public void setLogId(String logId){
		this.logId = logId;
	}
	
	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
	
	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}
	
	public void setLogType(String logType) {
		this.logType = logType;
	}
	
	public String getLogId() {
		return logId;
	}
	
	public String getLogMessage() {
		return logMessage;
	}
	
	public String getLogSource() {
		return logSource;
	}
	
	public String getLogType() {
		return logType;
	}
	public void setLogDetail(String logDetail){
		this.logDetail = logDetail;
	}
	
	public String getLogDetail() {
		return logDetail;
	}


	/**
	 * Declared after the accessors that use it; Java allows instance methods to refer to fields
	 * declared later in the class.
	 */
	private String logDetail;
	
	/**
	 * Each reserved setter has an empty body, so calling it changes no state.
	 */
	public void setReserved1(String reserved1){};
	public void setReserved2(String reserved2){};
	public void setReserved3(String reserved3){};
	
	
	

	private String packageName;
	private String siteAddress;
	private String siteCode;
	private String siteName;
	private String siteType;
	/**
	 * Kept as text, so setUpsFileSize checks no numeric form or range.
	 */
	private String upsFileName;
	private String upsFilePath;
	private String upsFileSize;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}

	public void setUpsFileName(String upsFileName) {
		this.upsFileName = upsFileName;
	}

	public void setUpsFilePath(String upsFilePath) {
		this.upsFilePath = upsFilePath;
	}

	public void setUpsFileSize(String upsFileSize) {
		this.upsFileSize = upsFileSize;
	}
}
