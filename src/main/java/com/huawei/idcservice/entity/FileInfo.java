/*
 * Holds the filters of a file-list query, all strings and read-only here because the class has no
 * setters.
 */
package com.huawei.idcservice.entity;

/**
 * 文件列表查询条件：分页及产品、版本筛选
 */
public class FileInfo {
	private String pageNumber;

	private String pageSize;

	private String productName;

	private String versionName;

	public String getPageNumber() {
		return pageNumber;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getProductName() {
		return productName;
	}

	public String getVersionName() {
		return versionName;
	}
}
