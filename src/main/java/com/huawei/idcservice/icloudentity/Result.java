/*
 * Carries the outcome of one server command back to callers: command name, result code, text
 * fields, site, task and registration lists, and a download stream with its size. Several getters
 * and setters are second names for one field, so code, desc, status, task, siteList and
 * registerList each answer to more than one name, and setTask(String) writes downloadName rather
 * than the task list. fillFrom copies only cmd and code from a ReturnInfo; every other field keeps
 * its value until set directly.
 */
package com.huawei.idcservice.icloudentity;

import com.huawei.idcservice.domain.RegisterInfo;
import com.huawei.idcservice.domain.Site;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Result implements Serializable
{
    /**
     * Transient, so a deserialized Result has a null stream while inputStreamSize still holds the
     * old size.
     */
    private transient InputStream fileInputStream;

    private int inputStreamSize;

    /**
     * Starts as an empty list, yet setTask or setTaskList can replace it with null.
     */
    private List<CommonTask> task = new ArrayList();

    private List<RegisterInfo> registerList;

    private String cmd;

    /**
     * Stays -1 until setCode or fillFrom runs; getCode, getResultCode and getReturnCode all read
     * this field.
     */
    private int code = -1;

    private String desc;

    private List<Site> siteList;

    private String crc;

    private String description;

    private String status;

    private long contentLength;

    private String downloadName;

    private int totalNumber;

    private String rejectReason;

    @Override
    public String toString()
    {
        // Appends the stream object itself rather than reading from it, so printing a Result
        // leaves the stream unread.
        return "Result{" + "cmd='" + cmd + '\'' + ", code=" + code + ", desc='" + desc + '\'' + ", fileInputStream=" + fileInputStream + ", inputSteamSize=" + inputStreamSize + ", downloadName='"
            + downloadName + '\'' + ", desription='" + description + '\'' + ", status='" + status + '\'' + ", totalNumber=" + totalNumber + ", task=" + task + ", siteList=" + siteList + ", registerList="
            + registerList + ", crc='" + crc + '\'' + ", contentLength=" + contentLength + ", rejectReason='" + rejectReason + '\'' + '}';
    }

    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }

    public void setInputStreamSize(int inputStreamSize)
    {
        this.inputStreamSize = inputStreamSize;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setSiteList(List<Site> siteList)
    {
        this.siteList = siteList;
    }

    public void setTask(List<CommonTask> task)
    {
        this.task = task;
    }

    public void setFileInputStream(InputStream fileInputStream)
    {
        this.fileInputStream = fileInputStream;
    }

    public void fillFrom(ReturnInfo rawData)
    {
        // Only cmd and code move over, as ReturnInfo.copyTo sets just those two.
        rawData.copyTo(this);
    }

    public void setContentLength(long contentLength)
    {
        this.contentLength = contentLength;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDownloadName(String downloadName)
    {
        this.downloadName = downloadName;
    }

    public void setTotalNumber(int totalNumber)
    {
        this.totalNumber = totalNumber;
    }

    public void setRejectReason(String rejectReason)
    {
        this.rejectReason = rejectReason;
    }

    public String getCmd()
    {
        return cmd;
    }

    public int getCode()
    {
        return code;
    }

    public String getCrc()
    {
        return crc;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDownloadName()
    {
        return downloadName;
    }

    public InputStream getFileInputStream()
    {
        return fileInputStream;
    }

    public int getInputStreamSize()
    {
        return inputStreamSize;
    }

    public List<RegisterInfo> getRegisterList()
    {
        return registerList;
    }

    public String getRejectReason()
    {
        return rejectReason;
    }

    public List<Site> getSiteList()
    {
        return siteList;
    }

    public String getStatus()
    {
        return status;
    }

    public List<CommonTask> getTask()
    {
        return task;
    }

    public void setRegisterList(List<RegisterInfo> registerList)
    {
        this.registerList = registerList;
    }

    public void setCrc(String crc)
    {
        this.crc = crc;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public List<Site> getSites()
    {
        return siteList;
    }

    public List<CommonTask> getTaskList()
    {
        return task;
    }

    public void setTaskList(List<CommonTask> taskList)
    {
        this.task = taskList;
    }

    /**
     * Keeps the raw reply text of a command whose reply is not parsed into tasks.
     */
    public void setTask(String taskText)
    {
        // Overloads setTask(List), so a literal null passed to setTask matches both and does not
        // compile without a cast.
        this.downloadName = taskText;
    }

    public List<RegisterInfo> getRegisterInfoList()
    {
        return registerList;
    }

    public InputStream getInputStream()
    {
        return fileInputStream;
    }

    public long getContentLength()
    {
        return contentLength;
    }

    public int getResultCode()
    {
        return code;
    }

    public int getReturnCode()
    {
        return code;
    }

    public String getResultDescription()
    {
        return desc;
    }

    /**
     * Approval state of a submitted check, as the server reported it.
     */
    public String getApprovalStatus()
    {
        return status;
    }

    /**
     * The JSON text sent with a refused licence, e.g. {"Task":"2024-01-31"}; otherwise the reply
     * text kept as the description (getRegionOffice, GetProjectAndAppInfoCommand).
     */
    public String getData()
    {
        // rejectReason wins whenever it is non-null, even when empty; only a null rejectReason
        // falls back to desc.
        return rejectReason != null ? rejectReason : desc;
    }
}
