/*
 * Builds the request for uploading a site permit file from an UploadUpsFile bean. setParameters
 * copies the bean's name, type, file, site name, path and remark into fields, along with the
 * stored device ID and the command name from the UploadSitePermitFile config entry. getMap exposes
 * these fields as form keys, getFile returns the file, and request passes the command to
 * SendlerImpI. setParameters must run before getMap or getFile.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传UPS 请求命令
 */
public class UploadUpsReqCommand extends RequestCommand {

	private String fileName; // 文件名称
	private String fileType; // 文件类型
	private String crc; // CRC
	private File file; // 文件
	private String bTSName;// 站点名称
	private String deviceID;// 设备id
	private String cmdName;
	private String projectId = "";
	private String standard;// 文件规格
	private UploadUpsFile exeParsenBean = new UploadUpsFile();
	private CommandConfig commandFig = null;
	private SystemInfoService info = null;
	private Context context;

	/**
	 * 构造函数
	 */
	public UploadUpsReqCommand() {
		context = AppContext.getInstance().getContext();
		info = SystemInfoService.getInstance(context);
		// Both setCMD and getCMD read the command name from this config entry.
		commandFig = Config.getInstance().loadCommandConfig(
				"UploadSitePermitFile");
	}

	/**
	 * 设置命令名
	 */
	private void setCMD() {
		cmdName = commandFig.getCmdName().trim();
	}

	@Override
	public String getCMD() {

		// Reads the config rather than cmdName, so request has a command name even before
		// setParameters runs.
		return commandFig.getCmdName().trim();

	}

	/**
	 * 设置设备id
	 */

	private void setDevices() {
		deviceID = GlobalStore.getStoredDeviceId();
	}

	/**
	 * 用于设置文件实体
	 */
	private void setFile() {
		file = exeParsenBean.getUpsFile();
	}

	/**
	 * 设置文件规格
	 */
	private void setFileStandard() {
		standard = exeParsenBean.getUpsRemark().trim();
	}

	/**
	 * 获取文件
	 */
	@Override
	public File getFile() {
		return file;
	}

	/**
	 * 获取map
	 */
	@Override
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Keys differ from the Upload request: CMD and lower-case names, the site name under
		// siteName, and no CRC entry.
		map.put("CMD", cmdName);
		map.put("fileType", fileType);
		map.put("fileName", fileName);
		map.put("siteName", bTSName);
		map.put("deviceID", deviceID);
		map.put("projectId", projectId);
		map.put("standard", standard);
		return map;
	}

	/**
	 * 文件上传请求
	 */
	@Override
	public ReturnInfo request() {
		return new SendlerImpI(context).send(this, getCMD());
	}

	/**
	 * 设置站点名称
	 */

	public void setBTSName() {
		bTSName = exeParsenBean.getUpsName().trim();
	}

	/**
	 * 设置crc的值
	 */
	public void setCRC() {
		// Not trimmed, so a null path stays null rather than throwing.
		crc = exeParsenBean.getUpsPath();
	}

	/**
	 * 设置文件名称
	 */
	public void setFileName() {
		fileName = exeParsenBean.getFileName().trim();
	}

	/**
	 * 设置文件类型
	 */
	public void setFileType() {
		fileType = exeParsenBean.getFileType().trim();
	}

	/**
	 * 设置参数
	 */
	public void setParameters(UploadUpsFile exeParsenBean) {
		this.exeParsenBean = exeParsenBean;
		// A null from getFileName, getFileType, getUpsName, getUpsRemark or the config's command
		// name makes trim throw NullPointerException, leaving the later fields unset.
		setDevices();
		setFileName();
		setFileType();
		setFile();
		setBTSName();
		setCRC();
		setCMD();
		setFileStandard();
	}

	@Override
	public void setParameters(UploadUpsFile exeParsenBean, String projectId) {
		// projectId is stored before delegating; the one-argument form keeps the earlier
		// projectId.
		this.projectId = projectId;
		setParameters(exeParsenBean);

	}

	@Override
	public void setParameters() {
	}

}
