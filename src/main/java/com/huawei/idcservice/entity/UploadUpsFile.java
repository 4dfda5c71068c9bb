/*
 * Holds one UPS file upload: the File, a path, a name, a remark and a description, plus a file
 * name and a file type kept in the fields upsType and upsId. setCrc, setStandard and setTaskId
 * copy their argument into upsPath, upsRemark and upsName as well as into their own fields. Those
 * getters therefore return the later of the two writers. action, deviceId and projectId are
 * write-only, and the two reserved setters discard their argument.
 */
package com.huawei.idcservice.entity;

import java.io.File;
import java.io.Serializable;

public class UploadUpsFile implements Serializable {

	/**
	 * Holds the file type (e.g. "SetupCheckingReport"); getFileType and setFileType reach it.
	 */
	private String upsId;
	
	private String upsName;
	
	private File upsFile;
	
	private String upsPath;
	
	private String upsRemark;
	
	/**
	 * Holds the file name; getFileName and setFileName reach it.
	 */
	private String upsType;
	
	private String upsDescription;
	
	public void setReserved1(String reserved1){};
	
	public void setReserved2(String reserved2){};
	
	public void setUpsFile(File upsFile) {
		this.upsFile = upsFile;
	}
	
	public void setUpsPath(String upsPath) {
		this.upsPath = upsPath;
	}
	
	public void setFileName(String fileName) {
		this.upsType = fileName;
	}
	
	public void setFileType(String fileType) {
		this.upsId = fileType;
	}
	
	public void setUpsDescription(String upsDescription) {
		this.upsDescription = upsDescription;
	}
	
	public void setUpsName(String upsName) {
		this.upsName = upsName;
	}
	
	public void setUpsRemark(String upsRemark) {
		this.upsRemark = upsRemark;
	}
	
	public File getUpsFile() {
		return upsFile;
	}
	
	public String getFileName() {
		return upsType;
	}
	
	public String getFileType() {
		return upsId;
	}
	
	public String getUpsDescription() {
		return upsDescription;
	}
	
	public String getUpsName() {
		return upsName;
	}
	
	public String getUpsRemark() {
		return upsRemark;
	}

	public String getUpsPath() {
		return upsPath;
	}

	private String action;
	private String crc;
	private String deviceId;
	private String projectId;
	private String standard;
	private String taskId;

	public void setAction(String action) {
		this.action = action;
	}

	public void setCrc(String crc) {
		this.crc = crc;
		// upsPath is shared with setUpsPath: setUpsPath("/a") then setCrc("1F") leaves getUpsPath
		// returning "1F".
		this.upsPath = crc;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setStandard(String standard) {
		this.standard = standard;
		// upsRemark is shared with setUpsRemark; call order decides getUpsRemark.
		this.upsRemark = standard;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
		// upsName is shared with setUpsName; whichever runs later decides getUpsName.
		this.upsName = taskId;
	}
}
