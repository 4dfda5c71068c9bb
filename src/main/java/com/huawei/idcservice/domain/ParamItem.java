/*
 * In-memory holder, never persisted, for one DeviceParam element of the patrol XML. SAX parsing
 * sets its name from the "name" attribute and appends Parameter objects one at a time. getItemName
 * returns the localized name, while toString prints the raw one.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 巡检任务xml中DeviceParam
 * 
 * 
 */
public class ParamItem {
	private String itemName;
	private List<Parameter> parameters = new ArrayList<Parameter>();

	public void addParameters(Parameter parameter) {
		this.parameters.add(parameter);
	}

	public String getItemName() {
		return StringUtils.getLocalizedString(itemName);
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	// 解析 xml deviceparam 属性
	public void setParamItemAttributes(Attributes attributes) {
		// A missing "name" attribute gives index -1, so getValue returns null and the name stays
		// null.
		this.setItemName(attributes.getValue(attributes.getIndex("name")));
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		// Uses the raw itemName field, not the localized getter.
		return "ParamItem [itemName=" + itemName + ", parameters=" + parameters
				+ "]";
	}

}
