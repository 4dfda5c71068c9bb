/*
 * Holds the parsed pieces of one raw server reply before they are handed on as a Result: command,
 * code, description, status, a JSON array, a body stream with its length, and a few header values.
 * Several accessor pairs are second names for one field: download name, task and data all live in
 * downloadName, the description in desc, the crc in remark, the uploaded length in timestamp and
 * the stream size in length. Writing through one name therefore changes what the others read. init
 * sets cmd, code and desc in one call.
 */
package com.huawei.idcservice.icloudentity;

import java.io.InputStream;

import org.json.JSONArray;

public class ReturnInfo
{
    private String cmd;

    /**
     * Read by both getCode and getErrorCode; stays 0 until set, unlike the -1 default in Result.
     */
    private int code;

    private String desc;

    private String downloadName;

    /**
     * An int here, while Result keeps status as a String; copyTo does not carry it over.
     */
    private int status;

    private InputStream inputStream;

    private String title;

    private JSONArray jsonArray;

    private String message;

    private long length;

    private int count = 0;

    private long timestamp;

    private String remark;

    public void setJsonArray(JSONArray jsonArray)
    {
        this.jsonArray = jsonArray;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getMessage()
    {
        return message;
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    public String getTitle()
    {
        return title;
    }

    public JSONArray getJsonArray()
    {
        return jsonArray;
    }

    public String getDownloadName()
    {
        return downloadName;
    }

    public int getStatus()
    {
        return status;
    }

    public int getCount()
    {
        return count;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public int getErrorCode()
    {
        return code;
    }

    public void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public int getCode()
    {
        return code;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setDownloadName(String downloadName)
    {
        this.downloadName = downloadName;
    }

    public String getCmd()
    {
        return cmd;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public long getLength()
    {
        return length;
    }

    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void init(String cmd, int code, String desc)
    {
        setCmd(cmd);
        setCode(code);
        setDesc(desc);
    }

    public void setLength(long length)
    {
        this.length = length;
    }

    public void copyTo(Result result)
    {
        // desc, status, the stream and every other field stay behind; a caller needing them must
        // set them on the Result itself.
        result.setCmd(getCmd());
        result.setCode(getCode());
    }

    /**
     * The reply body text (JSON), the same field as getDownloadName.
     */
    public String getTask()
    {
        return downloadName;
    }

    public void setTask(String task)
    {
        this.downloadName = task;
    }

    /**
     * The reply body text, the same field as getTask.
     */
    public String getData()
    {
        return downloadName;
    }

    public void setData(String data)
    {
        this.downloadName = data;
    }

    /**
     * The DESCRIPTION header, the same field as getDesc.
     */
    public String getDescription()
    {
        return desc;
    }

    public void setDescription(String description)
    {
        this.desc = description;
    }

    /**
     * The crc header, the same field as getRemark.
     */
    public String getRemarkText()
    {
        return remark;
    }

    public void setCrc(String crc)
    {
        this.remark = crc;
    }

    /**
     * The UploadedLength header, the same field as getTimestamp.
     */
    public long getUploadedLength()
    {
        return timestamp;
    }

    public void setUploadedLength(long uploadedLength)
    {
        this.timestamp = uploadedLength;
    }

    /**
     * Size of the reply stream, the same field as getLength.
     */
    public void setInputStreamSize(int size)
    {
        // The int widens to long, so sizes above Integer.MAX_VALUE cannot come in through this
        // setter.
        this.length = size;
    }
}
