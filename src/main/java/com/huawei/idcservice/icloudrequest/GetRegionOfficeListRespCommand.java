/*
 * Wraps a region and office list reply into a Result without parsing it. convert copies the code
 * and command name and passes the raw payload string through as the description.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 获取代表处列表的返回字符串的解析
 * 
 * 
 */
public class GetRegionOfficeListRespCommand implements ResponseCommand {
    private int code;
    private InputStream in;
    private String task;
    private String cmd;

    ReturnInfo info = new ReturnInfo();

    public ReturnInfo execute() {
        return null;
    }

    @Override
    public void setParameters(ReturnInfo results) {

    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public Result convert(ReturnInfo result) {
        Result reps = new Result();
        String rs = result.getDownloadName();
        reps.setCode(result.getCode());
        reps.setCmd(result.getCmd());
        // The description is set only for a non-null payload, so callers read the raw reply text
        // from getDesc.
        if (rs != null) {
            reps.setDesc(rs);
        }
        return reps;
    }

	@Override
	public Map<String, Object> getMap() {
		return null;
	}

}
