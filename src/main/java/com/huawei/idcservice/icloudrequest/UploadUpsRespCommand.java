/*
 * Holds the server's reply to a UPS file upload. setParameters copies code, command, description
 * and timestamp from a ReturnInfo into the ReturnInfo kept in the result field, and execute
 * returns that object. convert builds a separate Result with only the code and command.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

/**
 * UPS上传文件返回命令
 */
public class UploadUpsRespCommand implements ResponseCommand {

	private int code; // 返回码
	private String cmd; // cmd命令
	private String description; // 描述
	private long uploadedLength; // 已经上传的文件长度
	ReturnInfo result = new ReturnInfo();

	/**
	 * 构造函数
	 */
	public UploadUpsRespCommand() {
	}

	/**
	 * 执行module
	 */
	public ReturnInfo execute() {

		return result;
	}

	/**
	 * 设置返回的参数
	 */
	@Override
	public void setParameters(ReturnInfo info) {
		this.code = info.getCode();
		this.cmd = info.getCmd();
		this.description = info.getDesc();
		this.uploadedLength = info.getTimestamp();
		// The same result object is overwritten on each call, so a reference already returned by
		// execute sees the new values.
		result.setCmd(cmd);
		result.setCode(code);
		result.setDesc(description);
		result.setTimestamp(uploadedLength);

	}

	/**
	 * 文件上传时的返回值的javabean
	 */
	@Override
	public Result convert(ReturnInfo info) {

		Result result = new Result();
		result.setCode(info.getCode());
		result.setCmd(info.getCmd());

		return result;
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public Map getMap() {
		return null;
	}

}
