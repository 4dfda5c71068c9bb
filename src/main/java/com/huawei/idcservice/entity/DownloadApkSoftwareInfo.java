/*
 * Holds the URL, name and version of a software package to download, each with a getter and
 * setter, plus request type and client info strings that have setters here. The class is
 * Serializable, and all fields are strings that stay null until set.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class DownloadApkSoftwareInfo implements Serializable{
	private String softwareUrl;
	private String softwareName;
	private String softwareVersion;

	public void clearSoftwareState(String str) {

	}

	public void setSoftwareUrl(String softwareUrl) {
		this.softwareUrl = softwareUrl;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	public String getSoftwareUrl() {
		return softwareUrl;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	private String requestType;

	private String clientInfo;

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
}
