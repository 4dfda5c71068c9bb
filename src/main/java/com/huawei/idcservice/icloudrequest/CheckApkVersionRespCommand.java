/*
 * Interprets the reply to the app version check. convert reads the reply's download name and takes
 * the text after a Task: marker when present. It turns that text into at most one CommonTask
 * through StringUtils.parseCommonTask. setParameters copies code, description, download name and
 * cmd into the ReturnInfo that execute returns.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检测APK版本返回
 */
public class CheckApkVersionRespCommand implements ResponseCommand {

    private String task;

    private String cmd;

    private int code;

    private String description;

    /**
     * Filled by setParameters and returned by execute; convert works only from its argument.
     */
    ReturnInfo info = new ReturnInfo();

    @Override
    public Result convert(ReturnInfo retInfo) {
        Result result = new Result();
        result.setCmd(retInfo.getCmd());
        result.setCode(retInfo.getCode());
        String task = retInfo.getDownloadName();
        // A missing download name gives an explicit null task list; the cast picks the List
        // overload of setTask.
        if(task == null) {
            result.setTask((List<CommonTask>) null);
            return result;
        }
        String[] taskStr = StringUtils.splitNormalized(task, "Task:");
        // With two or more pieces, the second piece is parsed; otherwise the whole download name
        // is passed on unchanged.
        if (taskStr != null && taskStr.length > 1) {
            task = taskStr[1];
        }
        CommonTask commonTask = StringUtils.parseCommonTask(task);
        // When parsing yields null, the task list is left unset rather than set to an empty list.
        if (commonTask != null) {
            List<CommonTask> taskList = new ArrayList<CommonTask>();
            taskList.add(commonTask);
            result.setTask(taskList);
        }
        return result;
    }

    public ReturnInfo execute() {
        return info;
    }

    @Override
    public void setParameters(ReturnInfo returnInfo) {
        this.code = returnInfo.getCode();
        this.description = returnInfo.getDesc();
        this.task = returnInfo.getDownloadName();
        this.cmd = returnInfo.getCmd();
        info.setCode(this.code);
        info.setDownloadName(this.task);
        info.setCmd(this.cmd);
        info.setDesc(this.description);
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
