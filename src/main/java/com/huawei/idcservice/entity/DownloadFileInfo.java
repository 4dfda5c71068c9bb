/*
 * Holds a file's URL, name and version for a download, each with a setter and getter, plus a path
 * with a getter. The class is Serializable, and its string fields start as null.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class DownloadFileInfo implements Serializable{

	private String fileUrl;
	private String filePath;
	private String fileName;
	private String fileVersion;
	
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public String getFileVersion() {
		return fileVersion;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	
}
