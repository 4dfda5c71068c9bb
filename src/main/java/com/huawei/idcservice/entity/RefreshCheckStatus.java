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
	
	/**
	 * These setters keep nothing. The argument is discarded, and there are no getters.
	 */
	public void setReserved1(String reserved1){};
	public void setReserved2(String reserved2){};
	public void setReserved3(String reserved3){};
}
