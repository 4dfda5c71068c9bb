/*
 * Carries a title, a summary and a list of per-event records, each record being a flat set of
 * string fields for one site, device and permission result. The outer setDeviceId and setMethod
 * are aliases that write into summary and title, so whichever of an alias or the plain setter runs
 * last decides the stored value. The records list starts empty and is replaced as a whole by
 * setRecords.
 */
package com.huawei.idcservice.entity;

import com.huawei.idcservice.annotation.NotProguard;

import java.util.ArrayList;

public class AddPrivacyAndSecurity {

	private String title;
	private String summary;
	/**
	 * Initialised to an empty list so getRecords returns a usable list before any setRecords call;
	 * setRecords(null) would replace it with null.
	 */
	private ArrayList<AddPrivacyAndSecurityBean> records = new ArrayList<AddPrivacyAndSecurityBean>();


	public String getTitle() { return title; }
	public String getSummary() { return summary; }
	/**
	 * Returns the live list, so adding to it changes this object's records directly.
	 */
	public ArrayList<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean> getRecords() { return records; }

	public void setTitle(String title) { this.title = title; }
	public void setSummary(String summary) { this.summary = summary; }
	public void setRecords(ArrayList<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean> records) { this.records = records; }



	/**
	 * Each bean is an independent record with only getters and setters. The bean's own setDeviceId
	 * stores a deviceId field, unlike the outer setDeviceId, which writes summary.
	 */
	@NotProguard
	public static class AddPrivacyAndSecurityBean {

		private String resultTime  ;
		private String siteId   ;
		private String siteName  ;
		private String siteMode   ;
		private String businessType  ;
		private String deviceId  ;
		private String projectId   ;
		private String appVersion    ;
		private String productType  ;
		private String permission   ; //申请权限
		private String grantResults  ; //授予权限
		private String other  ;  //其他信息
		private String subcontractor;

		public String getAppVersion() { return appVersion; }
		public String getBusinessType() { return businessType; }
		public String getDeviceId() { return deviceId; }
		public String getGrantResults() { return grantResults; }
		public String getOther() { return other; }
		public String getPermission() { return permission; }
		public String getProductType() { return productType; }
		public String getProjectId() { return projectId; }
		public String getResultTime() { return resultTime; }
		public String getSiteId() { return siteId; }
		public String getSiteMode() { return siteMode; }
		public String getSiteName() { return siteName; }
		public String getSubcontractor() { return subcontractor; }

		public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
		public void setBusinessType(String businessType) { this.businessType = businessType; }
		public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
		public void setGrantResults(String grantResults) { this.grantResults = grantResults; }
		public void setOther(String other) { this.other = other; }
		public void setPermission(String permission) { this.permission = permission; }
		public void setProductType(String productType) { this.productType = productType; }
		public void setProjectId(String projectId) { this.projectId = projectId; }
		public void setResultTime(String resultTime) { this.resultTime = resultTime; }
		public void setSiteId(String siteId) { this.siteId = siteId; }
		public void setSiteMode(String siteMode) { this.siteMode = siteMode; }
		public void setSiteName(String siteName) { this.siteName = siteName; }
		public void setSubcontractor(String subcontractor) { this.subcontractor = subcontractor; }

	}

	/**
	 * The terminal id travels as the summary (the request's "deviceID").
	 */
	public void setDeviceId(String deviceId) {
		// For example, setDeviceId("T1") followed by setSummary("S") leaves getSummary returning
		// "S".
		setSummary(deviceId);
	}

	/**
	 * The command name travels as the title (the request's "cmd").
	 */
	public void setMethod(String method) {
		setTitle(method);
	}
}
