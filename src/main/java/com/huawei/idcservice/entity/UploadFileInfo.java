/*
 * Describes one file to upload: name, path, the File object itself, type, remark and id, each with
 * a getter and setter. The extra setters setSite, setSubType and setCrc also overwrite fileId,
 * fileRemark and filePath. The getters of those three therefore return whichever setter ran last:
 * setFileId("F1") then setSite("S2") leaves getFileId returning "S2". The remaining extra fields
 * have setters only.
 */
package com.huawei.idcservice.entity;

import java.io.File;
import java.io.Serializable;

public class UploadFileInfo implements Serializable {
	
	private String fileName;
	
	private String filePath;
	
	/**
	 * The File object is held as given; nothing here checks that it exists or that it matches
	 * filePath.
	 */
	private File file;
	
	private String fileType;
	
	private String fileRemark;
	
	private String fileId;
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	public void setFileRemark(String fileRemark) {
		this.fileRemark = fileRemark;
	}
	
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getFileType() {
		return fileType;
	}
	
	public String getFileRemark() {
		// Null becomes an empty string, so getFileRemark never returns null, and an unset remark
		// looks the same as an empty one.
		if (fileRemark==null) {
			return "";
		}
		return fileRemark;
	}
	
	public String getFileId() {
		return fileId;
	}

	public void setFile(File file) {
		this.file = file;
	}
	

	private String crcString;
	private String customer;
	private String hardwareId;
	private String site;
	private String subType;

	public void setCrcString(String crcString) {
		this.crcString = crcString;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setHardwareId(String hardwareId) {
		this.hardwareId = hardwareId;
	}

	public void setSite(String site) {
		this.site = site;
		// the upload sends the site as its BTSName, read from fileId
		this.fileId = site;
	}

	public void setSubType(String subType) {
		this.subType = subType;
		// the upload sends the sub-type as its Standard, read from fileRemark
		this.fileRemark = subType;
	}

	private String devSN;
	private String devices;

	public void setCrc(String crc) {
		// Goes through setCrcString first, so crcString and filePath end up holding the same
		// value.
		setCrcString(crc);
		// the upload sends its CRC from filePath
		this.filePath = crc;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}

	public void setDevices(String devices) {
		this.devices = devices;
	}
}
