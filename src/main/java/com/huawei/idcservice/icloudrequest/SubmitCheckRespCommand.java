/*
 * Holds the reply to a site check submission. setParameters copies the code, command, description
 * and uploaded length into fields and mirrors them into an instance-held ReturnInfo, which execute
 * returns. convert separately builds a Result carrying only the code and command of the ReturnInfo
 * it is given.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

public class SubmitCheckRespCommand implements ResponseCommand
{
    
    private int code;
    
    private String cmd;
    
    private String description;
    
    private long uploadedLength;
    
    /**
     * The same object is returned by every execute call and reflects the most recent setParameters
     * call.
     */
    ReturnInfo result = new ReturnInfo();
    

	/**
	 * Uses only its argument; the stored fields and description are not consulted.
	 */
	@Override
	public Result convert(ReturnInfo info) {
		Result resul = new Result();
		resul.setCode(info.getCode());
		resul.setCmd(info.getCmd());
        return resul;
	}
	
    @Override
    public void setParameters(ReturnInfo returnInfo)
    {
        this.code = returnInfo.getCode();
        this.cmd = returnInfo.getCmd();
        this.description = returnInfo.getDescription();
        this.uploadedLength = returnInfo.getUploadedLength();
        
        result.setCmd(cmd);
        result.setCode(code);
        result.setDescription(description);
        result.setUploadedLength(uploadedLength);
    }
    
    public ReturnInfo execute()
    {
        return result;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public Map getMap()
    {
        return null;
    }
    
}
