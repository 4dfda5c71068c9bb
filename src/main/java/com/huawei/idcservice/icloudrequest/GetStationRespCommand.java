/*
 * Turns a station-lookup reply into a Result that holds a total count and a list of CommonTask
 * entries, each with only a trimmed station ID. setParameters copies the code, command,
 * description, timestamp, payload, JSON array and count into the held result, and execute returns
 * that object. convert drops an optional "Task:" prefix from the payload and parses the rest as a
 * JSON array. readInputStream is a separate helper: it reads a stream as UTF-8, removes paragraph
 * tags, trims the text to its outermost brackets and records whether the list is empty.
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

/**
 * 获取站点的返回字符串的解析
 * 
 * 
 */
public class GetStationRespCommand implements ResponseCommand {
    private int code;
    private long uploadedLength;
    private String description;
    private String cmd;
    ReturnInfo result = new ReturnInfo();

    /**
     * readInputStream sets this when the trimmed text is exactly "[]"; convert resets it to false.
     */
    private boolean isTaskEmpty;

    // 解析方法
    private List<CommonTask> listComtask(final String task) {
        // Any element without stationID, or a payload that is not an array, makes the whole list
        // null rather than partial.
        final List<CommonTask> au = new ArrayList<CommonTask>();
        try {
            JSONArray aray = new JSONArray(task);

            for (int i = 0; i < aray.length(); i++) {

                CommonTask commonTask = new CommonTask();
                JSONObject arast = aray.getJSONObject(i);

                commonTask.setStationId(arast.getString("stationID").trim());
                au.add(commonTask);
            }
        } catch (JSONException e) {
            return null;
        }
        return au;
    }

    @Override
    public Result convert(ReturnInfo result) {
        Result reps = new Result();
        reps.setCode(result.getCode());
        reps.setCmd(result.getCmd());
        // The total comes from getCount on the incoming ReturnInfo, not from the number of parsed
        // entries, so it can be larger than the list size.
        reps.setTotalNumber(result.getCount());
        isTaskEmpty = false;
        String rs = result.getDownloadName();
        // When the split yields more than one piece, piece 1 is parsed; otherwise the whole
        // payload is parsed.
        String[] rsArrays = StringUtils.splitNormalized(rs, "Task:");
        String realStr = rs;
        if (rsArrays != null) {
            if (rsArrays.length > 1) {
                realStr = rsArrays[1];
            }
        }
        // A null payload leaves the task list unset.
        if (realStr != null) {
            reps.setTask(listComtask(realStr));
        }
        return reps;
    }

    public ReturnInfo execute() {
        return result;
    }

    /**
     * readInputStream(将输入流转换成字符串). <br/>
     *
     * @param str 读取失败时返回的默认值
     */
    public String readInputStream(InputStream inSt, String str) {
        // Starts as the fallback value, so a failure before decoding returns str unchanged.
        String rs = str;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // 创建一个Buffer
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inSt.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // 把流中的数据转换成字符串,采用的编码是utf-8
            rs = new String(outStream.toByteArray(), "UTF-8");
            // Empty input returns at once and leaves isTaskEmpty as it was.
            if (rs.equals("")) {
                return rs;
            }
            // Removes every lowercase <p> and </p>; the lowercased check only decides whether
            // replace runs.
            if (rs.toLowerCase().contains("<p>")) {
                rs = rs.replace("<p>", "");
            }
            if (rs.toLowerCase().contains("</p>")) {
                rs = rs.replace("</p>", "");
            }
            // Keeps the text from the first '[' through the last ']', so "ok [1,2] end" becomes
            // "[1,2]". If either bracket is missing, the text stays as it is. If the last ']'
            // comes before the first '[', substring throws, and the catch returns the tag-stripped
            // text.
            int fristIndex = rs.indexOf("[");
            int lastIndex = rs.lastIndexOf("]");
            if (-1 != fristIndex && -1 != lastIndex) {
                rs = rs.substring(fristIndex, lastIndex + 1);
            }
            if (rs.equals("[]")) {
                isTaskEmpty = true;
            }
        } catch (Exception e) {
            // 捕获任意异常。继续处理。
            Log.d("", e.getMessage());
        }
        return rs;
    }

    /**
     * Besides the status fields, this copies the payload, JSON array and count, so execute's
     * result holds every value convert reads.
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
        result.setJsonArray(results.getJsonArray());
        result.setCount(results.getCount());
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
