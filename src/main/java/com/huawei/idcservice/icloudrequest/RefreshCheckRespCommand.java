/*
 * Turns an approval-information reply into a Result holding a status string and a flat list of
 * audit history records. convert drops an optional "Task:" prefix from the payload and parses the
 * rest twice as the same JSON array: once to collect the historyRecord entries and once to read
 * the status. setParameters copies the code, command, description, timestamp and payload into the
 * held result, and execute returns that object.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取审批信息的返回字符串的解析
 *
 *
 */
public class RefreshCheckRespCommand implements ResponseCommand {
    private int code;

    private long uploadedLength;

    private String description;

    private String cmd;

    ReturnInfo result = new ReturnInfo();


    // 解析方法
    private String getStatus(String task) {
        // Walks the whole array and keeps the last element's status, so for two elements with
        // status A and B the result is B. An empty array returns null, and so does any element
        // without a status key.
        String status = null;
        try {
            JSONArray aray = new JSONArray(task);
            for (int i = 0; i < aray.length(); i++) {
                JSONObject rast = aray.getJSONObject(i);
                status = rast.getString("status").trim();

            }
        } catch (JSONException e) {
            Log.e("", e.getMessage());
            return null;
        }
        return status;
    }

    // 解析方法
    private List<CommonTask> listComtask(final String task) {
        // Flattens the historyRecord arrays of all elements in order, so elements with 2 and 3
        // records give 5 entries. A missing historyRecord, or a missing key in any record, makes
        // the whole list null.
        final List<CommonTask> au = new ArrayList<CommonTask>();
        try {
            JSONArray aray = new JSONArray(task);
            for (int i = 0; i < aray.length(); i++) {
                JSONArray arayRecords = aray.getJSONObject(i).getJSONArray("historyRecord");
                for (int j = 0; j < arayRecords.length(); j++) {
                    CommonTask commonTask = new CommonTask();
                    JSONObject arast = arayRecords.getJSONObject(j);
                    // The audit values are stored through unrelated CommonTask setters. The
                    // TASKSTATUS key goes to projectName, AUDITCOMMENT to projectVersion, AUDITBY
                    // to taskId, AUDITRESULT to btsId, AUDITDATE to taskName and AUDITTIME to
                    // btsType. Readers must use this mapping.
                    commonTask.setProjectName(arast.getString("sitePermitFileAuditLogTASKSTATUS"));
                    commonTask.setProjectVersion(arast.getString("sitePermitFileAuditLogAUDITCOMMENT"));
                    commonTask.setTaskId(arast.getString("sitePermitFileAuditLogAUDITBY"));
                    commonTask.setBtsId(arast.getString("sitePermitFileAuditLogAUDITRESULT"));
                    commonTask.setTaskName(arast.getString("sitePermitFileAuditLogAUDITDATE"));
                    commonTask.setBtsType(arast.getString("sitePermitFileAuditLogAUDITTIME"));
                    au.add(commonTask);
                }
            }
        } catch (JSONException e) {
            Log.e("", e.getMessage());
            return null;
        }
        return au;
    }

    @Override
    public Result convert(ReturnInfo result) {
        Result reps = new Result();
        reps.setCode(result.getCode());
        reps.setCmd(result.getCmd());
        String rs = result.getDownloadName();
        String[] rsArrays = StringUtils.splitNormalized(rs, "Task:");
        String realStr = rs;
        if (rsArrays != null) {
            if (rsArrays.length > 1) {
                realStr = rsArrays[1];
            }
        }
        // The two parses fail independently. A reply with malformed records but a readable status
        // still yields a status alongside a null task list.
        if (realStr != null) {
            reps.setTask(listComtask(realStr));
            reps.setStatus(getStatus(realStr));
        }
        return reps;
    }

    public ReturnInfo execute() {
        return result;
    }

    /**
     * The payload is copied so execute's result can be passed to convert; the count and JSON array
     * are not copied.
     */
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
        result.setDownloadName(results.getDownloadName());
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
