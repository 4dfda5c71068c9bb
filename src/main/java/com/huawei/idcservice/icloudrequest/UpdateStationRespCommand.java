/*
 * Keeps the reply to an UpdateStation request. setParameters copies the code, command,
 * description, uploaded length, task, data and message into a ReturnInfo that execute returns.
 * convert builds a Result with only the code and command, so the task, data and message are
 * reachable only through execute.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

public class UpdateStationRespCommand implements ResponseCommand {
    
    private int code;
    
    private String cmd;
    
    private String description;
    
    private long uploadedLength;
    
    /**
     * Reused across calls; each setParameters call overwrites all seven values.
     */
    ReturnInfo result = new ReturnInfo();
    
    @Override
    public void setParameters(ReturnInfo returnInfo) {
        this.code = returnInfo.getCode();
        this.cmd = returnInfo.getCmd();
        this.description = returnInfo.getDescription();
        this.uploadedLength = returnInfo.getUploadedLength();
        
        result.setCmd(cmd);
        result.setCode(code);
        result.setDescription(description);
        result.setUploadedLength(uploadedLength);
        result.setTask(returnInfo.getTask());
        result.setData(returnInfo.getData());
        result.setMessage(returnInfo.getMessage());
    }
    
    public ReturnInfo execute() {
        return result;
    }
    
    @Override
    public File getFile() {
        return null;
    }
    
    @Override
    public Map<String, Object> getMap() {
        return null;
    }

	/**
	 * Reads only its argument and ignores the held ReturnInfo.
	 */
	@Override
	public Result convert(ReturnInfo info) {
		Result resul = new Result();
		resul.setCode(info.getCode());
		resul.setCmd(info.getCmd());
        return resul;
	}
    
}
