/*
 * Holds APK fields (name, path, MD5, version) and six request fields, where each request setter
 * also copies its value into one APK field. Two pairs share a target. setImei and setSysId both
 * write apkName, and setOperation and setTaskType both write apkMd5, so the later call decides
 * what the APK getter returns.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class CheckApkVersionInfo implements Serializable{

	private String apkName;
	private String apkPath;
	private String apkMd5;
	private String apkVersion;
	
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}
	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}
	public String getApkName() {
		return apkName;
	}
	public String getApkPath() {
		return apkPath;
	}
	public String getApkMd5() {
		return apkMd5;
	}
	public String getApkVersion() {
		return apkVersion;
	}
	

	private String imei;
	private String operation;
	private String projectId;
	private String sysId;
	private String taskType;
	private String versionName;

	/**
	 * For example, setImei("A") then setSysId("B") leaves imei as "A", sysId as "B" and getApkName
	 * returning "B".
	 */
	public void setImei(String imei) {
		this.imei = imei;
		// Sent as DeviceID.
		setApkName(imei);
	}

	public void setOperation(String operation) {
		this.operation = operation;
		// Sent as TaskType.
		setApkMd5(operation);
	}

	/**
	 * setProjectId overwrites apkPath, and a later setApkPath overwrites it again without touching
	 * projectId.
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
		// Sent as projectId.
		setApkPath(projectId);
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
		// Sent as DeviceID.
		setApkName(sysId);
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
		// Sent as TaskType.
		setApkMd5(taskType);
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
		// Sent as SDTVersion.
		setApkVersion(versionName);
	}
}
