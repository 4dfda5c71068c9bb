/*
 * Reduces an upload reply to its code and command name. setParameters copies the code, command,
 * description and timestamp into the held result, and execute returns that object. convert builds
 * a fresh Result from whatever ReturnInfo it is given and ignores any payload.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

/**
 * 上传请求的返回字符串的解析
 * 
 * 
 */
public class NewUploadRespCommand implements ResponseCommand {
    private int code;

    private long uploadedLength;
    private String description;
    private String cmd;


    /**
     * Filled only by setParameters; execute returns it as it is.
     */
    ReturnInfo result = new ReturnInfo();




    @Override
    public Result convert(ReturnInfo result) {
        Result reps = new Result();
        reps.setCode(result.getCode());
        reps.setCmd(result.getCmd());
        return reps;
    }

    public ReturnInfo execute() {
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

	@Override
	public void setParameters(ReturnInfo results) {
        this.code = results.getCode();
        this.cmd = results.getCmd();
        this.description = results.getDesc();
        this.uploadedLength = results.getTimestamp();
        result.setCmd(cmd);
        result.setCode(code);
        result.setDesc(description);
        result.setTimestamp(uploadedLength);		
	}

}
