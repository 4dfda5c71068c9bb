/*
 * Builds a paged query for the common file list under the "GetCommonFileList" command
 * configuration. The constructor captures the context and loads that configuration.
 * setParameters(pageSize, pageNumber) stores the paging values and resolves the trimmed command
 * name and the device id. getMap packs the values under capitalised keys, and request sends them
 * through a SendlerImpI. Only the two-string overload sets the command name and device id.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.FileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TaskQueryListReqCommand extends RequestCommand {
	private String deviceID;

	private String cmdName;

	private SystemInfoService info = null;

	private Context context = null;

	private CommandConfig commandFig = null;

	/**
	 * These string fields start as "", so getMap sends empty strings rather than null for values
	 * never set.
	 */
	private String pageSize = "";

	private String pageNumber = "";
	private String fileType = "";
	private String productName = "";
	private String versionName = "";


	@Override
	public void setParameters(String value) {

	}

	@Override
	public File getFile() {
		return null;
	}

	/**
	 * Null until setParameters(String, String) has run.
	 */
	@Override
	public String getCMD() {
		return cmdName;
	}

	@Override
	public Map<String, Object> getMap() {
		Map<String, Object> myPara = new HashMap<String, Object>();
		// Keys are capitalised here, and "Cmd" takes getCMD, so it is null before the two-string
		// setParameters.
		myPara.put("Cmd", getCMD());
		myPara.put("DeviceID", deviceID);
		myPara.put("PageSize", pageSize);
		myPara.put("PageNumber", pageNumber);
		myPara.put("FileType", fileType);
		myPara.put("ProductName", productName);
		myPara.put("VersionName", versionName);
		return myPara;
	}

	@Override
	public ReturnInfo request() {
		SendlerImpI sendler = new SendlerImpI(context);
		return sendler.send(this, getCMD());
	}

	public TaskQueryListReqCommand() {
		context = AppContext.getInstance().getContext();
		info = SystemInfoService.getInstance(context);
		commandFig = Config.getInstance().loadCommandConfig("GetCommonFileList");

	}

	private void setCMD() {
		cmdName = commandFig.getCmdName().trim();
	}

	private void setDeviceID() {
		deviceID = GlobalStore.getDeviceId();
	}

	/**
	 * The arguments come as size first, then page number.
	 */
	@Override
	public void setParameters(String pageSize, String pageNumber) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		setCMD();
		setDeviceID();

	}

	/**
	 * Leaves cmdName and deviceID unchanged; they keep values from an earlier two-string call or
	 * stay null.
	 */
	public void setParameters(FileInfo fileInfo) {
		this.pageNumber = fileInfo.getPageNumber();
		this.pageSize = fileInfo.getPageSize();
		this.productName = fileInfo.getProductName();
		this.versionName = fileInfo.getVersionName();
	}

}
