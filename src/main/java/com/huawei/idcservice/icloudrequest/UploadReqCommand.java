/*
 * Builds the request for a file upload from an UploadFileInfo bean. setParameters copies the
 * bean's name, type, file, id, path and remark into fields, along with the stored device ID and
 * the configured command name. getMap turns those fields into form fields keyed Cmd, FileType and
 * so on, getFile supplies the file, and request passes the command to SendlerImpI. setParameters
 * must run before getMap or getFile, or their values are null.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传 请求命令
 */
public class UploadReqCommand extends RequestCommand {

	private String fileName; // 文件名称
	private String fileType; // 文件类型
	private String crc; // CRC
	private File file; // 文件
	private String bTSName;// 基站名称
	private String deviceID;// 设备id
	private String cmdName;
	private String projectId = "";
	private String standard;// 文件规格
	private UploadFileInfo exeParsenBean = new UploadFileInfo();
	/**
	 * Loaded once in the constructor from the Upload entry of the config; both setCMD and getCMD
	 * read its command name.
	 */
	private CommandConfig commandFig = null;
	private SystemInfoService info = null;
	private Context context;

	/**
	 * 构造函数
	 */
	public UploadReqCommand() {
		context = AppContext.getInstance().getContext();
		info = SystemInfoService.getInstance(context);
		commandFig = Config.getInstance().loadCommandConfig("Upload");
	}

	/**
	 * 设置命令名
	 */
	private void setCMD() {
		cmdName = commandFig.getCmdName().trim();
	}

	@Override
	public String getCMD() {

		// Reads the config directly instead of cmdName, so request has a command name even if
		// setParameters was never called.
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
		file = exeParsenBean.getFile();
	}

	/**
	 * 设置文件规格
	 */
	private void setFileStandard() {
		standard = exeParsenBean.getFileRemark().trim();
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
		map.put("Cmd", cmdName);
		map.put("FileType", fileType);
		map.put("FileName", fileName);
		map.put("CRC", crc);
		map.put("BTSName", bTSName);
		map.put("DeviceID", deviceID);
		map.put("ProjectId", projectId);
		map.put("Standard", standard);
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
	 * 设置基站名称
	 */

	public void setBTSName() {
		bTSName = exeParsenBean.getFileId().trim();
	}

	/**
	 * 设置crc的值
	 */
	public void setCRC() {
		// Not trimmed, unlike the other bean values, so a null path passes through as null instead
		// of throwing.
		crc = exeParsenBean.getFilePath();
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
	@Override
	public void setParameters(UploadFileInfo exeParsenBean) {
		this.exeParsenBean = exeParsenBean;
		// Each setter reads the bean just stored; a null from getFileName, getFileType, getFileId,
		// getFileRemark or the config's getCmdName makes trim throw NullPointerException and
		// leaves the later fields unset.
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
	public void setParameters(UploadFileInfo exeParsenBean, String projectId) {
		// projectId is stored before delegating; the one-argument form keeps whatever projectId
		// was set earlier.
		this.projectId = projectId;
		setParameters(exeParsenBean);

	}

}
