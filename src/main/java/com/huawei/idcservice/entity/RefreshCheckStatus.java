/*
 * Carries a status and message pair that getters read back, plus a set of request fields that are
 * only written. setSncode and setTaskId both overwrite status, and setStandard overwrites message.
 * The getters therefore report whichever of these setters ran last: setTaskId("T1") then
 * setSncode("S9") leaves getStatus returning "S9". The three reserved setters ignore their
 * argument.
 */
package com.huawei.idcservice.entity;

public class RefreshCheckStatus {
	private String status;
	private String message;
	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setReserved1(String reserved1){};
	public void setReserved2(String reserved2){};
	public void setReserved3(String reserved3){};

	/**
	 * These nine fields have setters but no getters; only status and message are ever read back.
	 */
	private String action;
	private String actionName;
	private String deviceId;
	private String methodName;
	private String operation;
	private String projectId;
	private String sncode;
	private String standard;
	private String taskId;

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setSncode(String sncode) {
		this.sncode = sncode;
		// the request sends status as the site id (siteName) and message as the standard
		this.status = sncode;
	}

	public void setStandard(String standard) {
		this.standard = standard;
		this.message = standard;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
		// status has three writers (setStatus, setSncode, setTaskId), so the outcome depends on
		// call order.
		this.status = taskId;
	}
}
