/*
 * Handles the reply to DelayTerminalPeriod. convert returns a new Result holding only the reply's
 * code and cmd. setParameters copies code, cmd, description, timestamp, download name, JSON array
 * and count into the ReturnInfo held in the result field. execute returns that ReturnInfo.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

public class DelayTerminalPeriodRespCommand implements ResponseCommand {

    private int code;

    private String cmd;

    private String description;

    private long uploadedLength;

    /**
     * Has default values until setParameters runs, and each setParameters call overwrites it.
     */
    ReturnInfo result = new ReturnInfo();

    @Override
    public Result convert(ReturnInfo retInfo) {
        // The download name, JSON array and count are not placed in this Result; only the
        // ReturnInfo from execute carries them.
        Result result = new Result();
        result.setCode(retInfo.getCode());
        result.setCmd(retInfo.getCmd());
        return result;
    }

    public ReturnInfo execute() {
        return result;
    }

    @Override
    public void setParameters(ReturnInfo returnInfo) {
        this.code = returnInfo.getCode();
        this.cmd = returnInfo.getCmd();
        this.description = returnInfo.getDesc();
        this.uploadedLength = returnInfo.getTimestamp();
        result.setCmd(this.cmd);
        result.setCode(this.code);
        result.setDesc(this.description);
        result.setTimestamp(this.uploadedLength);
        result.setDownloadName(returnInfo.getDownloadName());
        result.setJsonArray(returnInfo.getJsonArray());
        result.setCount(returnInfo.getCount());
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public Map<String, Object> getMap() {
        return null;
    }
}
