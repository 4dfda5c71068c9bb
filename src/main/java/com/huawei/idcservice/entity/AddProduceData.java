/*
 * Holds one production record as fourteen string fields, each with a plain getter and setter. No
 * setter checks or converts its value, so dates, levels and statuses are kept exactly as passed,
 * and every field stays null until its setter runs.
 */
package com.huawei.idcservice.entity;

public class AddProduceData {
	/**
	 * No constraint on format or uniqueness is applied here; any string, including null or empty,
	 * is stored as is.
	 */
	private String produceId;
	private String produceNote;
	private String produceCategory;
	private String produceType;
	//生产批次
	private String produceBatch;
	//生产型号
	private String produceModel;
	/**
	 * Unit, like the other fields, is plain text with no conversion or validation.
	 */
	private String produceUnit;
	//生产日期
	private String produceDate;
	//产线Id
	private String produceLine;
	//质量等级
	private String produceLevel;
	//组别
	private String produceGroup;
	//归属人
	private String produceOwner;
	//生产地域
	private String produceRegion;
	//状态
	private String produceStatus;

	public String getProduceGroup() {
		return produceGroup;
	}

	public String getProduceLevel() {
		return produceLevel;
	}

	public String getProduceLine() {
		return produceLine;
	}

	public String getProduceId() {
		return produceId;
	}

	public String getProduceNote() {
		return produceNote;
	}

	public String getProduceCategory() {
		return produceCategory;
	}

	public String getProduceType() {
		return produceType;
	}

	public String getProduceRegion() {
		return produceRegion;
	}

	public String getProduceBatch() {
		return produceBatch;
	}

	public String getProduceUnit() {
		return produceUnit;
	}

	public String getProduceDate() {
		return produceDate;
	}

	public String getProduceModel() {
		return produceModel;
	}

	public String getProduceOwner() {
		return produceOwner;
	}

	public String getProduceStatus() {
		return produceStatus;
	}

	public void setProduceGroup(String produceGroup) {
		this.produceGroup = produceGroup;
	}

	public void setProduceLevel(String produceLevel) {
		this.produceLevel = produceLevel;
	}

	public void setProduceLine(String produceLine) {
		this.produceLine = produceLine;
	}

	public void setProduceId(String produceId) {
		this.produceId = produceId;
	}

	public void setProduceNote(String produceNote) {
		this.produceNote = produceNote;
	}

	public void setProduceCategory(String produceCategory) {
		this.produceCategory = produceCategory;
	}

	public void setProduceType(String produceType) {
		this.produceType = produceType;
	}

	public void setProduceRegion(String produceRegion) {
		this.produceRegion = produceRegion;
	}

	public void setProduceBatch(String produceBatch) {
		this.produceBatch = produceBatch;
	}

	public void setProduceUnit(String produceUnit) {
		this.produceUnit = produceUnit;
	}

	/**
	 * The date is stored as the given text; nothing here parses or checks it.
	 */
	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}

	public void setProduceModel(String produceModel) {
		this.produceModel = produceModel;
	}

	public void setProduceOwner(String produceOwner) {
		this.produceOwner = produceOwner;
	}

	/**
	 * Status is free text, and no set of allowed values is enforced here.
	 */
	public void setProduceStatus(String produceStatus) {
		this.produceStatus = produceStatus;
	}
}
