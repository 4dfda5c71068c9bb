/*
 * Maps a generic reply onto a Result carrying the code, the command and the raw task string.
 * setParameters keeps nothing, and execute returns null.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

public class SubmitGeneralRespCommand implements ResponseCommand
{
    
    @Override
    public File getFile()
    {  
        return null;
    }
    
    
    public ReturnInfo execute()
    {
        return null;
    }
    

	@Override
	public Result convert(ReturnInfo info) {
		Result resul = new Result();
		String tlist = info.getTask();
		resul.setCode(info.getCode());
		resul.setCmd(info.getCmd());
		// The task is copied only when it is present, unparsed.
		if (tlist != null)
			resul.setTask(tlist);
		return resul;
	}

	@Override
	public void setParameters(ReturnInfo returnInfo) {
	}


	@Override
	public Map<String, Object> getMap() {
		return null;
	}
    
}
