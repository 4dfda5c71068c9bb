/*
 * Builds a new Result that holds only the fields of a source Result that matter for its error code
 * and command name. Codes 11 and 12 keep just the status and command. Any other code copies a
 * command-specific group of fields, then the checksum, command and code. fromReturnInfo builds a
 * Result from a ReturnInfo instead.
 */
package com.huawei.idcservice.icloudutil;

import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

public class ResultAnalyse {
    public static Result fromReturnInfo(ReturnInfo returnInfo) {
        Result result = new Result();
        result.fillFrom(returnInfo);
        return result;
    }

    /**
     * A null input gives an empty new Result rather than null.
     */
    public static Result analyseResult(Result result) {
        Result res = new Result();
        if (null != result) {
            // 设置result的statue
            res.setStatus(result.getStatus());
            // 获取result的errorCode
            int errorCode = result.getCode();
            // Command names match case-insensitively. A null command matches no name and falls
            // through to the task branch.
            String cmd = result.getCmd();
            // Code 11 copies the command and then reaches the common return, so it ends like code
            // 12, with only status and command set.
            if (11 == errorCode) {
                res.setCmd(result.getCmd());
            } else if (12 == errorCode) {
                // 只返回命令名
                res.setCmd(result.getCmd());
                return res;
            } else {
                // 其他错误则进行解析
                if ("GetProjectListPaging".equalsIgnoreCase(cmd) || "GetProjectList".equalsIgnoreCase(cmd)
                    || "SdtrpProjectCheck".equalsIgnoreCase(cmd) || "GetFileList".equalsIgnoreCase(cmd)) {
                    // 执行GetProjectList GetProjectListPaging命令返回的其他结果
                    res.setSiteList(result.getSiteList());
                } else if ("DownloadTerminalLicenseByRSA2048Command".equalsIgnoreCase(cmd)
                    || "DownloadAppSoftware".equalsIgnoreCase(cmd) || "Download".equalsIgnoreCase(cmd)
                    || "DownloadCommonFile".equalsIgnoreCase(cmd)) {
                    // 执行命令成功，返回inputstream等相关数据
                    res.setFileInputStream(result.getFileInputStream());
                    res.setInputStreamSize(result.getInputStreamSize());
                    res.setContentLength(result.getContentLength());
                    res.setRejectReason(result.getRejectReason());
                    res.setDownloadName(result.getDownloadName());
                } else if ("QueryTerminalRegistrationInfo".equalsIgnoreCase(cmd)) {
                    res.setRegisterList(result.getRegisterList());
                } else if ("getRegionOffice".equalsIgnoreCase(cmd)
                    || "GetProjectAndAppInfoCommand".equalsIgnoreCase(cmd)) {
                    res.setDesc(result.getDesc());
                } else {
                    // 根据命令号进行解析
                    res.setTask(result.getTask());
                }
                if (result.getCrc() != null || !"".equalsIgnoreCase(result.getCrc())) {
                    res.setCrc(result.getCrc());
                }
                // Command and code are copied only on this path, so codes 11 and 12 leave the code
                // unset by this method.
                res.setCmd(result.getCmd());
                res.setCode(result.getCode());
            }
        }
        return res;
    }
}
