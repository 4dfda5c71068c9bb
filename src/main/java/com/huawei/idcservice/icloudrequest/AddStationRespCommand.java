/*
 * Interprets the reply to AddStation. convert builds a Result with code, cmd and count. It then
 * takes the task text from the reply's download name, cutting off a Task: prefix when present, and
 * parses it as a JSON array of station ids. setParameters separately copies the reply fields into
 * the ReturnInfo that execute returns. readInputStream reduces a raw body to a bare JSON array
 * string and sets isTaskEmpty when that array is empty.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStationRespCommand implements ResponseCommand {
    /**
     * Reset to false by each convert call and set to true only by readInputStream when the body
     * reduces to exactly [].
     */
    private boolean isTaskEmpty;

    private int code;

    private String cmd;

    private String description;

    private long uploadedLength;

    /**
     * Each array element must be an object with a stationID string, and the id is trimmed. For
     * example, [{"stationID":" 7 "}] yields one task with id 7. Any JSON failure, even in one
     * element, discards the whole list and returns null instead of a partial list.
     */
    private List<CommonTask> listComtask(String task) {
        List<CommonTask> taskList = new ArrayList<CommonTask>();
        try {
            JSONArray jsonArray = new JSONArray(task);
            int size = jsonArray.length();
            for (int i = 0; i < size; ++i) {
                CommonTask commonTask = new CommonTask();
                JSONObject obj = jsonArray.getJSONObject(i);
                String stationId = obj.getString("stationID");
                commonTask.setStationId(stationId.trim());
                taskList.add(commonTask);
            }
            return taskList;
        } catch (JSONException e) {
            return null;
        }
    }

    ReturnInfo result = new ReturnInfo();

    @Override
    public Result convert(ReturnInfo retInfo) {
        Result result = new Result();
        result.setCode(retInfo.getCode());
        result.setCmd(retInfo.getCmd());
        result.setTotalNumber(retInfo.getCount());
        isTaskEmpty = false;
        String taskString = retInfo.getDownloadName();
        // When the split yields at least two pieces, the second is parsed, so only the text after
        // the Task: marker is used; otherwise the download name is parsed as it is.
        String[] taskStr = StringUtils.splitNormalized(taskString, "Task:");
        if (taskStr != null && taskStr.length > 1) {
            taskString = taskStr[1];
        }
        // A null download name leaves the task list unset; malformed text sets it to null through
        // listComtask.
        if (taskString != null) {
            List<CommonTask> taskList = listComtask(taskString);
            result.setTask(taskList);
        }
        return result;
    }

    public ReturnInfo execute() {
        return result;
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it as UTF-8. If reading throws, the
     * message is logged and taskString is returned, unless decoded text had already replaced it.
     * An empty body returns the empty string at once.
     */
    public String readInputStream(InputStream inputStream, String taskString) {
        String response = taskString;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            response = new String(outStream.toByteArray(), "UTF-8");
            if (response.equals("")) {
                return response;
            }
            if (response.toLowerCase().contains("<p>")) {
                response = response.replace("<p>", "");
            }
            if (response.toLowerCase().contains("</p>")) {
                response = response.replace("</p>", "");
            }
            // Keeps the span from the first [ to the last ], which drops any wrapper text:
            // <p>[{...}]</p> becomes [{...}]. Text lacking either bracket is returned after the
            // paragraph tags are removed.
            int start = response.indexOf("[");
            int end = response.lastIndexOf("]");
            if (start != -1 && end != -1) {
                response = response.substring(start, end + 1);
            }
            if (response.equals("[]")) {
                isTaskEmpty = true;
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        return response;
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
