/*
 * Handles the download reply. convert builds a Result with the code, cmd, content length, a CRC
 * taken from the reply's remark, and the reply's input stream. setParameters copies code,
 * description, length, remark and cmd into the ReturnInfo that execute returns; the stream is not
 * among them. A caller that needs the file data must therefore go through convert.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.util.Map;

public class DownloadApkRespCommand implements ResponseCommand {
    private String crc;

    private String cmd;

    private long contentLength;

    private int code;

    private String description;

    ReturnInfo info = new ReturnInfo();

    @Override
    public Result convert(ReturnInfo retInfo) {
        Result result = new Result();
        result.setCmd(retInfo.getCmd());
        result.setCode(retInfo.getCode());
        result.setContentLength(retInfo.getLength());
        result.setCrc(retInfo.getRemark());
        // The stream is handed over unread; convert neither reads nor closes it.
        result.setFileInputStream(retInfo.getInputStream());
        // The int cast keeps the low 32 bits, so lengths up to 2147483647 pass unchanged and
        // larger ones wrap around.
        result.setInputStreamSize((int)retInfo.getLength());
        return result;
    }

    public ReturnInfo execute() {
        return info;
    }

    @Override
    public void setParameters(ReturnInfo returnInfo) {
        this.code = returnInfo.getCode();
        this.description = returnInfo.getDesc();
        this.contentLength = returnInfo.getLength();
        // The remark field carries the CRC in both paths, here and in convert.
        this.crc = returnInfo.getRemark();
        this.cmd = returnInfo.getCmd();
        info.setCode(this.code);
        info.setDesc(this.description);
        info.setLength(this.contentLength);
        info.setRemark(this.crc);
        info.setCmd(this.cmd);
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
