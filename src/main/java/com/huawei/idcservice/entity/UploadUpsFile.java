package com.huawei.idcservice.entity;

import java.io.File;
import java.io.Serializable;

public class UploadUpsFile implements Serializable {

	private String upsId;
	
	private String upsName;
	
	/**
	 * java.io.File serializes its pathname only. The file's bytes are not part of this object's
	 * serialized form.
	 */
	private File upsFile;
	
	private String upsPath;
	
	private String upsRemark;
	
	private String upsType;
	
	private String upsDescription;
	
	/**
	 * Both reserved setters discard their argument. No field stores it.
	 */
	public void setReserved1(String reserved1){};
	
	public void setReserved2(String reserved2){};
	
	public void setUpsFile(File upsFile) {
		this.upsFile = upsFile;
	}
	
	public void setUpsPath(String upsPath) {
		this.upsPath = upsPath;
	}
	
	public void setUpsType(String upsType) {
		this.upsType = upsType;
	}
	
	public void setUpsId(String upsId) {
		this.upsId = upsId;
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
	
	public String getUpsType() {
		return upsType;
	}
	
	public String getUpsId() {
		return upsId;
	}
	
	public String getUpsDescription() {
		return upsDescription;
	}
	
	public String getUpsName() {
		return upsName;
	}
	
	/**
	 * Unlike UploadFileInfo.getFileRemark, this returns null when no remark was set.
	 */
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
		this.upsPath = crc;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFile(File file) {
		setUpsFile(file);
	}

	public void setFileName(String fileName) {
		setUpsType(fileName);
	}

	public void setFileType(String fileType) {
		setUpsId(fileType);
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setStandard(String standard) {
		this.standard = standard;
		this.upsRemark = standard;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
		this.upsName = taskId;
	}
}
